/*
 * Sends the recovery request on the IO dispatcher behind a progress dialog. It reads the address
 * saved under recovery_mail and uses the PIN passed in, with a null PIN sent as an empty string.
 * Only the exact reply text, ignoring case, counts as success: the send time is stored and an OK
 * dialog closes the activity. Any other reply shows a failure toast.
 */
package kk.imagelocker

import android.app.ProgressDialog
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.util.DialogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The recovery mail of PasswordRecoverySendActivity (.java): posts the recovery address and the
 * PIN through kk.lock.PasswordRecoverySendActivity.requestRecovery, and on success stores the time
 * in "last_mail_sent" (millis as text), which that screen reads.
 */
@Suppress("DEPRECATION")
class SendRecoveryMailTask(
    private val activity: AppCompatActivity,
    private val prefs: SharedPreferences,
    private val password: String?
) {
    fun execute(vararg params: Void?) {
        // The request is bound to the activity's lifecycle scope, so it is cancelled if the
        // activity is destroyed; the dialog work stays on Main.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val progress = ProgressDialog.show(activity, null, activity.getString(R.string.sending))
            val email = prefs.getString("recovery_mail", "") ?: ""
            val result = withContext(Dispatchers.IO) {
                kk.lock.PasswordRecoverySendActivity.requestRecovery(activity, email, password ?: "", activity.getString(R.string.app_name))
            }
            // The dialog is dismissed before either outcome is shown.
            progress.dismiss()
            if (result.equals("Message has been sent", true)) {
                prefs.edit().putString("last_mail_sent", System.currentTimeMillis().toString()).apply()
                DialogUtil.showOkDialog(activity, activity.getString(R.string.message), activity.getString(R.string.password_sent_to_your_mailid)) {
                    activity.finish()
                }
            } else {
                DialogUtil.showToast(activity, activity.getString(R.string.sending_failed))
            }
        }
    }
}
