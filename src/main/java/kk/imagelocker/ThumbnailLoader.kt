/*
 * Finds the item's storage root, then loads the file at the root's .innovideolocker folder and
 * file id into the holder's imageTwo view.
 */
package kk.imagelocker

import app.locker.data.ImageBean
import app.locker.data.loadPath
import com.bumptech.glide.Glide

class ThumbnailLoader(
    private val activity: ImageChildListHiddenActivity,
    private val item: ImageBean,
    private val holder: ChildHolder
) {
    suspend fun load() {
        val root = activity.findRootForFileAsync(item.fileId)
        // Clearing first cancels any earlier load into this view before the new one starts.
        Glide.with(activity).clear(holder.bind.imageTwo)
        val path = "$root/.innovideolocker/${item.fileId}"
        loadPath(activity, path, holder.bind.imageTwo)
    }
}
