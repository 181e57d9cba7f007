/*
 * Asks the user to confirm deleting the activity's selected items and starts the delete task only
 * when the dialog's delete choice is taken. An empty selection does nothing.
 */
package kk.imagelocker

import app.util.DialogUtil

class DeleteConfirmTask(
    private val activity: ImageChildListHiddenActivity
) {
    suspend fun run() {
        if (ImageChildListHiddenActivity.getSelectedItems(activity).isEmpty()) return
        val fileId = ImageChildListHiddenActivity.getSelectedItems(activity)[0].fileId
        // Only the first selected item's id is passed; a true result ends the task without showing
        // the dialog.
        if (activity.requestSdCardAccess(fileId)) return
        // The selection size fills the format string, so 3 selected items give the delete_items
        // text with 3.
        val message = String.format(
            activity.getString(R.string.delete_items),
            ImageChildListHiddenActivity.getSelectedItems(activity).size
        )
        DialogUtil.showChoiceDialog(
            activity,
            activity.getString(R.string.delete),
            message,
            activity.getString(R.string.delete)
        ) {
            ImageChildListHiddenActivity.startDeleteTask(activity)
        }
    }
}
