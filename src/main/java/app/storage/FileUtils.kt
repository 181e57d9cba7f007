/*
 * Helpers for deleting files and folders and for finding the root of primary external storage.
 * deleteRecursively walks a folder depth first and can tell DialogUtil about each deleted file.
 * getStoragePath works out the root once, keeps it in a file-level cache and returns that cache on
 * later calls. isAppDataDir is the filter the recursive search in FileFinder uses to skip
 * app-private folders.
 */
package app.storage

import app.util.DialogUtil
import app.util.AppLogger
import android.content.Context
import android.os.Environment
import java.io.File

private var internalPathCache: String = ""

/**
 * Returns 0 on success and -1 on failure; a missing path, an unreadable folder or an unlistable
 * folder all give -1.
 */
fun Context.deleteRecursively(path: String, notify: Boolean): Int {
    var succeeded = -1
    val fileOrDirectory = File(path)
    if (fileOrDirectory.exists() && fileOrDirectory.isFile) {
        succeeded = if (fileOrDirectory.delete()) 0 else -1
        if (notify && succeeded == 0) {
            DialogUtil.deleteMediaFile(this, path)
        }
    } else if (fileOrDirectory.exists() && fileOrDirectory.isDirectory && fileOrDirectory.canRead()) {
        // A null listing returns -1 and leaves the folder as it is.
        val files = fileOrDirectory.listFiles() ?: return succeeded
        if (files.isEmpty()) {
            succeeded = if (fileOrDirectory.delete()) 0 else -1
        } else {
            for (file in files) {
                if (file.isDirectory) {
                    // The result for a child folder is ignored; only the final delete of this
                    // folder at the end decides what is returned.
                    deleteRecursively(file.absolutePath, notify)
                } else if (file.isFile) {
                    if (file.delete() && notify) {
                        DialogUtil.deleteMediaFile(this, file.absolutePath)
                    }
                }
            }
            // Any file or subfolder that could not be removed leaves this folder non-empty, so its
            // delete fails and -1 is returned.
            succeeded = if (fileOrDirectory.exists() && fileOrDirectory.delete()) 0 else -1
        }
    }
    return succeeded
}

// ================================================================
// Storage path discovery
// ================================================================

fun Context.getStoragePath(): String {
    // Cached root of the primary external storage, derived from this app's
    // external files dir, with Environment's external storage dir as fallback.
    if (internalPathCache.isEmpty()) {
        val externalFilesDir = getExternalFilesDir("external")
        if (externalFilesDir != null) {
            // For example, "/storage/emulated/0/Android/data/pkg/files/external" cuts to
            // "/storage/emulated/0"; an index of 0 or -1 is not used.
            val androidDataIndex = externalFilesDir.absolutePath.lastIndexOf("/Android/data")
            if (androidDataIndex > 0) {
                internalPathCache = File(externalFilesDir.absolutePath.substring(0, androidDataIndex)).path
            }
        }
        AppLogger.log("internalPathLocal : $internalPathCache")
        if (internalPathCache.isEmpty()) {
            // Reached when there is no external files dir or its path has no "/Android/data" after
            // the first character.
            internalPathCache = Environment.getExternalStorageDirectory().toString()
        }
    }
    return internalPathCache
}

fun File.isAppDataDir(): Boolean {
    val path = absolutePath
    // For example, "/storage/emulated/0/Android/obb" gives true and
    // "/storage/emulated/0/Android/media/x" gives false.
    return (path.contains("/Android/")) && !path.contains("/Android/media")
}

/** The call form the screens use: `FileUtils.getStoragePath(context)`. */
object FileUtils {
    fun getStoragePath(context: Context): String = context.getStoragePath()
}
