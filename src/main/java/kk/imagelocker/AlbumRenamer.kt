package kk.imagelocker

import app.locker.data.Album
import app.locker.data.LockerDatabase
import app.locker.data.saveCoverData
import app.util.AppLogger
import app.util.FileNameEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Renames the album's rows in the database (stored under the encoded album name) to newName, then
 * moves any cover entry from the old album-name key to the newName key.
 */
suspend fun renameAlbum(activity: ImageListHiddenActivity, newName: String, album: Album) {
    withContext(Dispatchers.IO) {
        LockerDatabase.renameFolder(newName, FileNameEncoder.encode(album.folderName))
        val coverEntry = activity.folderSettings[album.folderName]
        if (coverEntry != null) {
            AppLogger.log("Cover image available have to change")
            activity.folderSettings[newName] = coverEntry
            activity.folderSettings.remove(album.folderName)
            saveCoverData(activity, activity.folderSettings)
        }
        // The block's result is discarded; only the side effects matter.
        coverEntry
    }
    // Runs after the IO context returns, on the caller's dispatcher.
    activity.loadFolders()
}
