/*
 * Gathers Android helpers as extension functions on Context and AppCompatActivity: sharing files,
 * toasts, alert dialogs, media store and scanner calls, network and version checks, size
 * formatting, and a small string kept in a private file. Two top-level variables hold process-wide
 * state. One is the last toast, cancelled before a new one shows. The other is a SharedPreferences
 * instance, created on the first use of preferences and reused after that. saveData writes an
 * object-serialized string to data3 in the files directory on the IO dispatcher; readSavedData,
 * hasSuccessFlag and checkSuccessAsync read it back and compare it with "Success". DialogUtil
 * wraps the same functions as object methods that take the context or activity as their first
 * argument.
 */
package app.util

import app.R
import app.util.AppLogger
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.MediaScannerConnection
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.Spanned
import android.text.format.Formatter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import androidx.core.text.HtmlCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

// -----------------------------------------------------------------------------------------------------------------

fun AppCompatActivity.shareFiles(
    fileNames: List<String> = listOf(),
    fileUris: List<Uri> = listOf(),
    title: String? = null
) {
    // The wildcard type lets any mix of files be shared; the chooser title falls back to "Share"
    // when title is null.
    val builder = ShareCompat.IntentBuilder(this)
        .setType("*/*")
        .setChooserTitle(title ?: "Share")
    // URIs take precedence: if fileUris has any entry, fileNames is ignored entirely, and with
    // both lists empty the chooser opens with no stream.
    if (fileUris.isNotEmpty()) {
        fileUris.forEach { builder.addStream(it) }
    } else {
        // The package name serves as the FileProvider authority, so a provider must be declared
        // under it and must cover each path, or getUriForFile throws IllegalArgumentException.
        fileNames.forEach { builder.addStream(FileProvider.getUriForFile(this, packageName, File(it))) }
    }
    builder.startChooser()
}

fun String.htmlToSpanned(): Spanned {
    return HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
}

/**
 * Shared by every activity in the process; it holds the last toast shown so that the next call can
 * cancel it.
 */
private var toast: Toast? = null

fun AppCompatActivity.showToastRes(resId: Int): Toast? = this.showToast(this.getString(resId) )
fun AppCompatActivity.showToast(message: String): Toast? {
    // The previous toast is cancelled even when this activity turns out to be destroyed and null
    // is returned.
    toast?.cancel()

    if (this.isDestroyed) return null

    val newToast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
    newToast.show()
    toast = newToast
    return newToast
}

// -----------------------------------------------------------------------------------------------------------------

private suspend fun saveData(d: AppCompatActivity, f : String ) = withContext(Dispatchers.IO){
    try {
        // Writes to the same path that readSavedData opens; any exception is caught and dropped,
        // so the caller cannot tell whether the write worked.
        FileOutputStream(d.getFilesDir().toString() + "/data3")
            .use { stream -> ObjectOutputStream(stream).use { it.writeObject(f) } }
    } catch (e: Exception) {
    }
}


fun AppCompatActivity.showMessageDialog(title: String, message: String){
    if(!isDestroyed){
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        // A null listener makes the button only close the dialog.
        builder.setPositiveButton(getString(R.string.ok), null)
        builder.create().show()
    }
}

// ------------------------------------------------------------------------------------------------------------
// Показ диалогов
fun AppCompatActivity.showChoiceDialog(title: String, message: String, buttonString: String, callback: (() -> Unit? )) {
    if ( !this.isDestroyed ) {
        AlertDialog.Builder(this).apply {
            setTitle(title)
            setMessage(message)
            // The callback's Unit? result is ignored; the negative button closes the dialog
            // without calling it.
            setPositiveButton(buttonString) { _, _ -> callback() }
            setNegativeButton(getString(R.string.cancel), null)
            create().show()
        }
    }
}

fun AppCompatActivity.showOkDialog(title: String, message: String, okCallback: (() -> Unit)) {
    if ( !this.isDestroyed ) {
        AlertDialog.Builder(this).apply {
            setTitle(title)
            setMessage(message)
            // The builder leaves the dialog cancelable, so Back or an outside tap closes it
            // without calling okCallback.
            setPositiveButton(getString(R.string.ok)) { _, _ -> okCallback() }
            create().show()
        }
    }
}

// ------------------------------------------------------------------------------------------------------------------
fun Context.deleteMediaFile(fileName: String) {
    try{
        // An empty name skips the call; otherwise rows of the external files table whose _data
        // column equals the given path are deleted, and any error is printed and not rethrown.
        if(fileName.length > 0)
            this.getContentResolver().delete( MediaStore.Files.getContentUri("external"), "_data=?", arrayOf(fileName));
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun AppCompatActivity.getColumnCount(): Int {
    // Maps the resource value: "5" gives 3, "1", "2" and "3" give 1, and any other value gives 2.
    val value = this.resources.getString(R.string.column_count)
    return when (value) {
        "2" -> 1
        "5" -> 3
        "3" -> 1
        "1" -> 1
        else -> 2
    }
}

private var prefs: SharedPreferences? = null
/**
 * The context of the first caller creates the instance; after that, every context in the process
 * gets that same cached object.
 */
val Context.preferences: SharedPreferences
    get() {
        if (prefs == null) {
            AppLogger.log("preference null, create first time"); prefs = this.getSharedPreferences("kk", Context.MODE_PRIVATE)
        }
        return prefs!!
    }

fun Context.isLandscape(): Boolean {
    return resources.displayMetrics.widthPixels > resources.displayMetrics.heightPixels
}


 fun AppCompatActivity.isNetworkAvailable(): Boolean {
    val connectivityManager = this.getSystemService(AppCompatActivity.CONNECTIVITY_SERVICE) as ConnectivityManager
    // From API 23 the active network counts only if it has a Wi-Fi, cellular, Ethernet or
    // Bluetooth transport; a missing network or missing capabilities gives false.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val network = connectivityManager.activeNetwork ?: return false
        val activeNetwork = connectivityManager.getNetworkCapabilities(network) ?: return false
        return when {
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
            else -> false
        }
    } else {
        // Before API 23 the active NetworkInfo decides, and having none gives false.
        return connectivityManager.activeNetworkInfo?.isConnected ?: return false
    }
}


 fun AppCompatActivity.hasSuccessFlag(): Boolean {
        // True only when the saved file holds exactly "Success"; a missing or unreadable file
        // reads as an empty string and gives false.
        val t = readSavedData()
        val x = "Success"
        return t == x
    }

 /**
  * Performs the same comparison as hasSuccessFlag, but on the IO dispatcher so that the file read
  * stays off the calling thread.
  */
 suspend fun checkSuccessAsync(d: AppCompatActivity): Boolean = withContext(Dispatchers.IO){
        return@withContext d.readSavedData() == "Success" }

fun Context.supportsRuntimePermissions(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}

fun <T> AppCompatActivity.startActivityFor(cls: Class<T>) {
    // The target must be declared in the manifest, or startActivity throws
    // ActivityNotFoundException.
    this.startActivity(createIntent(cls))
}

fun <T> AppCompatActivity.createIntent(cls: Class<T>): Intent {
    return Intent(this, cls)
}

/**
 * Below R means API 29 or lower, so this is the exact negation of isAndroid11OrHigher.
 */
val Context.isBelowAndroid11: Boolean
    get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.R

val Context.isAndroid10OrHigher: Boolean
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

val Context.isAndroid11OrHigher: Boolean
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R


/**
 * Reads what saveData wrote. A missing file returns early, and any read or cast failure, such as a
 * file that does not hold a serialized String, also gives an empty string.
 */
fun AppCompatActivity.readSavedData(): String {
        return try {
            val file = File(this.filesDir.toString() + "/data3")
            if (!file.exists())
                return ""
            FileInputStream(this.filesDir.toString() + "/data3").use { stream ->
                ObjectInputStream(stream).use { it.readObject() as String }
            }
        } catch (e: Exception) {
            ""
        }
    }

/**
 * Units and rounding come from Formatter and the locale of this context.
 */
fun Context.formatSize(size: Long): String = Formatter.formatFileSize(this, size)

fun Context.formatFilePathSize(path: String): String {
    // File.length returns 0 for a missing path, so such a path is formatted as a zero size.
    return formatSize(File(path).length())
}

fun Context.scanMediaFiles(scanList: ArrayList<String>) {
    // An empty list skips the scanner; the completion callback does nothing, so scan results are
    // not passed on.
    if (scanList.isNotEmpty()) {
        AppLogger.log("scanMediaFile - scanList.size ${scanList.size}")
        MediaScannerConnection.scanFile(
            this,
            scanList.toTypedArray(),
            null
        ) { path, uri ->
        }
    }
}

/**
 * The same helpers in the call form most screens use: `DialogUtil.name(context, …)`.
 */
object DialogUtil {
    fun getPreferences(context: Context): SharedPreferences = context.preferences
    fun showToast(activity: AppCompatActivity, message: String): Toast? = activity.showToast(message)
    /**
     * Overloaded by parameter type: an Int is treated as a string resource id, exactly as in
     * showToastRes.
     */
    fun showToast(activity: AppCompatActivity, resId: Int): Toast? = activity.showToastRes(resId)
    fun showToastRes(activity: AppCompatActivity, resId: Int): Toast? = activity.showToastRes(resId)
    fun supportsRuntimePermissions(context: Context) = context.supportsRuntimePermissions()
    fun <T> startActivityFor(activity: AppCompatActivity, cls: Class<T>) = activity.startActivityFor(cls)
    fun <T> createIntent(activity: AppCompatActivity, cls: Class<T>): Intent = activity.createIntent(cls)
    fun showMessageDialog(activity: AppCompatActivity, title: String, message: String) = activity.showMessageDialog(title, message)
    fun showOkDialog(activity: AppCompatActivity, title: String, message: String, okCallback: () -> Unit) =
        activity.showOkDialog(title, message, okCallback)
    fun showChoiceDialog(activity: AppCompatActivity, title: String, message: String, positiveButton: String, callback: () -> Unit?) =
        activity.showChoiceDialog(title, message, positiveButton, callback)
    /**
     * Must run in a coroutine; it delegates to the private top-level saveData, which does its work
     * on the IO dispatcher.
     */
    suspend fun saveData(activity: AppCompatActivity, value: String) = app.util.saveData(activity, value)
    fun hasSuccessFlag(activity: AppCompatActivity) = activity.hasSuccessFlag()
    suspend fun checkSuccessAsync(activity: AppCompatActivity) = app.util.checkSuccessAsync(activity)
    fun isAndroid10OrHigher(context: Context) = context.isAndroid10OrHigher
    fun isAndroid11OrHigher(context: Context) = context.isAndroid11OrHigher
    fun isNetworkAvailable(activity: AppCompatActivity) = activity.isNetworkAvailable()
    fun isLandscape(context: Context) = context.isLandscape()
    fun isTablet(context: Context) = isLargeScreen(context)
    /**
     * Also rejects a finishing activity, whereas the dialog helpers check only isDestroyed.
     */
    fun isAlive(activity: android.app.Activity) = !activity.isFinishing && !activity.isDestroyed
    /**
     * True when StorageRoots.getSdcardPath returns a non-empty path.
     */
    fun hasSdcard(context: Context) = app.storage.StorageRoots.getSdcardPath(context).isNotEmpty()
    fun getColumnCount(activity: AppCompatActivity) = activity.getColumnCount()
    fun deleteMediaFile(context: Context, fileName: String) = context.deleteMediaFile(fileName)
    fun scanMediaFiles(context: Context, scanList: ArrayList<String>) = context.scanMediaFiles(scanList)
    /**
     * Passes only URIs, so no FileProvider lookup happens, and the chooser gets the default
     * "Share" title.
     */
    fun showShareSheet(activity: AppCompatActivity, uris: List<Uri>) = activity.shareFiles(fileUris = uris)
    fun formatSize(context: Context, size: Long) = context.formatSize(size)
    fun formatFilePathSize(context: Context, path: String) = context.formatFilePathSize(path)
    fun htmlToSpanned(html: String) = html.htmlToSpanned()
}
