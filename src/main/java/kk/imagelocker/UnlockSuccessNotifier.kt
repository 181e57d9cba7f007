/*
 * Callback that shows the unlock-success toast and then reloads the activity's folder list.
 */
package kk.imagelocker

import app.util.DialogUtil

class UnlockSuccessNotifier(
    private val activity: ImageListHiddenActivity
) : () -> Unit {
    override fun invoke() {
        DialogUtil.showToast(activity, activity.getString(R.string.successfully_unlocked))
        activity.loadFolders()
    }
}
