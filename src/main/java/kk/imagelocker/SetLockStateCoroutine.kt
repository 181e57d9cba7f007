/*
 * Stores an album's lock state in the folder settings, saves them, and shows a toast on the main
 * thread.
 */
package kk.imagelocker

import android.widget.Toast
import app.locker.data.Album
import app.locker.data.saveCoverData
import app.util.DialogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun setLockState(
    activity: ImageListHiddenActivity,
    data: Album,
    state: Boolean
): Toast? {
    // The stored flag is inverted: state true writes "0" and false writes "1".
    val stateString = if(state) "0" else "1"
    val map = activity.folderSettings
    map[data.folderName]?.let {
        it[0] = stateString
    } ?: kotlin.run {
        // A new entry uses the album's first image as its cover id.
        map[data.folderName] = arrayListOf(stateString, data.images.first().fileId)
    }
    saveCoverData(activity, activity.folderSettings)
    return withContext(Dispatchers.Main) {
        DialogUtil.showToastRes(activity, if(state) R.string.lock_updated else R.string.unlock_updated)
    }
}
