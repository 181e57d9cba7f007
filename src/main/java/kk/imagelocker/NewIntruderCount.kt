package kk.imagelocker

import app.locker.data.getNewIntruderCount

/**
 * Returns the new intruder count.
 */
fun newIntruderCount(activity: ImageListHiddenActivity): Int {
    return getNewIntruderCount(activity)
}
