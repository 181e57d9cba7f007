/*
 * Records a new folder by inserting a row, off the main thread, whose id is the current time in
 * milliseconds, then reloads the folder list.
 */
package kk.imagelocker

import app.locker.data.ImageBean
import app.locker.data.LockerDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun addFolder(activity: ImageListHiddenActivity, folder: String) {
    withContext(Dispatchers.IO) {
        LockerDatabase.insertLockedFile(
            ImageBean(fileId = System.currentTimeMillis().toString(), folderName = folder)
        )
    }
    activity.loadFolders()
}
