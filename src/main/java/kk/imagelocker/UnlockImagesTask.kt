/*
 * Moves each selected hidden image from the storage root's .innovideolocker folder into
 * VideoLocker_UnLocked_Pic/<folderName>, then passes the new paths to a media scan. Progress is
 * posted on the main thread before each item's file work.
 */
package kk.imagelocker

import app.storage.VaultFiles
import app.dialog.ProgressDialog
import app.locker.data.LockerDatabase
import app.util.DialogUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class UnlockImagesTask(
    private val activity: ImageChildListHiddenActivity,
    private val dialog: ProgressDialog
) {
    suspend fun run() {
        delay(2000)

        val resultPaths = arrayListOf<String>()

        for ((index, item) in ImageChildListHiddenActivity.getSelectedItems(activity).withIndex()) {
            withContext(Dispatchers.Main) {
                updateUnlockProgress(dialog, activity, index)
            }
            val root = activity.storageRootOf(item.fileId)
            val folder = File("${root}/VideoLocker_UnLocked_Pic/${item.folderName}")

            if (!folder.exists()) {
                VaultFiles.makeDirs(folder)
            }

            // When the move fails, the database row stays, so the item remains locked and its path
            // is left out of the scan.
            if(folder.exists() && VaultFiles.moveFile("${root}/.innovideolocker/${item.fileId}",folder.absolutePath + "/${item.fileName}") ){
                LockerDatabase.deleteLockedFileById(item.fileId)
                resultPaths.add(folder.absolutePath + "/${item.fileName}")
            }
        }
        DialogUtil.scanMediaFiles(activity, resultPaths)
    }
}
