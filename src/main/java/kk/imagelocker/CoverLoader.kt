package kk.imagelocker

import app.locker.data.Album
import app.locker.data.LockerDatabase
import app.locker.data.saveCoverData
import app.util.AppLogger
import app.util.FileNameEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Renames the folder in the database to the encoded album name, then moves any cover entry from
 * the old album-name key to the folder key.
 */
suspend fun coverLoader(activity: ImageListHiddenActivity, folder: String, album: Album) {
    withContext(Dispatchers.IO) {
        LockerDatabase.renameFolder(folder, FileNameEncoder.encode(album.folderName))
        val p = activity.folderSettings[album.folderName]
        if (p != null) {
            AppLogger.log("Cover image available have to change")
            activity.folderSettings[folder] = p
            activity.folderSettings.remove(album.folderName)
            saveCoverData(activity, activity.folderSettings)
        }
        // The block's result is discarded; only the side effects matter.
        p
    }
    // Runs after the IO context returns, on the caller's dispatcher.
    activity.loadFolders()
}
