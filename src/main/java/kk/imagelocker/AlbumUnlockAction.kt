/*
 * Callback asking the activity to unlock an album's images; an empty album does nothing.
 */
package kk.imagelocker

import app.locker.data.Album

class AlbumUnlockAction(
    private val album: Album,
    private val activity: ImageListHiddenActivity
) : () -> Unit {
    override fun invoke() {
        if (album.images.isNotEmpty()) {
            activity.unlockImages(album.images)
        }
    }
}
