/*
 * Picks and loads an album's cover into an ImageView. It uses the activity's folder settings to
 * choose a set cover file or the album's first image, and shows a folder icon otherwise.
 */
package kk.imagelocker

import android.widget.ImageView
import com.bumptech.glide.Glide
import app.util.FileNameEncoder
import app.locker.data.Album
import app.locker.data.loadPath

suspend fun loadCover(
    activity: ImageListHiddenActivity,
    imageView: ImageView,
    data: Album
) {
    // Any earlier Glide request on this view is cleared so it cannot overwrite the image chosen
    // here.
    Glide.with(activity).clear(imageView)
    val map = activity.folderSettings
    if(!map.containsKey(data.folderName)) {
        // With no settings entry, an empty album gets the folder icon and any other album shows
        // its first image.
        if(data.images.isEmpty()){
            imageView.setImageResource(R.drawable.ic_camera_folder)
            return
        }
        val root = activity.findRootForFileAsync(data.images.first().fileId)
        loadPath(activity, "$root/.innovideolocker/${data.images.first().fileId}", imageView)
        return
    }
    // entry: [0] = "1"/"0" state, [1] = cover file id
    val coverEntry = map[data.folderName]!!
    // Any state other than "1" shows the folder icon instead of a cover.
    if(coverEntry[0] != "1"){
        imageView.setImageResource(R.drawable.ic_camera_folder)
        return
    }
    var root = activity.findRootForFileAsync(coverEntry[1])
    if(FileNameEncoder.exists("$root/.innovideolocker/${coverEntry[1]}")){
        loadPath(activity, "$root/.innovideolocker/${coverEntry[1]}", imageView)
        return
    }
    // If the chosen cover file no longer exists, the album's first image is loaded instead.
    root = activity.findRootForFileAsync(data.images.first().fileId)
    loadPath(activity, "$root/.innovideolocker/${data.images.first().fileId}", imageView)
}
