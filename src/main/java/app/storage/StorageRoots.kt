/*
 * Finds the primary storage root and a removable SD card root, and caches both for the app's
 * lifetime. getStorageRoots builds its list on the first call from getInternalPath and then
 * getSdcardPath. Each of these resolves once under @Synchronized and keeps its result in an object
 * field. The SD card lookup first tries the app's external files dirs on other volumes, then falls
 * back to environment variables, fixed paths and UUID-named folders under /storage.
 * checkSdcardReadable probes every cached root in the background and records the roots it cannot
 * write to. The dialog helpers lead the user to the document-tree picker, which opens at the SD
 * card volume's root URI.
 */
package app.storage

import app.res.R
import app.util.AppLogger
import app.util.BaseActivity
import app.util.DialogUtil
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.roundToInt

object StorageRoots {

    /**
     * Filled once and handed out as this same instance, so a volume that is mounted later is not
     * picked up.
     */
    private var storageRoots: ArrayList<String> = ArrayList()
    private var internalPath: String = ""
    private var sdcardPath: String = ""

    /**
     * Used as the candidate list on older devices that have no EXTERNAL_STORAGE, and in
     * findSdcardPath as a list of lowercased paths to pass over.
     */
    private val knownSdcardPaths: List<String> = listOf(
        "/storage/sdcard1",
        "/storage/extsdcard",
        "/storage/sdcard0/external_sdcard",
        "/mnt/extsdcard",
        "/mnt/sdcard/external_sd",
        "/mnt/external_sd",
        "/mnt/media_rw/sdcard1",
        "/removable/microsd",
        "/mnt/emmc",
        "/storage/external_SD",
        "/storage/ext_sd",
        "/storage/removable/sdcard1",
        "/data/sdext",
        "/data/sdext2",
        "/data/sdext3",
        "/data/sdext4",
        "/sdcard1",
        "/sdcard2",
        "/storage/usbdisk0",
        "/storage/usbdisk1",
        "/storage/usbdisk2"
    )

    // ================================================================
    // Public storage-roots helpers
    // ================================================================

    fun checkSdcardReadable(baseActivity: Activity) {
        if (!DialogUtil.isAlive(baseActivity)) return
        AppLogger.log("checkSdcardReadable")
        // Runs off the main thread after a one second delay; each root that fails the write probe
        // is saved as the unwritable root. getStorageRoots still returns its cached list.
        MainScope().launch(Dispatchers.IO) {
            delay(1000)
            val storagePathsNew = getStorageRoots(baseActivity)
            // The old record is cleared first, so only roots that fail in this run stay marked as
            // unwritable.
            UnwritableRoot.clear(baseActivity)
            AppLogger.log("writable false old deleted")
            for (path in storagePathsNew) {
                if (!testWritable(path)) {
                    UnwritableRoot.save(baseActivity, path)
                    AppLogger.log("writable false :: $path")
                }
            }
        }
    }

    // ================================================================
    // Storage paths
    // ================================================================

    @Synchronized
    fun getInternalPath(context: Context): String {
        if (internalPath.isEmpty()) {
            internalPath = resolveInternalPath(context)
        }
        return internalPath
    }

    // Cached SD card root; "empty" marks a finished lookup that found none.
    @Synchronized
    fun getSdcardPath(context: Context): String {
        if (sdcardPath.isEmpty()) {
            sdcardPath = resolveSdcardPath(context)
            if (sdcardPath.isEmpty()) {
                // Called only when no secondary external files dir gave a root.
                sdcardPath = findSdcardPath(context)
            }
            if (sdcardPath.isEmpty()) {
                sdcardPath = "empty"
            }
        }
        // The sentinel stops the costly lookup from running again, while callers still see "" when
        // there is no card.
        return if (sdcardPath.isEmpty() || sdcardPath == "empty") "" else sdcardPath
    }

    @Synchronized
    fun getStorageRoots(context: Context): ArrayList<String> {
        if (storageRoots.isEmpty()) {
            AppLogger.log("getStorageRoots call first time")
            // The internal root is always at index 0; the SD card, if any, follows at index 1.
            storageRoots.add(getInternalPath(context))
            val sdcardPathTemp = getSdcardPath(context)
            if (sdcardPathTemp.isNotEmpty()) {
                storageRoots.add(sdcardPathTemp)
            }
        }
        return storageRoots
    }

    // ================================================================
    // Path resolution (private helpers)
    // ================================================================

    private fun resolveInternalPath(context: Context): String {
        AppLogger.log("bringInternalPath")
        // This uses the same derivation as getStoragePath in FileUtils but keeps its own cache.
        val externalFilesDir = context.getExternalFilesDir("external")
        var path = ""
        if (externalFilesDir != null) {
            val androidDataIndex = externalFilesDir.absolutePath.lastIndexOf("/Android/data")
            if (androidDataIndex > 0) {
                path = File(externalFilesDir.absolutePath.substring(0, androidDataIndex)).path
            }
        }
        if (path.isEmpty()) {
            path = Environment.getExternalStorageDirectory().toString()
        }
        return path
    }

    private fun resolveSdcardPath(context: Context): String {
        AppLogger.log("bringSdcardPath method 1")
        // There is one entry per volume, and an entry can be null when its volume is unavailable;
        // the primary one is skipped by comparing its path with getExternalFilesDir.
        for (file in context.getExternalFilesDirs("external")) {
            if (file != null && file != context.getExternalFilesDir("external")) {
                val androidDataIndex = file.absolutePath.lastIndexOf("/Android/data")
                if (androidDataIndex >= 0) {
                    // For example, "/storage/1A2B-3C4D/Android/data/pkg/files/external" gives
                    // "/storage/1A2B-3C4D".
                    return File(file.absolutePath.substring(0, androidDataIndex)).path
                } else {
                    Log.w("asd", "Unexpected external file dir: " + file.absolutePath)
                }
            }
        }
        return ""
    }

    private fun testWritable(rootDirectory: String): Boolean {
        val file = File("$rootDirectory/test")
        val fos = try {
            FileOutputStream(file)
        } catch (e: Exception) {
            // Any failure to create the probe file, such as a denied permission or a missing
            // folder, counts as not writable.
            return false
        }
        try {
            fos.close()
        } catch (e: Exception) {
            // A failing close doesn't decide the check
        }
        return if (file.exists()) {
            AppLogger.log("file.exists() :: " + file.absolutePath)
            // The probe file is removed so the check leaves nothing behind.
            file.delete()
            true
        } else {
            AppLogger.log("file.exists()-false :: " + file.absolutePath)
            false
        }
    }

    /**
     * Primary (emulated) storage root, falling back to Environment's
     * external storage directory.
     */
    private fun getEmulatedStoragePath(context: Context): String {
        var StoragePath = "/storage/emulated/0"
        val source = File(StoragePath)
        if (!source.exists()) {
            StoragePath = Environment.getExternalStorageDirectory().absolutePath
            StoragePath = StoragePath.trimEnd('/')
        }
        return StoragePath
    }

    private fun findSdcardPath(context: Context): String {
        AppLogger.log("getSDCardPath method 2")
        val volumePaths = getStorageVolumePaths(context)

        val potentialExternal = ArrayList<String>()
        for (path in volumePaths) {
            // Both the detected primary path and the literal emulated path are excluded, in case
            // the two differ.
            if (path != getEmulatedStoragePath(context) &&
                !path.equals("/storage/emulated/0", ignoreCase = true)
            ) {
                potentialExternal.add(path)
            }
        }

        // This matches volume roots such as "/storage/1A2B-3C4D": four letters or digits, a dash,
        // then four more.
        val uuidPattern = Pattern.compile("^/storage/[A-Za-z0-9]{4}-[A-Za-z0-9]{4}$")

        // Prefer volume UUID paths first
        var result = potentialExternal.firstOrNull { path ->
            uuidPattern.matcher(path).matches()
        }
        // Fall back to any path not in known-sdcard list
            ?: potentialExternal.firstOrNull { path ->
                path.lowercase(Locale.ROOT) !in knownSdcardPaths
            }
            ?: ""

        // trimEnd makes a bare "/" count as no result too.
        if (result.trimEnd('/').isEmpty()) {
            val sdCardDir = File("/storage/sdcard1")
            if (sdCardDir.exists()) {
                return sdCardDir.absolutePath
            }
            // If "/storage/sdcard1" does not exist, the first remaining candidate is taken, even
            // one from the known list.
            result = potentialExternal.firstOrNull() ?: ""
        }

        // Fallback: scan /storage/ for UUID-matching directories
        if (result.isEmpty()) {
            val storageDir = File("/storage")
            val uuidDirPattern = Pattern.compile("^[A-Za-z0-9]{4}-[A-Za-z0-9]{4}$")
            try {
                val listFiles = storageDir.listFiles()
                if (listFiles != null) {
                    for (file in listFiles) {
                        if (uuidDirPattern.matcher(file.name).matches()) {
                            // The loop does not stop at a match, so the last matching name in
                            // listing order wins.
                            result = "/storage/${file.name}"
                        }
                    }
                }
            } catch (e: Exception) {
                // Ignore
            }
        }

        return result.trimEnd('/')
    }

    private fun isAtLeastMarshmallow(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    private fun getStorageVolumePaths(context: Context): Array<String> {
        val out = HashSet<String>()
        // Each variable may be unset and then is null.
        val EXTERNAL_STORAGE: String? = System.getenv("EXTERNAL_STORAGE")
        val SECONDARY_STORAGE: String? = System.getenv("SECONDARY_STORAGE")
        val EMULATED_STORAGE: String? = System.getenv("EMULATED_STORAGE_TARGET")

        if (TextUtils.isEmpty(EMULATED_STORAGE)) {
            if (isAtLeastMarshmallow()) {
                val dirs = context.getExternalFilesDirs(null).filterNotNull().map { dir ->
                    dir.absolutePath
                }
                for (dir in dirs) {
                    // The search has no leading slash, so the root keeps its trailing "/", for
                    // example "/storage/emulated/0/"; it is trimmed later in this method.
                    val dirIndex = dir.indexOf("Android/data")
                    out.add(dir.substring(0, dirIndex))
                }
            } else if (TextUtils.isEmpty(EXTERNAL_STORAGE)) {
                // The fixed paths are added whether or not they exist.
                out.addAll(knownSdcardPaths)
            } else {
                out.add(EXTERNAL_STORAGE!!)
            }
        } else {
            val storageDir = Environment.getExternalStorageDirectory().absolutePath
            val directories = Pattern.compile("/").split(storageDir)
            // A numeric last segment is taken as a user folder; for example, "/storage/emulated/0"
            // gives "0", and the candidate becomes the emulated target plus "/0".
            var externalStorageRedirectLevel = directories[directories.size - 1]
            try {
                Integer.valueOf(externalStorageRedirectLevel)
            } catch (e: NumberFormatException) {
                externalStorageRedirectLevel = ""
            }
            if (TextUtils.isEmpty(externalStorageRedirectLevel)) {
                out.add(EMULATED_STORAGE!!)
            } else {
                out.add(EMULATED_STORAGE + File.separator + externalStorageRedirectLevel)
            }
        }

        if (!TextUtils.isEmpty(SECONDARY_STORAGE)) {
            // Handle older secondary storage devices
            val list = SECONDARY_STORAGE!!.split(File.pathSeparator.toRegex())
            val trimmedList = list.dropLastWhile { it.isEmpty() }
            out.addAll(trimmedList)
        }

        // The HashSet removes exact duplicates but has no fixed order, so "first" in
        // findSdcardPath follows hash order.
        var result = ArrayList(out)

        val resultList: ArrayList<String> = ArrayList()
        for (i in result) {
            resultList.add(i.trimEnd('/'))
        }
        result = resultList
        return result.toTypedArray()
    }

    // ================================================================
    // SD-card access dialog
    // ================================================================

    fun requestSdcardAccess(activity: BaseActivity, resultCallback: (ActivityResult) -> Unit) {
        // Open the system document-tree picker so the user can grant access.
        try {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {

                // Suggest the SD card volume root as the initial URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // EXTRA_INITIAL_URI needs API 26, so older versions open the picker at its
                    // default location.
                    val uri = getExternalFilesDirUri(activity)
                    if (uri != null) {
                        putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri)
                        // Restricts the picker to local storage.
                        putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                    }
                }
            }
            // The picker result is delivered to resultCallback; any exception while building or
            // starting the intent shows a message dialog instead.
            activity.startActivityForResult(intent, onForResult = resultCallback)
        } catch (e: Exception) {
            DialogUtil.showMessageDialog(
                activity,
                "Sorry",
                "Some problems are there, It happens in only few devices."
            )
        }
    }

    /**
     * Shows the SD card access dialog.
     *
     * @param activity       the activity that owns the result callback
     * @param onCancel       called when the user taps Cancel
     * @param resultCallback receives the picker result
     */
    fun showAccessDialog(
        activity: BaseActivity,
        onCancel: (() -> Unit)?,
        resultCallback: (ActivityResult) -> Unit
    ) {
        val builder = AlertDialog.Builder(activity)
        builder.setPositiveButton(
            R.string.ok
        ) { dialog, _ ->
            requestSdcardAccess(activity, resultCallback)
        }
        builder.setNegativeButton(
            R.string.cancel
        ) { dialog, _ ->
            onCancel?.invoke()
        }

        val dialog = builder.create()
        // The dialog is shown with the progress_dialog layout in place of the builder's default
        // content.
        showProgressDialog(activity, dialog)
    }

    private fun showProgressDialog(baseActivity: Activity, dialog: AlertDialog) {
        val inflater = baseActivity.layoutInflater
        dialog.setView(inflater.inflate(R.layout.progress_dialog, null))
        // The no-title feature must be requested before the dialog is shown, which is why it comes
        // before show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Once shown, the image is sized to its current width and the bitmap's aspect ratio; for
        // example, width 300 with a 1000x500 bitmap gives a height of 150.
        dialog.setOnShowListener { di ->
            val image = dialog.findViewById<View>(R.id.image) as ImageView
            val bitmap = BitmapFactory.decodeResource(
                baseActivity.resources,
                R.drawable.background
            )
            // The width is read in the show listener because the view has no measured width before
            // the dialog is shown.
            val width = image.width.toFloat()
            image.layoutParams = LinearLayout.LayoutParams(
                width.roundToInt(),
                (width * bitmap.height / bitmap.width).roundToInt()
            )
        }
        dialog.show()
    }

    /**
     * Builds the external-storage documents root URI of the SD card volume,
     * or null when the volume id can't be taken from the SD card path.
     */
    private fun getExternalFilesDirUri(context: Context): Uri? {
        try {
            val externalFilesDirAbsPath = getSdcardPath(context)
            // For example, "/storage/1A2B-3C4D" splits into "", "storage" and "1A2B-3C4D", so
            // index 2 holds the volume id.
            val segments = externalFilesDirAbsPath.split("/".toRegex()).toTypedArray()
            if (segments.size < 2) {
                AppLogger.log("Could not extract volumeId from app's private files path '$externalFilesDirAbsPath'")
                return null
            }
            val volumeId = segments[2]
            AppLogger.log("volumeId :: $volumeId")
            // Builds the root URI of that volume in the external-storage documents provider, which
            // the picker can take as its starting point.
            return DocumentsContract.buildRootUri("com.android.externalstorage.documents", volumeId)
        } catch (e: Exception) {
            // Any exception, such as a path with too few segments, is logged and gives null, so
            // the picker opens without an initial URI.
            Log.w("TAG", "getExternalFilesDirUri exception", e)
            return null
        }
    }
}
