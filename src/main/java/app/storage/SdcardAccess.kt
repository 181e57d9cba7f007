/*
 * Keeps the SD card storage choice in the shared preferences: a tree URI picked by the user, a
 * flag that its grant was taken, and a separate root path string. A picked tree URI is accepted
 * only if it comes from the external storage documents provider, has a colon in its tree document
 * id and is not on the primary volume. saveExternalUri then takes a persistable read and write
 * grant and records the URI and the flag. hasExternalStoragePermission checks the saved URI
 * against the grants the content resolver still holds, and wipes both keys once that grant is
 * gone, so the flag cannot outlive the grant. SdcardUri offers the same checks as plain functions
 * taking a context.
 */
package app.storage

import app.util.AppLogger
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import app.util.preferences

/**
 * Gives an empty string both when the key is absent and when its stored value is null.
 */
val Context.storageTestRoot: String
    get() {
        return preferences.getString("storage_test_root", "") ?: ""
    }

val Context.storageTestExternalUri: String
    get() {
        return preferences.getString("storage_test_external_uri", "") ?: ""
    }

private fun isExternalStorageUri(uri: Uri): Boolean {
    return "com.android.externalstorage.documents" == uri.authority
}

private fun isPrimaryExternalStorage(uri: Uri): Boolean {
    return if (isExternalStorageUri(uri)) {
        // A tree document id that begins with primary marks the built-in volume, so
        // isUsableExternalUri rejects any tree on it.
        DocumentsContract.getTreeDocumentId(uri).startsWith("primary")
    } else false
}

/**
 * The provider check runs first, so getTreeDocumentId is only reached for provider URIs; it throws
 * IllegalArgumentException for a URI that is not a tree URI.
 */
fun Context.isUsableExternalUri(uri: Uri): Boolean {
    return isExternalStorageUri(uri)
            && isTreeUriWithVolume(uri)
            && !isPrimaryExternalStorage(uri)
}

/**
 * A document id with no colon fails this check.
 */
private fun isTreeUriWithVolume(uri: Uri): Boolean = DocumentsContract.getTreeDocumentId(uri).contains(
    ":"
)

fun Context.clearStorageTestRoot(): Boolean {
    return preferences.edit().remove("storage_test_root").commit()
}

/**
 * The persistable grant asks for both read and write, so the picker must have offered both;
 * otherwise the content resolver throws before either preference is written.
 */
fun Context.saveExternalUri(treeUri: Uri) {
    this.grantUriPermission(this.packageName, treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    this.contentResolver.takePersistableUriPermission(
        treeUri,
        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
    )
    // The two apply calls write asynchronously, but both land at once in the cached preferences
    // object that later reads use.
    preferences.edit().putString("storage_test_external_uri", treeUri.toString())
        .apply()
    preferences.edit()
        .putBoolean("storage_test_external_storage_permission", true)
        .apply()
}

fun Context.hasExternalStoragePermission(): Boolean {
    // commit is used here so that the getBoolean below already sees the removal. For example,
    // after access is revoked in system settings, the first call drops both keys and returns
    // false.
    if (!hasProperPermissionTreeUri()) {
        if (preferences.contains("storage_test_external_storage_permission"))
            preferences.edit().remove("storage_test_external_storage_permission").commit()
        if (preferences.contains("storage_test_external_uri"))
            preferences.edit().remove("storage_test_external_uri").commit()
    }
    return preferences.getBoolean("storage_test_external_storage_permission", false)
}


/**
 * Only the presence of the key is checked; the stored path itself is not.
 */
fun Context.hasStorageTestRoot() = preferences.contains("storage_test_root")

private fun Context.hasProperPermissionTreeUri(): Boolean {
    AppLogger.log("isProperPermissionTreeUri checking")
    // Удостоверимся что разрешение ещё активно
    contentResolver.persistedUriPermissions.forEach {
        // The match is on the exact string form of the URI that saveExternalUri stored.
        if (it.uri.toString() == storageTestExternalUri) return true
    }
    return false
}

fun Context.setStorageTestRoot(value: String) {
    preferences.edit().putString("storage_test_root", value).apply()
}

/** The SD card tree-URI calls of StorageAccessActivity, on the functions above. */
object SdcardUri {
    fun isValidTreeUri(context: Context, uri: Uri) = context.isUsableExternalUri(uri)
    fun saveUriPermission(context: Context, uri: Uri) = context.saveExternalUri(uri)
    /**
     * Checks the root path key, not the saved tree URI or its grant.
     */
    fun isSdcardUriSaved(context: Context) = context.hasStorageTestRoot()
    /** The tree grant saved for the SD card is no longer held. */
    fun isSdcardUriStale(context: Context) = !context.hasProperPermissionTreeUri()
    fun getSdcardUriPath(context: Context) = context.storageTestRoot
}
