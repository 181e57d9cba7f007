/*
 * Activity and context helpers for the grid column count, Glide image loading with cache
 * signatures, permission checks, and storing data in the app's files directory. Cover data and the
 * pattern are each written with Java serialization to a fixed file name. Their reads return an
 * empty map or null when the file is missing or any step fails. Writers print errors instead of
 * throwing, so callers never see I/O failures.
 */
package app.locker.data

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.R
import app.storage2.BaseAdActivity
import app.util.FileNameEncoder
import app.util.HostActivity
import app.util.hasCameraFeature
import app.util.isLargeScreen
import app.util.screenSizeClass
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Cover items get fewer columns than other items. For example, on a large screen with class 2 a
 * cover grid has 4 columns and a normal grid has 6. Any unlisted class falls back to 3 for covers
 * and to 5 or 4 for other items.
 */
fun BaseAdActivity.getColumnCount(isCoverItem: Boolean): Int = if (isCoverItem) {
    if (isLargeScreen(this)) {
        when (screenSizeClass(this)) {
            1 -> 3
            2, 3 -> 4
            6 -> 3
            else -> 3
        }
    } else {
        when (screenSizeClass(this)) {
            1 -> 2
            2, 3, 6 -> 3
            else -> 3
        }
    }
} else {
    if (isLargeScreen(this)) {
        when (screenSizeClass(this)) {
            1 -> 5
            2, 3 -> 6
            6 -> 5
            else -> 5
        }
    } else {
        when (screenSizeClass(this)) {
            1 -> 4
            2, 3 -> 5
            else -> 4
        }
    }
}

fun HostActivity.loadImage(path: String, imageView: ImageView, callback: (() -> Unit)? = null) {
    // Keying the cache on the file's last-modified time makes an edited file reload instead of
    // showing the cached image. The callback runs only on success, and returning false lets Glide
    // still set the image.
    val gl = Glide.with(this).load(path).transition(DrawableTransitionOptions.withCrossFade()).useAnimationPool(true)
        .signature(ObjectKey(File(path).lastModified().toString()))
        .listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean
            ): Boolean {
                return false
            }

            override fun onResourceReady(
                resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                callback?.invoke()
                return false
            }
        })
    gl.into(imageView)
}

fun BaseAdActivity.loadUri(path: Uri, imageView: ImageView) {
    Glide
        .with(this)
        .load(path)
        .centerCrop()
        .transition(DrawableTransitionOptions.withCrossFade()).useAnimationPool(true)
        .placeholder(R.drawable.bg_image_rect).signature(ObjectKey(path.toString()))
        .into(imageView)
}

/**
 * The signature uses the modification time of the file that FileNameEncoder maps the path to.
 */
fun BaseAdActivity.loadPath(path: String, imageView: ImageView) {
    Glide
        .with(this)
        .load(path)
        .centerCrop()
        .transition(DrawableTransitionOptions.withCrossFade()).useAnimationPool(true)
        .placeholder(R.drawable.bg_image_rect)
        .signature(ObjectKey(FileNameEncoder.fileFor(path).lastModified()))
        .into(imageView)
}

@Suppress("UNCHECKED_CAST")
fun BaseAdActivity.readCoverData(): HashMap<String, ArrayList<String>> = try {
    var dataHashMap = HashMap<String, ArrayList<String>>()
    val filename = "${filesDir.absolutePath}/cover_data"
    if (FileNameEncoder.exists(filename)) {
        FileInputStream("$filesDir/cover_data").use { fileInputStream ->
            ObjectInputStream(fileInputStream).use { inputStream ->
                dataHashMap = inputStream.readObject() as HashMap<String, ArrayList<String>>
            }
        }
    }
    dataHashMap
} catch (_: Exception) {
    HashMap()
}

@Suppress("UNCHECKED_CAST")
fun Context.readPattern(): CharArray? = try {
    var pattern: CharArray?
    val filename = "$filesDir/pattern"
    pattern = if (FileNameEncoder.exists(filename)) {
        FileInputStream("$filesDir/pattern").use { fileInputStream ->
            ObjectInputStream(fileInputStream).use { inputStream ->
                inputStream.readObject() as CharArray
            }
        }
    } else {
        null
    }
    pattern
} catch (_: Exception) {
    null
}

/**
 * Tries the app-specific all-files settings screen first. If that throws, it opens the general
 * screen instead, and either way it hands the callback over to run on the result.
 */
fun HostActivity.requestAllFilesAccess(callback: () -> Unit) {
    try {
        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
        intent.addCategory("android.intent.category.DEFAULT")
        intent.data = Uri.parse("package:${applicationContext.packageName}")
        startActivityForResult(intent) { callback() }
    } catch (e: Exception) {
        val intent = Intent()
        intent.action = Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
        startActivityForResult(intent) { callback() }
    }
}

/**
 * Returns true only if the device has a camera and the permission is granted.
 */
fun HostActivity.hasCameraPermission(): Boolean =
    hasCameraFeature(this) && ContextCompat.checkSelfPermission(
        this, Manifest.permission.CAMERA
    ) == PackageManager.PERMISSION_GRANTED

/**
 * Overwrites the whole cover_data file that readCoverData reads back.
 */
fun BaseAdActivity.saveCoverData(values: HashMap<String, ArrayList<String>>) {
    try {
        FileOutputStream(filesDir.toString() + "/cover_data").use { fileOutputStream ->
            ObjectOutputStream(fileOutputStream).use { outputStream ->
                outputStream.writeObject(values)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Overwrites the pattern file that readPattern reads back.
 */
fun Context.savePattern(pattern: CharArray) {
    try {
        FileOutputStream(filesDir.toString() + "/pattern").use { fileOutputStream ->
            ObjectOutputStream(fileOutputStream).use { outputStream ->
                outputStream.writeObject(pattern)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
