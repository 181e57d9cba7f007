/*
 * A no-argument callable that shows the successfully-deleted toast, empties the activity's shared
 * selection and then refreshes the activity's list.
 */
package kk.imagelocker

import app.util.DialogUtil

class DeleteCompleteCallback(
    private val activity: ImageChildListHiddenActivity
) : () -> Unit {
    override fun invoke() {
        val successMsg = activity.getString(R.string.successfully_deleted)
        DialogUtil.showToast(activity, successMsg)
        ImageChildListHiddenActivity.getSelectedItems(activity).clear()
        ImageChildListHiddenActivity.refreshList(activity)
    }
}
