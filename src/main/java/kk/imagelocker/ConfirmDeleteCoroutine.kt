/*
 * Asks the user to confirm deleting an album, but first runs the SD card access check for the
 * album's first image.
 */
package kk.imagelocker

import app.locker.data.Album
import app.util.DialogUtil

suspend fun confirmDelete(
    activity: ImageListHiddenActivity,
    data: Album
) {
    if(data.images.isNotEmpty()) {
        // A true result ends the function without showing the dialog, and empty albums skip this
        // check entirely.
        if (activity.requestSdCardAccess(data.images[0].fileId)) {
            return
        }
    }
    DialogUtil.showChoiceDialog(
        activity,
        activity.getString(R.string.warning),
        String.format(activity.getString(R.string.confirm_delete), data.folderName),
        activity.getString(R.string.yes)
    ) {
        // The folder is deleted only after the user confirms.
        activity.deleteFolder(data.images, data.folderName)
    }
}
