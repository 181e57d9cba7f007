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
    // Fixed two-second pause before any file is processed.
    delay(2000)
    data.forEachIndexed { index, it ->
        withContext(Dispatchers.Main) {
            // Progress is one-based, e.g. the first of 5 shows 1 and 5.
            dialog.setMessage(String.format(activity.getString(R.string.unlocking_items), index + 1, data.size))
        }
        val rootPath = activity.findRootForFile(it.fileId)
        val sdCardPath: File =
            File(rootPath + "/VideoLocker_UnLocked_Pic/" + it.folderName)
        if (!sdCardPath.exists()) {
            VaultFiles.makeDirs(sdCardPath)
        }
        // Checked again because directory creation may fail; such items are skipped.
        if (sdCardPath.exists()) {
            val movedFile = VaultFiles.moveFile(
                rootPath + "/.innovideolocker/" + it.fileId,
                sdCardPath.absolutePath + "/" + it.fileName
            )
            // The database row is deleted only after a successful move, so failed items stay
            // locked.
            if (movedFile) {
                LockerDatabase.deleteLockedFileById(it.fileId)
                newFilePath.add(sdCardPath.absolutePath + "/" + it.fileName)
            }
        }
    }
    DialogUtil.scanMediaFiles(activity, newFilePath)
}
