/*
 * Lets the user lock images or videos that another app shares with this activity by moving them
 * into a hidden vault folder. onCreate resolves each shared URI to a file path on the IO
 * dispatcher, keeps the supported ones in selectedImages and loads the locked folder names.
 * checkSelection then shows either an error dialog or a confirmation dialog. Confirming leads to
 * lockSelectedFiles, which records each file in LockerDatabase under the "From gallery" folder and
 * moves it under its storage root. The lists and the notSupported flag are filled on the IO
 * dispatcher and read afterwards on the main thread.
 */
package kk.imagelocker

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.locker.data.ImageBean
import app.locker.data.LockerDatabase
import app.dialog.ProgressDialog
import app.storage.VaultFiles
import app.util.FileNameEncoder
import app.storage2.StorageAccessActivity
import app.util.DialogUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LockFromGalleryActivity: StorageAccessActivity() {

    /**
     * Paths of shared files that passed FileNameEncoder.isSupportedFile, in the order the intent
     * listed them.
     */
    private val selectedImages = ArrayList<String>()
    private var lockedFolders: ArrayList<String> = arrayListOf()
    /**
     * Set when a content query has no "_data" column, so an empty selection reports "not
     * supported" instead of "cannot locate".
     */
    private var notSupported = false

    /**
     * Tries the raw URI path first if FileNameEncoder.exists accepts it. Otherwise it reads the
     * "_data" column from the content resolver. A null cursor or a missing column gives "", and
     * then the raw URI path is returned, which may be null.
     */
    private fun getFilePathFromUri(uri: Uri): String? {
        uri.path?.let {
            if (FileNameEncoder.exists(it)) {
                return uri.path
            }
        }
        val lookedUpPath =  contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            cursor.moveToFirst()
            val dataIndex = cursor.getColumnIndex("_data")
            if (dataIndex != -1 && dataIndex < cursor.columnCount) {
                cursor.getString(dataIndex)
            } else {
                // Not supported
                notSupported = true
                ""
            }
        } ?: ""
        if (lookedUpPath.isEmpty()) {
            return uri.path
        } else {
            return lookedUpPath
        }
    }

    /**
     * Canonical paths resolve "." and ".." before comparing. With root "/storage/emulated/0/" the
     * base is "/storage/emulated/0", so "/storage/emulated/0/DCIM/a.jpg" is inside.
     * "/storage/emulated/01/a.jpg" is not, because of the trailing slash in the prefix, and the
     * root itself is not either. Any I/O error counts as outside.
     */
    private fun isInsideRoot(path: String, root: String): Boolean {
        return try {
            val basePath = File(root).canonicalPath.trimEnd('/')
            val targetPath = File(path).canonicalPath
            targetPath.startsWith("$basePath/") && targetPath.length > basePath.length + 1
        } catch (_: Exception) {
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setAdsEnabled(false)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.progress_ui)
        // The !! on EXTRA_STREAM throws when a single share carries no stream, and that lands in
        // the catch, which shows the "not supported" dialog. Any other action returns early with
        // nothing selected.
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    lockedFolders = LockerDatabase.getLockedFolders()
                    if (intent.action == Intent.ACTION_SEND) {
                        val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
                        getFilePathFromUri(uri)?.let {
                            if (FileNameEncoder.isSupportedFile(it)) {
                                selectedImages.add(it)
                            }
                        }
                    } else if (intent.action == Intent.ACTION_SEND_MULTIPLE && intent.extras?.containsKey(Intent.EXTRA_STREAM) == true) {
                        intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)?.let { list ->
                            list.forEach { uri ->
                                getFilePathFromUri(uri)?.let {
                                    if (FileNameEncoder.isSupportedFile(it)) {
                                        selectedImages.add(it)
                                    }
                                }
                            }
                        }
                    } else {
                        return@withContext
                    }
                }
                checkSelection()
            } catch (_: Exception) {
                val title = getString(R.string.lock)
                val message = getString(R.string.file_is_not_supported_)
                DialogUtil.showOkDialog(this@LockFromGalleryActivity, title, message) { finish() }
            }
        }
    }

    /**
     * Runs on the main thread once the IO block has finished filling selectedImages.
     */
    private fun checkSelection() {
        if (selectedImages.isNotEmpty()) {
            showConfirmDialog()
        } else {
            val message = getString(if (notSupported) R.string.file_is_not_supported_ else R.string.cannot_locate_any_folder_)
            val title = getString(R.string.lock)
            DialogUtil.showOkDialog(this@LockFromGalleryActivity, title, message) { finish() }
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through Cancel, which finishes the activity,
     * or through Lock.
     */
    private fun showConfirmDialog() {
        val message = String.format(getString(R.string.video_selected), selectedImages.size)
        val alertDialog = AlertDialog.Builder(this)
            .setTitle(getString(R.string.lock))
            .setCancelable(false)
            .setMessage(message)
        alertDialog.setNegativeButton(getString(R.string.cancel)) { _, _ ->
            finish()
        }
        alertDialog.setPositiveButton(getString(R.string.lock)) { _, _ ->
            lifecycleScope.launch(Dispatchers.Main) {
                val firstPath = selectedImages.firstOrNull() ?: ""
                // Only the first path is passed to checkAndRequestSdCard. Files are locked right
                // away only when it returns false.
                if (!checkAndRequestSdCard(firstPath)) {
                    lockSelectedFiles()
                }
            }
        }
        alertDialog.create().show()
    }

    private fun lockSelectedFiles() {
        MainScope().launch(Dispatchers.Main) {
            val progressDialog = ProgressDialog(this@LockFromGalleryActivity)
            progressDialog.show()
            withContext(Dispatchers.IO) {
                // Adds the "From gallery" folder record once, and only if onCreate did not find it
                // among the locked folders.
                if (selectedImages.isNotEmpty() && !lockedFolders.contains("From gallery")) {
                    LockerDatabase.insertLockedFile(
                        ImageBean(System.currentTimeMillis().toString(),
                            "",
                            "From gallery",
                            "",
                            "",
                            false,
                            "",
                            "",
                            "",
                            ""
                        )
                    )
                }
                // Progress text counts from one, for example "3 of 5" on the third of five items.
                // Skipped files still count.
                for ((index, path) in selectedImages.withIndex()) {
                    withContext(Dispatchers.Main) {
                        progressDialog.setMessage(
                            String.format(
                                getString(R.string.locking_items),
                                index+1,
                                selectedImages.size
                            )
                        )
                    }
                    val root = findRootForPath(path)
                    // Files with no known root, or lying outside it, are left where they are
                    // without a message.
                    if (root.isNotEmpty() && isInsideRoot(path, root)) {
                        val vault = File("$root/.innovideolocker")
                        if (!vault.exists()) {
                            VaultFiles.makeDirs(vault)
                        }
                        // skip the file if the vault folder could not be created
                        if (vault.exists()) {
                            // The index is appended to the timestamp, so files handled within the
                            // same millisecond get different names: "12345" at index 2 becomes
                            // "123452".
                            val newFileName = System.currentTimeMillis().toString() + index
                            val filename = path.substringAfterLast("/")
                            // The database record is written before the move, and the media entry
                            // for the original path is removed after it.
                            LockerDatabase.insertLockedFile(
                                ImageBean(
                                    newFileName,
                                    filename,
                                    "From gallery",
                                    "",
                                    "",
                                    false,
                                    "",
                                    "",
                                    "",
                                    ""
                                )
                            )
                            VaultFiles.moveFile(path, "$root/.innovideolocker/$newFileName")
                            DialogUtil.deleteMediaFile(this@LockFromGalleryActivity, FileNameEncoder.encode(path))
                        }
                    }
                }
            }
            // Success is shown after the loop no matter how many files were skipped. Closing the
            // dialog finishes the activity.
            progressDialog.showSuccess {
                DialogUtil.showToast(this@LockFromGalleryActivity, getString(R.string.successfully_locked))
                finish()
            }
        }
    }

}
