/*
 * Forwards only the result code of each activity result to the activity's handleRequestResult.
 */
package kk.imagelocker

import androidx.activity.result.ActivityResult

private class ActivityResultHandler(
    private val activity: ImageListHiddenActivity
) : (ActivityResult) -> Unit {
    override fun invoke(result: ActivityResult) {
        activity.handleRequestResult(result.resultCode)
    }
}
