/*
 * Runs after unlocking: shows a success toast, empties the shared selection list, then reloads the
 * hidden image list.
 */
package kk.imagelocker

import app.util.DialogUtil

class UnlockSuccessAction(
    private val activity: ImageChildListHiddenActivity
) : () -> Unit {

    override fun invoke() {
        val msg = activity.getString(R.string.successfully_unlocked)
        DialogUtil.showToast(activity, msg)
        ImageChildListHiddenActivity.getSelectedItems(activity).clear()
        ImageChildListHiddenActivity.onStartReload(activity)
    }
}
