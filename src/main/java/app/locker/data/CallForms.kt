/*
 * Gives the shared preference getters and setters, the pattern store, the camera and all-files
 * permission calls, the cover data and the image loaders a plain-function form. The context or
 * activity is passed as the first argument, so Java callers reach them as static methods of the
 * CallForms class this annotation names. Each function only forwards to the matching property or
 * member on that argument and returns its result unchanged, so defaults and storage are decided
 * there, not here.
 */
@file:JvmName("CallForms")

package app.locker.data

import android.content.Context
import android.net.Uri
import android.widget.ImageView
import app.storage2.BaseAdActivity
import app.util.HostActivity

// The preferences and loaders of Prefs.kt and ImageLoad.kt in the call form the screens use:
// `name(context, …)`, and the receiver form `context.getX()` for the properties.

fun Context.getCurrentTheme() = currentTheme
fun Context.getFullAdCount() = fullAdCount
/**
 * Java sees this one as CallForms.isLockScreenTypeCorrectedOf(context).
 */
@JvmName("isLockScreenTypeCorrectedOf")
fun Context.isLockScreenTypeCorrected() = isLockScreenTypeCorrected
/**
 * Renamed because this extension and isPatternLock(context) below would otherwise compile to the
 * same static signature, isPatternLock(Context).
 */
@JvmName("isPatternLockOf")
fun Context.isPatternLock() = isPatternLock

/**
 * From Kotlin, isPatternLock(context) resolves here while context.isPatternLock() resolves to the
 * extension above; both read the same property.
 */
fun isPatternLock(context: Context) = context.isPatternLock
fun isTrashEnabled(context: Context) = context.isTrashEnabled
fun isFingerLock(context: Context) = context.isFingerLock
fun isIntruderSelfie(context: Context) = context.isIntruderSelfie
fun isMakePatternVisible(context: Context) = context.isMakePatternVisible
fun isOldDbUpdated(context: Context) = context.isOldDbUpdated
fun isPasswordCreated(context: Context) = context.isPasswordCreated
fun getIntruderNoOfTimes(context: Context) = context.intruderNoOfTimes
fun getLastMailSentTime(context: Context) = context.lastMailSentTime
fun getNewIntruderCount(context: Context) = context.newIntruderCount
fun getRecoveryMail(context: Context) = context.recoveryMail
fun getSortOrder(context: Context) = context.sortOrder

/**
 * Each setter returns whatever the forwarded setter returns.
 */
fun setFingerLock(context: Context, value: Boolean) = context.setFingerLock(value)
fun setIntruderNoOfTimes(context: Context, value: Int) = context.setIntruderNoOfTimes(value)
fun setIntruderSelfie(context: Context, value: Boolean) = context.setIntruderSelfie(value)
fun setLastMailSentTime(context: Context, value: Long) = context.setLastMailSentTime(value)
fun setLockScreenType(context: Context, value: String) = context.setLockScreenType(value)
fun setMakePatternVisible(context: Context, value: Boolean) = context.setMakePatternVisible(value)
fun setNewIntruderCount(context: Context, value: Int) = context.setNewIntruderCount(value)
fun setOldDbUpdated(context: Context, value: Boolean) = context.setOldDbUpdated(value)
fun setRecoveryMail(context: Context, value: String) = context.setRecoveryMail(value)
fun setTrashEnabled(context: Context, value: Boolean) = context.setTrashEnabled(value)
fun isRated(context: Context) = context.isRated
fun getRateCount(context: Context) = context.rateCount
fun setRated(context: Context, value: Boolean) = context.setRated(value)
fun setRateCount(context: Context, value: Int) = context.setRateCount(value)
fun setHomeVisited(context: Context, value: Boolean) = context.setHomeVisited(value)
fun setSortOrder(context: Context, value: Int) = context.setSortOrder(value)

fun readPattern(context: Context) = context.readPattern()
/**
 * The pattern is the char array of cell digits that the pattern screens pass as EXTRA_PATTERN.
 */
fun savePattern(context: Context, pattern: CharArray) = context.savePattern(pattern)
fun hasCameraPermission(activity: HostActivity) = activity.hasCameraPermission()
fun requestAllFilesAccess(activity: HostActivity, callback: () -> Unit) = activity.requestAllFilesAccess(callback)
/**
 * isCoverItem is passed through unchanged; the column count comes from the activity.
 */
fun getColumnCount(activity: BaseAdActivity, isCoverItem: Boolean) = activity.getColumnCount(isCoverItem)
fun readCoverData(activity: BaseAdActivity) = activity.readCoverData()
fun saveCoverData(activity: BaseAdActivity, values: HashMap<String, ArrayList<String>>) = activity.saveCoverData(values)
fun loadPath(activity: BaseAdActivity, path: String, imageView: ImageView) = activity.loadPath(path, imageView)
fun loadUri(activity: BaseAdActivity, uri: Uri, imageView: ImageView) = activity.loadUri(uri, imageView)
fun loadImage(activity: HostActivity, path: String, imageView: ImageView, callback: (() -> Unit)? = null) =
    activity.loadImage(path, imageView, callback)
