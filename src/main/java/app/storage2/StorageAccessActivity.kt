package app.storage2

import androidx.activity.result.ActivityResult
import androidx.lifecycle.lifecycleScope
import app.storage.SdcardUri
import app.storage.StorageRoots
import app.util.DialogUtil
import app.util.FileNameEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Extends [BaseAdActivity] with Storage Access Framework (SAF) support
 * for SD cards. Provides URI permission handling, root folder
 * detection, and SD card access prompting.
 */
abstract class StorageAccessActivity : BaseAdActivity() {
    /**
     * Called after a folder is selected and the URI permission is persisted.
     */
    open fun onFolderSelected() {}

    /**
     * A cancelled or failed picker result and an invalid tree both re-show the prompt, so the
     * dialog keeps coming back until a valid SD card tree is chosen.
     */
    private fun handleFolderResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val intent = result.data
            // A successful result with no data intent, or with no tree URI, is dropped without
            // prompting again.
            if (intent == null) return
            val treeUri = intent.getData()

            if (treeUri != null) {
                if (SdcardUri.isValidTreeUri(this, treeUri)) {
                    SdcardUri.saveUriPermission(this, treeUri)
                    onFolderSelected()
                } else {
                    DialogUtil.showChoiceDialog(
                        this, getString(R.string.Info),
                        getString(R.string.please_select_only_sdcard),
                        getString(R.string.continue_txt)
                    ) {
                        // Cleared before launching the picker so that the pause it causes does not
                        // finish this activity.
                        setResultPending(false)
                        StorageRoots.requestSdcardAccess(this) { result ->
                            handleFolderResult(result)
                        }
                    }
                }
            }
        } else {
            DialogUtil.showChoiceDialog(
                this, getString(R.string.Info),
                getString(R.string.please_select_only_sdcard),
                getString(R.string.continue_txt)
            ) {
                setResultPending(false)
                StorageRoots.requestSdcardAccess(this) { result ->
                    handleFolderResult(result)
                }
            }
        }
    }

    /**
     * Finds which storage root contains the given path.
     */
    fun findRootForPath(path: String): String {
        // Returns the first root that is a string prefix of the path, so root order decides
        // overlaps; if none matches, the internal path is returned.
        val storageRoots: List<String> = StorageRoots.getStorageRoots(this)
        for (i in storageRoots.indices) {
            if (path.startsWith(storageRoots.get(i))) {
                return storageRoots.get(i)
            }
        }
        return StorageRoots.getInternalPath(this)
    }

    /**
     * Finds which storage root contains the given file (by fileId lookup in .innovideolocker dir).
     */
    fun findRootForFile(fileId: String): String {
        // Stops at the first root whose hidden folder holds fileId, falling back to the internal
        // path when none does.
        val storageRoots: List<String> = StorageRoots.getStorageRoots(this)
        for (i in storageRoots.indices) {
            // Check if the file exists in the .innovideolocker directory under this root
            if (FileNameEncoder.exists(storageRoots.get(i) + "/.innovideolocker/" + fileId)) {
                return storageRoots.get(i)
            }
        }
        return StorageRoots.getInternalPath(this)
    }

    /**
     * Coroutine-based version of [findRootForFile].
     * Runs the file existence checks on a background thread.
     */
    suspend fun findRootForFileAsync(filePath: String): String = withContext(Dispatchers.IO) {
        // Like findRootForFile, the first matching root wins.
        var root: String = StorageRoots.getInternalPath(this@StorageAccessActivity)
        val storageRoots: List<String> = StorageRoots.getStorageRoots(this@StorageAccessActivity)
        for (i in storageRoots.indices) {
            if (FileNameEncoder.exists(storageRoots.get(i) + "/.innovideolocker/" + filePath)) {
                root = storageRoots.get(i)
                break
            }
        }
        root
    }

    /**
     * Coroutine-based version: checks if SD card access is needed and shows the prompt dialog.
     * Returns true if an access request was issued, false otherwise.
     */
    suspend fun requestSdCardAccess(filePath: String): Boolean = withContext(Dispatchers.IO) {
        // An empty filePath skips the check and returns false.
        if (DialogUtil.hasSdcard(this@StorageAccessActivity)) {
            if (filePath.length > 0 &&
                SdcardUri.isSdcardUriSaved(this@StorageAccessActivity) &&
                SdcardUri.isSdcardUriStale(this@StorageAccessActivity)
            ) {
                // Runs on the IO dispatcher because findRootForFile performs file-existence
                // checks.
                val root: String = findRootForFile(filePath)
                // Uses a substring test, so the root only needs to contain the saved SD card URI
                // path.
                if (root.contains(SdcardUri.getSdcardUriPath(this@StorageAccessActivity))) {
                    setResultPending(false)
                    // The dialog must be shown on the main thread; the coroutine suspends until
                    // showAccessDialog returns, not until the user picks a folder.
                    withContext(Dispatchers.Main) {
                        StorageRoots.showAccessDialog(this@StorageAccessActivity, null) { result ->
                            handleFolderResult(result)
                        }
                    }
                    // The result is true once the dialog is shown, before any folder has been
                    // chosen.
                    return@withContext true
                }
            }
        }
        false
    }

    /**
     * Checks if SD card access is needed for a given path and shows the access dialog
     * on the main thread if so. Runs the SD card checks on a background thread.
     *
     * @param path the file path to check
     * @return true if the SD card dialog was shown, false otherwise
     */
    suspend fun checkAndRequestSdCard(path: String): Boolean = withContext(Dispatchers.IO) {
        // Unlike requestSdCardAccess, an empty path is not rejected here; it matches a root only
        // if that root is an empty string.
        if (DialogUtil.hasSdcard(this@StorageAccessActivity) &&
            SdcardUri.isSdcardUriSaved(this@StorageAccessActivity) &&
            SdcardUri.isSdcardUriStale(this@StorageAccessActivity)
        ) {
            val root: String = findRootForPath(path)
            if (
                root.contains(
                    SdcardUri.getSdcardUriPath(this@StorageAccessActivity)
                )
            ) {
                // Cleared first so the pause caused by the dialog and picker does not finish the
                // activity.
                setResultPending(false)
                withContext(Dispatchers.Main) {
                    StorageRoots.showAccessDialog(this@StorageAccessActivity, null) { result ->
                        handleFolderResult(result)
                    }
                }
                return@withContext true
            }
        }
        false
    }

    /** [checkAndRequestSdCard] for callers outside a coroutine: [onClear] runs when no dialog was shown. */
    fun checkAndRequestSdCard(path: String, onClear: () -> Unit) {
        lifecycleScope.launch(Dispatchers.Main) {
            if (!checkAndRequestSdCard(path)) onClear()
        }
    }
}
