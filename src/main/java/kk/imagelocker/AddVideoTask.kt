package kk.imagelocker

import app.locker.data.ImageBean
import app.locker.data.LockerDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AddVideoTask(
    private val activity: ImageChildListHiddenActivity,
    private val mNameSpace: String
) {
    suspend fun run() {
        withContext(Dispatchers.IO) {
            val root = ImageChildListHiddenActivity.getStorageRoot(activity)
            // The stored file name is the namespace with ".mp4" appended, e.g. "abc" becomes
            // "abc.mp4".
            val fullPath = "${mNameSpace}.mp4"
            LockerDatabase.insertLockedFile(
                ImageBean(
                    fileId = mNameSpace,
                    fileName = fullPath,
                    folderName = root
                )
            )
        }
        // Runs after the IO block returns, so the refreshed list already includes the inserted
        // row.
        ImageChildListHiddenActivity.refreshList(activity)
    }
}
