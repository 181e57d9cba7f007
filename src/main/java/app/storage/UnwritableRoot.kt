package app.storage

import android.content.Context

/**
 * Records the storage root that failed the write probe of StorageRoots.checkSdcardReadable. The
 * root stays in the roots list; file operations there need the SD card tree grant, which
 * StorageAccessActivity asks for (SdcardUri.isSdcardUriSaved / getSdcardUriPath).
 */
object UnwritableRoot {
    fun clear(context: Context) = context.clearStorageTestRoot()

    fun save(context: Context, root: String) = context.setStorageTestRoot(root)
}
