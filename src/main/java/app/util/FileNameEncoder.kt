package app.util

import android.util.Patterns
import java.io.File

/**
 * Paths and names as the locker stores them. Album and file names are kept as they are (every
 * insert stores the plain name), so encode is the identity.
 */
object FileNameEncoder {
    private val supportedExtensions = setOf(
        "mp4", "3gp", "flv", "m4v", "avi", "wmv", "mkv", "mpeg", "vob", "mov", "mpeg4", "divx"
    )

    fun encode(name: String): String = name
    fun fileFor(path: String): File = File(path)
    fun exists(path: String): Boolean = File(path).exists()
    fun isUsable(path: String): Boolean = File(path).isFile

    /** The text after the last dot, ignoring case, is one of the video extensions. */
    fun isSupportedFile(path: String): Boolean =
        path.contains(".") && path.substringAfterLast(".").lowercase() in supportedExtensions

    fun isValidEmail(email: String): Boolean = email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
