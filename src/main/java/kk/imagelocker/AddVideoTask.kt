/*
 * Stores a locked video's database entry under the activity's current album name, then refreshes
 * the activity's list.
 */
package kk.imagelocker

import app.locker.data.ImageBean
import app.locker.data.LockerDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddVideoTask(
    private val activity: ImageChildListHiddenActivity,
    private val fileId: String
) {
    suspend fun run() {
        withContext(Dispatchers.IO) {
            val album = ImageChildListHiddenActivity.getAlbumName(activity)
            // The stored file name is the file id with ".mp4" appended, e.g. "abc" becomes
            // "abc.mp4".
            val fileName = "${fileId}.mp4"
            LockerDatabase.insertLockedFile(
                ImageBean(
                    fileId = fileId,
                    fileName = fileName,
                    folderName = album
                )
            )
        }
        // This runs after the IO block returns, back in the caller's context, so the refreshed
        // list already has the new entry.
        ImageChildListHiddenActivity.refreshList(activity)
    }
}
