/*
 * Sends the app's messages to logcat through the Logger library and drops them while disabled;
 * disabling stops log from calling Logger but leaves the adapter registered.
 */
package app.util

import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

/** The app's one logger, over com.orhanobut:logger; off until enabled. */
object AppLogger {
    private var enabled = false
    private var adapterAdded = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        // The adapterAdded flag keeps repeated enables from registering a second
        // AndroidLogAdapter.
        if (enabled && !adapterAdded) {
            Logger.addLogAdapter(AndroidLogAdapter())
            adapterAdded = true
        }
    }

    fun log(message: String) {
        if (enabled) Logger.i(message)
    }

    fun logit(message: String) = log(message)
}
