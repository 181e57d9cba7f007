/*
 * Asks the user to confirm unlocking the activity's selected items and starts the unlock task only
 * when the dialog's unlock choice is taken. An empty selection does nothing.
 */
package kk.imagelocker

import app.util.DialogUtil

class UnlockConfirmTask(
    private val activity: ImageChildListHiddenActivity
) {
    suspend fun run() {
        if (ImageChildListHiddenActivity.getSelectedItems(activity).isEmpty()) return
        val fileId = ImageChildListHiddenActivity.getSelectedItems(activity)[0].fileId
        // Only the first selected item's id is passed; a true result ends the task without showing
        // the dialog.
        if (activity.requestSdCardAccess(fileId)) return
        // The selection size fills the format string, so 2 selected items give the
        // unlocked_items_confirm text with 2.
        val message = String.format(
            activity.getString(R.string.unlocked_items_confirm),
            ImageChildListHiddenActivity.getSelectedItems(activity).size
        )
        DialogUtil.showChoiceDialog(
            activity,
            activity.getString(R.string.unlock),
            message,
            activity.getString(R.string.unlock)
        ) {
            ImageChildListHiddenActivity.startUnlockTask(activity)
        }
    }
}
