package kk.imagelocker

import android.net.Uri
import androidx.core.content.FileProvider
import app.dialog.ProgressDialog
import app.locker.data.ImageBean
import app.locker.data.LockerDatabase
import app.locker.data.saveCoverData
import app.storage.FileUtils
import app.util.AppLogger
import app.util.FileNameEncoder
import app.ads.AppLog
import app.util.DialogUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun ImageChildListHiddenActivity.unlockSelected(items: Array<CharSequence>, which: Int) {
    withContext(Dispatchers.IO) {
        itemTransferTask(items, which)
    }

    refreshAfterUnlock()
    DialogUtil.showToast(this, R.string.unlock_success)
}

suspend fun ImageChildListHiddenActivity.reloadFolderFiles(): Boolean {
    // The short delay runs before the list is cleared and refilled from the database for the
    // encoded folder path.
    delay(300)
    imageList.clear()
    return imageList.addAll(
        LockerDatabase.getLockedFilesInFolder(FileNameEncoder.encode(folderPath))
    )
}

// A cover entry holds a state flag followed by the id of the cover file.
suspend fun ImageChildListHiddenActivity.setFirstSelectedAsCover() {
    coverMap[folderPath] = arrayListOf("1", selectedList[0].fileId)
    saveCoverData(coverMap)
}

/**
 * Sets the cover entry's state flag to "1". With no entry yet, one is created from the first
 * image, so imageList must be non-empty or first() throws.
 */
suspend fun ImageChildListHiddenActivity.markFolderUnlocked() {
    setLockedState(false)
    val existing = coverMap[folderPath]
    if (existing != null) {
        existing[0] = "1"
    } else {
        coverMap[folderPath] = arrayListOf("1", imageList.first().fileId)
    }
    saveCoverData(coverMap)
}

/**
 * Mirror of markFolderUnlocked with flag "0". It also needs a non-empty imageList when no cover
 * entry exists.
 */
suspend fun ImageChildListHiddenActivity.markFolderLocked() {
    setLockedState(true)
    val existing = coverMap[folderPath]
    if (existing != null) {
        existing[0] = "0"
    } else {
        coverMap[folderPath] = arrayListOf("0", imageList.first().fileId)
    }
    saveCoverData(coverMap)
}

suspend fun ImageChildListHiddenActivity.renameCoverFolder(newName: String): ArrayList<String>? {
    LockerDatabase.renameFolder(newName, FileNameEncoder.encode(folderPath))
    val existing = coverMap[folderPath]
    if (existing != null) {
        AppLogger.log("Cover image available have to change")
        // The cover entry is re-keyed under the new name before the old key is removed. It is
        // saved only when a cover existed; otherwise the map is left untouched.
        coverMap[newName] = existing
        coverMap.remove(folderPath)
        saveCoverData(coverMap)
    }
    return existing
}

suspend fun ImageChildListHiddenActivity.applyRename(newName: String) {
    withContext(Dispatchers.IO) {
        renameCoverFolder(newName)
    }
    updateFolderName(newName)
    binding.titleView.text = folderPath
}

suspend fun ImageChildListHiddenActivity.toggleAllSelection() {
    // Selection state is kept in two places, selectedList and each item's isLocked flag, and both
    // are updated together.
    if (isAllSelected()) {
        selectedList.clear()
        for (item in imageList) {
            item.isLocked = false
        }
    } else {
        selectedList.clear()
        for (item in imageList) {
            item.isLocked = true
            selectedList.add(item)
        }
    }
}

suspend fun ImageChildListHiddenActivity.buildShareUris(): ArrayList<Uri> {
    val shareUris = ArrayList<Uri>()
    for (item in selectedList) {
        val root = rootPathOf(item.fileId)
        // Every selected file is copied into one shared "share" directory under its display name.
        // Two selected items with the same fileName overwrite each other's copy there.
        val shareFile = File(FileUtils.getStoragePath(this) + "/.innovideolocker/share")
        shareFile.mkdirs()
        AppLog.copy(root + "/.innovideolocker/" + item.fileId, shareFile.absolutePath + "/" + item.fileName)
        // The URI points at the copy, not the hidden original, and uses packageName as the
        // FileProvider authority.
        shareUris.add(FileProvider.getUriForFile(this@buildShareUris, packageName, File(shareFile.absolutePath + "/" + item.fileName)))
    }
    return shareUris
}

fun ImageChildListHiddenActivity.postShareCleanup(shareUris: ArrayList<Uri>) {
    setSelectionMode(false)
    DialogUtil.showShareSheet(this, uris = shareUris)
}

suspend fun ImageChildListHiddenActivity.deselectAll() {
    selectedList.clear()
    for (item in imageList) {
        item.isLocked = false
    }
}

suspend fun ImageChildListHiddenActivity.showUnlockProgress(unlockDialog: ProgressDialog, index: Int) {
    // The progress message is 1-based, so index 0 of 5 shows "1" and "5".
    val msg = String.format(
        getString(R.string.unlocking_items),
        index + 1,
        selectedList.size
    )
    unlockDialog.setMessage(msg)
}
