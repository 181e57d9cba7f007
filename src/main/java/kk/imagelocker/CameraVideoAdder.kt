/*
 * Registers a captured video as a locked file in the "Camera" folder on the IO dispatcher, then
 * reloads the activity's folders.
 */
package kk.imagelocker

import app.locker.data.ImageBean
import app.locker.data.LockerDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun addCameraVideo(activity: ImageListHiddenActivity, fileId: String) {
    withContext(Dispatchers.IO) {
        // Without a "Camera" folder, a bean keyed by the current milliseconds is stored first
        // under that folder name.
        if(!activity.folderNames.contains("Camera")){
            val bean = ImageBean(System.currentTimeMillis().toString(), folderName = "Camera")
            LockerDatabase.insertLockedFile(bean)
        }
        val bean = ImageBean(fileId, "$fileId.mp4", "Camera")
        LockerDatabase.insertLockedFile(bean)
    }
    activity.loadFolders()
}
