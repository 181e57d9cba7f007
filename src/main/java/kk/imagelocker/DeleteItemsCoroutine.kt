/*
 * Deletes an album. Its database rows are removed by encoded folder name and its cover setting is
 * dropped. Each image is then moved to trash or its file is deleted, and a progress dialog is
 * updated along the way.
 */
package kk.imagelocker

import app.storage.VaultFiles
import app.dialog.ProgressDialog
import app.locker.data.ImageBean
import app.locker.data.LockerDatabase
import app.locker.data.isTrashEnabled
import app.locker.data.saveCoverData
import app.util.AppLogger
import app.util.FileNameEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun deleteItems(
    activity: ImageListHiddenActivity,
    list: ArrayList<ImageBean>,
    folderName: String,
    progressDialog: ProgressDialog
) {
    LockerDatabase.deleteLockedFilesByFolder(FileNameEncoder.encode(folderName))
    val map = activity.folderSettings
    // Settings are saved again only when an entry was removed, so folders without settings cause
    // no write.
    if(map.containsKey(folderName)) {
        map.remove(folderName)
        saveCoverData(activity, activity.folderSettings)
        AppLogger.log("cover map removed $folderName")
    }
    val count: Int = list.size
    list.forEachIndexed { index, item ->
        withContext(Dispatchers.Main) {
            // The counter is 1-based, so the first of 5 items shows 1 and 5.
            progressDialog.setMessage(String.format(activity.getString(R.string.deleting_items), index+1, count))
        }
        // The trash setting is read again for each item, and in trash mode the file on disk is
        // left in place.
        if (isTrashEnabled(activity)) {
            LockerDatabase.insertTrashFile(item)
        } else {
            val root = activity.findRootForFile(item.fileId)
            VaultFiles.delete("$root/.innovideolocker/${item.fileId}")
        }
    }
}
