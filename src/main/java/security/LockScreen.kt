package security

import androidx.appcompat.app.AppCompatActivity
import app.util.isNetworkAvailable

/** A screen that shows its login UI and biometric prompt when the app comes to the foreground. */
interface LockScreen {
    fun showLoginUI()
    fun showBiometricDialog()
}

/** An app-open ad needs a network to load. */
fun AppCompatActivity.canShowAppOpenAd(): Boolean = isNetworkAvailable()
