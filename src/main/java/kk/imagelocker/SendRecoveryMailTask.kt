package kk.imagelocker

import android.app.ProgressDialog
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.util.DialogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The recovery mail of PasswordRecoverySendActivity (.java): posts the recovery address and the
 * PIN to the recovery service in the same form as kk.lock.PasswordRecoverySendActivity, and on
 * success stores the time in "last_mail_sent" (millis as text), which that screen reads.
 */
@Suppress("DEPRECATION")
class SendRecoveryMailTask(
    private val activity: AppCompatActivity,
    private val prefs: SharedPreferences,
    private val password: String?
) {
    fun execute(vararg params: Void?) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val progress = ProgressDialog.show(activity, null, activity.getString(R.string.sending))
            val email = prefs.getString("recovery_mail", "") ?: ""
            val result = withContext(Dispatchers.IO) { send(email, password ?: "", activity.getString(R.string.app_name)) }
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

    private fun send(email: String, passcode: String, appName: String): String = try {
        val url = URL(System.getProperty("recovery.url") ?: activity.getString(R.string.recovery_url))
        val conn = url.openConnection() as HttpURLConnection
        conn.readTimeout = 10000
        conn.connectTimeout = 15000
        conn.requestMethod = "POST"
        conn.doOutput = true
        val form = listOf("email" to email, "passcode" to passcode, "name" to "Dear", "appname" to appName)
            .joinToString("&") { URLEncoder.encode(it.first, "UTF-8") + "=" + URLEncoder.encode(it.second, "UTF-8") }
        conn.outputStream.bufferedWriter(Charsets.UTF_8).use { it.write(form) }
        if (conn.responseCode == HttpURLConnection.HTTP_OK) conn.inputStream.bufferedReader(Charsets.UTF_8).readText() else ""
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}
