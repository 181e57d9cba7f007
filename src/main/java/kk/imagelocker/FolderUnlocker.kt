/*
 * Moves each locked item from its root's hidden folder into an unlocked folder named after its
 * album, updating the progress dialog for each item, then asks for the moved files to be
 * media-scanned.
 */
package kk.imagelocker

import app.storage.VaultFiles
import app.dialog.ProgressDialog
import app.locker.data.ImageBean
import app.locker.data.LockerDatabase
import app.util.DialogUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun folderUnlocker(
    activity: ImageListHiddenActivity, data: ArrayList<ImageBean>, dialog: ProgressDialog
) {
    val newFilePath = ArrayList<String>()
    delay(2000)
    data.forEachIndexed { index, item ->
        withContext(Dispatchers.Main) {
            // Dialog text is changed on the main thread; the count is 1-based, so index 0 of 5
            // items shows 1 and 5.
            dialog.setMessage(String.format(activity.getString(R.string.unlocking_items), index + 1, data.size))
        }
        val rootPath = activity.findRootForFile(item.fileId)
        val unlockedDir: File =
            File(rootPath + "/VideoLocker_UnLocked_Pic/" + item.folderName)
        if (!unlockedDir.exists()) {
            VaultFiles.makeDirs(unlockedDir)
        }
        // Checked again because directory creation may fail, in which case the item is left
        // untouched.
        if (unlockedDir.exists()) {
            val movedFile = VaultFiles.moveFile(
                rootPath + "/.innovideolocker/" + item.fileId,
                unlockedDir.absolutePath + "/" + item.fileName
            )
            // The database row is deleted only after a successful move, so failed items stay
            // locked.
            if (movedFile) {
                LockerDatabase.deleteLockedFileById(item.fileId)
                newFilePath.add(unlockedDir.absolutePath + "/" + item.fileName)
            }
        }
    }
    DialogUtil.scanMediaFiles(activity, newFilePath)
}
