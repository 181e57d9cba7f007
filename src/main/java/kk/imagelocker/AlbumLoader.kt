/*
 * Builds the sorted album list for the activity, and refreshes its cover settings, folder names
 * and hidden-item count along the way.
 */
package kk.imagelocker

import app.locker.data.Album
import app.locker.data.LockerDatabase
import app.locker.data.getSortOrder
import app.locker.data.isOldDbUpdated
import app.locker.data.readCoverData
import app.locker.data.saveCoverData
import app.locker.data.setOldDbUpdated
import app.util.AppLogger

suspend fun loadAlbums(activity: ImageListHiddenActivity): ArrayList<Album> {
    activity.folderSettings = readCoverData(activity)
    // Path normalization runs once, and the flag stops it from repeating on later loads.
    if (!isOldDbUpdated(activity)) {
        AppLogger.log("Old DB updating first time")
        LockerDatabase.normalizeFolderPaths()
        setOldDbUpdated(activity, true)
    }
    val (folders, albums) = LockerDatabase.getLockedFilesGrouped()
    activity.folderNames.clear()
    activity.folderNames.addAll(folders)
    
    var hiddenCount = 0
    albums.forEach { album -> hiddenCount += album.images.size }
    activity.videoCount = hiddenCount
    
    // Cover settings for albums with no images are dropped, and the pruned map is saved back.
    albums.forEach { album ->
        if (album.images.isEmpty() && activity.folderSettings.containsKey(album.folderName)) {
            activity.folderSettings.remove(album.folderName)
        }
    }
    saveCoverData(activity, activity.folderSettings)
    // Sort order 0 sorts by folder name, ignoring case; any other value puts albums with the most
    // images first, so 12 comes before 3.
    if (0 == getSortOrder(activity).toInt()) {
        if (albums.size > 1) {
            albums.sortWith { o1, o2 -> compareValues(o1.folderName.lowercase(), o2.folderName.lowercase()) }
        }
    } else {
        if (albums.size > 1) {
            albums.sortWith { f1, f2 -> compareValues(f2.images.size, f1.images.size) }
        }
    }
    return albums
}
