package app.storage

import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import kk.imagelocker.MyApplication
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * The vault's file operations: make folders, move, copy and delete. Where the
 * plain File call fails on the SD card, the saved SD card tree URI is used through DocumentFile.
 */
object VaultFiles {

    fun makeDirs(dir: File): Boolean = dir.mkdirs() || dir.isDirectory || documentFor(dir, true) != null

    /** Renames when it can, else copies and deletes the source; false if the copy failed. */
    fun moveFile(from: String, to: String): Boolean {
        if (File(from).renameTo(File(to))) return true
        return copyFile(from, to) && delete(from)
    }

    fun copyFile(from: String, to: String): Boolean = try {
        FileInputStream(from).use { input -> openOutput(File(to)).use { input.copyTo(it) } }
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    fun delete(path: String): Boolean {
        val file = File(path)
        return file.delete() || !file.exists() || documentFor(file, false)?.delete() == true
    }

    private fun openOutput(file: File): OutputStream = try {
        FileOutputStream(file)
    } catch (e: Exception) {
        val dir = documentFor(file.parentFile ?: throw e, true) ?: throw e
        val doc = dir.findFile(file.name) ?: dir.createFile("application/octet-stream", file.name) ?: throw e
        MyApplication.mApplication.contentResolver.openOutputStream(doc.uri) ?: throw e
    }

    /** The document of a path under the SD card root, walking the saved tree; null off the card. */
    private fun documentFor(file: File, createDirs: Boolean): DocumentFile? {
        val context = MyApplication.mApplication
        val root = context.storageTestRoot
        val treeUri = context.storageTestExternalUri
        if (root.isEmpty() || treeUri.isEmpty() || !file.absolutePath.startsWith("$root/")) return null
        var doc = DocumentFile.fromTreeUri(context, Uri.parse(treeUri)) ?: return null
        for (name in file.absolutePath.substring(root.length + 1).split("/").filter { it.isNotEmpty() }) {
            doc = doc.findFile(name) ?: (if (createDirs) doc.createDirectory(name) else null) ?: return null
        }
        return doc
    }
}
