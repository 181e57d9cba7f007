package kk.settings

import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal

/**
 * The fingerprint unlock of the Java login screens: [startListening] waits for a finger without a
 * dialog (on resume) and reports to the callback; [stopListening] stops waiting (on pause).
 */
@Suppress("DEPRECATION")
class FingerprintHelper(private val manager: FingerprintManager?, private val callback: FingerprintCallback) {
    interface FingerprintCallback {
        fun onAuthenticated()
        fun onError(error: String)
    }

    private var cancellationSignal: CancellationSignal? = null

    /** A reader is present and a finger is enrolled. */
    fun isAvailable(): Boolean = manager != null && manager.isHardwareDetected && manager.hasEnrolledFingerprints()

    fun startListening(cryptoObject: FingerprintManager.CryptoObject?) {
        if (!isAvailable()) return
        val signal = CancellationSignal()
        cancellationSignal = signal
        manager!!.authenticate(cryptoObject, signal, 0, object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) = callback.onAuthenticated()

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) = callback.onError(errString.toString())
        }, null)
    }

    fun stopListening() {
        cancellationSignal?.cancel()
        cancellationSignal = null
    }
}
