package app.locker.data

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.R

/**
 * Fingerprint (or other biometric) unlock over androidx.biometric. [authenticate] shows the system
 * prompt when the device has an enrolled biometric and calls onSuccess once it is recognised;
 * otherwise nothing happens and the PIN or pattern stays the way in.
 */
class BiometricUnlocker(private val activity: FragmentActivity) {

    fun authenticate(onSuccess: () -> Unit) {
        if (BiometricManager.from(activity).canAuthenticate(BIOMETRIC_WEAK) != BiometricManager.BIOMETRIC_SUCCESS) return

        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                onSuccess()
            }
        }
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.app_name))
            .setNegativeButtonText(activity.getString(android.R.string.cancel))
            .setAllowedAuthenticators(BIOMETRIC_WEAK)
            .build()
        BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback).authenticate(promptInfo)
    }
}
