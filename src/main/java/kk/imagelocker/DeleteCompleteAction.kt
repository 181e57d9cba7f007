/*
 * Callback that, when invoked, shows a deletion success toast and reloads the activity's folder
 * list.
 */
package kk.imagelocker

import app.util.DialogUtil

class DeleteCompleteAction(
    private val activity: ImageListHiddenActivity
): () -> Unit {
    override fun invoke() {
        val message = activity.getString(R.string.successfully_deleted)
        DialogUtil.showToast(activity, message)
        activity.loadFolders()
    }
}
