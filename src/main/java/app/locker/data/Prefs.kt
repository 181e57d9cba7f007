/*
 * Stores and reads the app's settings as Context extension functions and properties, each bound to
 * one fixed key in the store returned by DialogUtil.getPreferences. Each setter opens its own
 * editor, puts a single value and calls apply(). Each getter reads the same key and falls back to
 * a hard-coded default when the key is absent. Nothing is cached here, so every call goes back to
 * the store. A getter and its setter stay paired only because they spell the same key string;
 * renaming one side alone makes the getter keep returning its default.
 */
package app.locker.data

import android.content.Context
import app.util.DialogUtil

/**
 * The string is stored as given; isPatternLock treats only the exact text "pattern_lock" as the
 * pattern lock, so any other value reads as not pattern.
 */
fun Context.setLockScreenType(value: String) {
    val editor = DialogUtil.getPreferences(this).edit()
    editor.putString("lock_screen_type", value)
    editor.apply()
}

/**
 * isLockScreenTypeCorrected reads false until this has stored a value.
 */
fun Context.setLockScreenTypeCorrected(value: Boolean) {
    val editor = DialogUtil.getPreferences(this).edit()
    editor.putBoolean("lock_screen_type_corrected", value)
    editor.apply()
}

/**
 * newIntruderCount reads this key back, with 0 when nothing is stored.
 */
fun Context.setNewIntruderCount(value: Int) {
    val editor = DialogUtil.getPreferences(this).edit()
    editor.putInt("new_intruder_count", value)
    editor.apply()
}

fun Context.setPasswordCreated(value: Boolean) {
    val editor = DialogUtil.getPreferences(this).edit()
    editor.putBoolean("password_created", value)
    editor.apply()
}

fun Context.setStatus(value: Boolean) {
    val editor = DialogUtil.getPreferences(this).edit()
    editor.putBoolean("status", value)
    editor.apply()
}

/**
 * Writes the key "value", which Context.value reads back with a default of 1 when absent.
 */
fun Context.setValue(value: Int) {
    val editor = DialogUtil.getPreferences(this).edit()
    editor.putInt("value", value)
    editor.apply()
}

fun Context.setRecoveryMail(value: String) {
    val editor = DialogUtil.getPreferences(this).edit()
    editor.putString("recovery_mail", value)
    editor.apply()
}

fun Context.setSortOrder(value: Int) {
    val editor = DialogUtil.getPreferences(this).edit()
    editor.putInt("sort_order", value)
    editor.apply()
}

/**
 * Until setCurrentTheme has run, this returns 1.
 */
val Context.currentTheme: Int
    get() {
        return DialogUtil.getPreferences(this).getInt("current_theme", 1)
    }

val Context.fullAdCount: Int
    get() {
        return DialogUtil.getPreferences(this).getInt("fullad_count", 1)
    }

val Context.intruderNoOfTimes: Int
    get() {
        return DialogUtil.getPreferences(this).getInt("intruder_noof_times", 0)
    }

val Context.isFingerLock: Boolean
    get() {
        return DialogUtil.getPreferences(this).getBoolean("finger_lock", false)
    }

val Context.isIntruderSelfie: Boolean
    get() {
        return DialogUtil.getPreferences(this).getBoolean("intruder_selfie", true)
    }

val Context.isOldDbUpdated: Boolean
    get() {
        return DialogUtil.getPreferences(this).getBoolean("old_db_updated", false)
    }

val Context.isMakePatternVisible: Boolean
    get() {
        return DialogUtil.getPreferences(this).getBoolean("make_pattern_visible", true)
    }

/**
 * Reads lock_screen_type with "pin_lock" as the default, so it is false before any type is saved;
 * after setLockScreenType("pattern_lock") it is true, and after setLockScreenType("pin_lock") it
 * is false.
 */
val Context.isPatternLock: Boolean
    get() {
        return DialogUtil.getPreferences(this).getString(
            "lock_screen_type",
            "pin_lock"
        ) == "pattern_lock"
    }

val Context.isTrashEnabled: Boolean
    get() {
        return DialogUtil.getPreferences(this).getBoolean("trash_enabled", true)
    }

/**
 * This getter and setLastMailSentTime share the key "last_mail_sent_1"; with nothing stored it
 * returns 0.
 */
val Context.lastMailSentTime: Long
    get() {
        return DialogUtil.getPreferences(this).getLong("last_mail_sent_1", 0)
    }

val Context.isLockScreenTypeCorrected: Boolean
    get() {
        return DialogUtil.getPreferences(this)
            .getBoolean("lock_screen_type_corrected", false)
    }

val Context.newIntruderCount: Int
    get() {
        return DialogUtil.getPreferences(this).getInt("new_intruder_count", 0)
    }

val Context.isPasswordCreated: Boolean
    get() {
        return DialogUtil.getPreferences(this).getBoolean("password_created", false)
    }

val Context.isStatus: Boolean
    get() {
        return DialogUtil.getPreferences(this).getBoolean("status", false)
    }

val Context.value: Int
    get() {
        return DialogUtil.getPreferences(this).getInt("value", 1)
    }

/**
 * getString may return null, and the elvis operator turns that into an empty string, so callers
 * never receive null.
 */
val Context.recoveryMail: String
    get() {
        return DialogUtil.getPreferences(this).getString("recovery_mail", "") ?: ""
    }

val Context.sortOrder: Int
    get() {
        return DialogUtil.getPreferences(this).getInt("sort_order", 0)
    }

/**
 * Read back by currentTheme under the same "current_theme" key.
 */
fun Context.setCurrentTheme(value: Int) {
    val editor = DialogUtil.getPreferences(this).edit()
    editor.putInt("current_theme", value)
    editor.apply()
}

fun Context.setFullAdCount(value: Int) {
    val editor = DialogUtil.getPreferences(this).edit()
    editor.putInt("fullad_count", value)
    editor.apply()
}

fun Context.setIntruderNoOfTimes(value: Int) {
    val editor = DialogUtil.getPreferences(this).edit()
    editor.putInt("intruder_noof_times", value)
    editor.apply()
}

fun Context.setFingerLock(value: Boolean) {
    val editor = DialogUtil.getPreferences(this).edit()
    editor.putBoolean("finger_lock", value)
    editor.apply()
}

fun Context.setIntruderSelfie(value: Boolean) {
    val editor = DialogUtil.getPreferences(this).edit()
    editor.putBoolean("intruder_selfie", value)
    editor.apply()
}

fun Context.setOldDbUpdated(value: Boolean) {
    val editor = DialogUtil.getPreferences(this).edit()
    editor.putBoolean("old_db_updated", value)
    editor.apply()
}

fun Context.setMakePatternVisible(value: Boolean) {
    val editor = DialogUtil.getPreferences(this).edit()
    editor.putBoolean("make_pattern_visible", value)
    editor.apply()
}

fun Context.setTrashEnabled(value: Boolean) {
    val editor = DialogUtil.getPreferences(this).edit()
    editor.putBoolean("trash_enabled", value)
    editor.apply()
}

/**
 * Must keep the key used by lastMailSentTime, or that getter falls back to 0.
 */
fun Context.setLastMailSentTime(value: Long) {
    val editor = DialogUtil.getPreferences(this).edit()
    editor.putLong("last_mail_sent_1", value)
    editor.apply()
}

val Context.isRated: Boolean
    get() {
        return DialogUtil.getPreferences(this).getBoolean("is_rated", false)
    }

fun Context.setRated(value: Boolean) {
    val editor = DialogUtil.getPreferences(this).edit()
    editor.putBoolean("is_rated", value)
    editor.apply()
}

/**
 * Launches counted towards the rating prompt; starts at 1, so the prompt comes on the fifth.
 */
val Context.rateCount: Int
    get() {
        // The default of 1 applies only while no count has been stored; once setRateCount runs,
        // the stored number is returned instead.
        return DialogUtil.getPreferences(this).getInt("rate_count", 1)
    }

fun Context.setRateCount(value: Int) {
    val editor = DialogUtil.getPreferences(this).edit()
    editor.putInt("rate_count", value)
    editor.apply()
}

/**
 * Like every other setter here, it commits this one key on its own, independent of the other
 * preferences.
 */
fun Context.setHomeVisited(value: Boolean) {
    val editor = DialogUtil.getPreferences(this).edit()
    editor.putBoolean("home_visited", value)
    editor.apply()
}
