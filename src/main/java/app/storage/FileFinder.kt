package app.storage

import app.util.AppLogger
import app.util.FileNameEncoder
import android.content.Context
import java.io.File

// Search state shared across the recursive calls; searching == true means
// the search should go on.
private var searching: Boolean = true
/**
 * Empty means nothing found yet; it is reset before each root is searched.
 */
private var foundPath: String = ""

fun Context.buildAbsoluteFilePath(
    relativePath: String,
    folderName: String,
    fileName: String
): String {
    AppLogger.log("buildAbsoluteFilePath")
    // With a relative path, no tree walk is done: the first root where the joined path is usable
    // wins, in getStorageRoots order (internal before SD card).
    if (relativePath.isNotEmpty()) {
        for (root in StorageRoots.getStorageRoots(this)) {
            val fullPath = "$root/$relativePath/$fileName"
            if (FileNameEncoder.isUsable(fullPath)) {
                return fullPath
            }
        }
        return ""
    }
    for (root in StorageRoots.getStorageRoots(this)) {
        // The flags are reset for every root so a result or stop state from a previous root does
        // not leak into this search.
        searching = true
        foundPath = ""
        findFileRecursive(File(root), folderName, fileName)
        if (foundPath.isNotEmpty()) {
            return foundPath
        }
    }
    return ""
}

// Mutates searching/foundPath
private fun findFileRecursive(file: File, folderName: String, fileName: String) {
    // Once a match sets searching to false, remaining siblings and deeper levels return at once,
    // so the first hit in listing order is kept.
    if (searching) {
        val files = file.listFiles() ?: return
        for (innerFile in files) {
            if (searching && innerFile.isDirectory && !innerFile.isHidden) {
                if (!innerFile.isAppDataDir()) {
                    // endsWith compares raw text, so a folder named "xPhotos" also matches
                    // "Photos".
                    if (innerFile.absolutePath.endsWith(folderName) &&
                        FileNameEncoder.isUsable("${innerFile.absolutePath}/$fileName")
                    ) {
                        foundPath = "${innerFile.absolutePath}/$fileName"
                        searching = false
                    } else {
                        findFileRecursive(innerFile, folderName, fileName)
                    }
                }
            }
        }
    }
}

/** The call form the screens use: `FileFinder.buildAbsoluteFilePath(context, …)`. */
object FileFinder {
    fun buildAbsoluteFilePath(context: Context, relativePath: String, folderName: String, fileName: String): String =
        context.buildAbsoluteFilePath(relativePath, folderName, fileName)
}
