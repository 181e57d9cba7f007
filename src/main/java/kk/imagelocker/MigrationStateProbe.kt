package kk.imagelocker

import app.locker.data.getNewIntruderCount

/**
 * Returns the new intruder count despite the function name.
 */
fun migrationStateProbe(activity: ImageListHiddenActivity): Int {
    return getNewIntruderCount(activity)
}
