package kk.imagelocker

import app.util.DialogUtil
import app.locker.data.ImageBean
import app.locker.data.loadPath
import com.bumptech.glide.Glide

class ThumbnailTextLoader(
    private val activity: ImageChildListHiddenActivity,
    private val item: ImageBean,
    private val holder: TextChildHolder
) {
    suspend fun load() {
        val root = activity.findRootForFileAsync(item.fileId)
        // The size shown is that of the on-disk file the thumbnail is loaded from.
        holder.bind.textView.text = DialogUtil.formatFilePathSize(activity, "$root/.innovideolocker/${item.fileId}")
        // Clearing before loading stops a stale request for a recycled holder from overwriting
        // this thumbnail.
        Glide.with(activity).clear(holder.bind.imageTwo)
        val path = "$root/.innovideolocker/${item.fileId}"
        loadPath(activity, path, holder.bind.imageTwo)
    }
}
