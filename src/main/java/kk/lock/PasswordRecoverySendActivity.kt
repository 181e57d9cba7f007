/*
 * Sends the stored password to the registered recovery mail address through an HTTP POST, and
 * limits sends to one per ten minutes. On creation it hides the send button if the last recorded
 * send was less than ten minutes ago. Pressing the button checks the network and then launches a
 * coroutine. The coroutine shows a progress dialog, runs requestRecovery on the IO dispatcher and
 * reads the returned body. Only the exact success text records a new send time and closes the
 * screen; any other result shows a failure toast.
 */
package kk.lock

import android.content.Context
import android.os.Bundle
import android.util.Pair
import android.view.View
import app.theme.AppFonts
import app.databinding.ItemDetailBinding
import app.util.DialogUtil
import app.dialog.ProgressDialog
import app.locker.data.getLastMailSentTime
import app.locker.data.getRecoveryMail
import app.locker.data.setLastMailSentTime
import app.storage2.BaseAdActivity
import app.util.AppLogger
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class PasswordRecoverySendActivity : BaseAdActivity() {
    private lateinit var binding: ItemDetailBinding

    private var password = ""

    private fun sendPasswordEmail() {

        // The coroutine runs on Main so that the dialogs touch views on the UI thread, while
        // withContext moves the blocking request onto IO.
        lifecycleScope.launch(Dispatchers.Main) {

            val loader = ProgressDialog(this@PasswordRecoverySendActivity)
            loader.setMessage(getString(R.string.sending))
            loader.show()

            val result = withContext(Dispatchers.IO) {
                requestRecovery(this@PasswordRecoverySendActivity, getRecoveryMail(this@PasswordRecoverySendActivity),password,getString(R.string.app_name))
            }

            loader.showSuccess {
                AppLogger.log("result :: $result")
                // The check ignores case but otherwise needs the exact text. An empty response
                // from a failed request falls to the toast branch.
                if(result.equals("Message has been sent",true)){
                    val title = getString(R.string.message)
                    val message = getString(R.string.password_sent_to_your_mailid)
                    DialogUtil.showOkDialog(this@PasswordRecoverySendActivity,title,message) {
                        finish()
                    }
                    // This timestamp feeds the ten-minute check in onCreate the next time the
                    // screen opens.
                    setLastMailSentTime(this@PasswordRecoverySendActivity,System.currentTimeMillis())
                }else{
                    val message = getString(R.string.sending_failed)
                    DialogUtil.showToast(this@PasswordRecoverySendActivity,message)
                }
            }

        }

    }

    private fun onSendClick(view: View) {
        if(DialogUtil.isNetworkAvailable(this)){
            sendPasswordEmail()
        }else{
            DialogUtil.showToast(this,getString(R.string.no_internet_connection))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ItemDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra becomes an empty string, which is still sent as the passcode field.
        password = intent.getStringExtra("password") ?: ""

        binding.itemDetailTitle.typeface = AppFonts.typeface
        binding.itemDetailSubtitle.typeface = AppFonts.typeface
        binding.itemDetailSelect.typeface = AppFonts.typeface

        // A stored time of 0 means no mail has been recorded, so the button is shown.
        if(getLastMailSentTime(this) != 0L){
            val lastMailSend = getLastMailSentTime(this)
            val now = System.currentTimeMillis()

            val diff = now - lastMailSend

            // Ten minutes is 600000 ms. A mail sent four minutes ago gives a diff of 240000, which
            // hides the button.
            if(diff < 10 * 60 * 1000){
                binding.itemDetailTitle.setText(R.string.you_have_sent_the_mail_already)
                binding.itemDetailSelect.visibility = View.GONE
            }else{
                binding.itemDetailTitle.text = getString(R.string.password_recovery)

                binding.itemDetailSelect.visibility = View.VISIBLE

            }
        }else{
            binding.itemDetailTitle.text = getString(R.string.password_recovery)

            binding.itemDetailSelect.visibility = View.VISIBLE


        }

        binding.itemDetailSelect.setOnClickListener { onSendClick(it) }
    }

    companion object {
        /**
         * Encodes each name and value as UTF-8 form data and joins the pairs with "&". For
         * example, ("email","a b") and ("name","Dear") give "email=a+b&name=Dear".
         */
        private fun buildQuery(params: List<Pair<String, String>>): String {
            val stringBuilder = StringBuilder()
            var first = true

            for (pair in params) {
                if (first) {
                    first = false
                } else {
                    stringBuilder.append("&")
                }

                stringBuilder.append(URLEncoder.encode(pair.first, "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(pair.second, "UTF-8"))
            }

            return stringBuilder.toString()
        }

        /** Posts the recovery form; the legacy screen's SendRecoveryMailTask sends it the same way. */
        fun requestRecovery(
            context: Context,
            email: String,
            passcode: String,
            appName: String
        ): String {
            var response = ""
            try {
                // A JVM system property named recovery.url takes precedence over the string
                // resource.
                val url = URL(System.getProperty("recovery.url") ?: context.getString(R.string.recovery_url))
                val conn = url.openConnection() as HttpURLConnection
                // The read timeout is 10 seconds and the connect timeout is 15 seconds.
                conn.readTimeout = 10000
                conn.connectTimeout = 15000
                conn.requestMethod = "POST"
                conn.doInput = true
                conn.doOutput = true

                val postData = ArrayList<Pair<String, String>>()
                postData.add(Pair("email", email))
                postData.add(Pair("passcode", passcode))
                postData.add(Pair("name", "Dear"))
                postData.add(Pair("appname", appName))

                val os = conn.outputStream
                val writer = BufferedWriter(OutputStreamWriter(os, Charsets.UTF_8))

                // use closes the writer, which flushes the body to the connection before
                // responseCode reads the reply.
                writer.use { it.write(buildQuery(postData)) }

                // Any status other than 200 leaves the response empty.
                if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                    response = BufferedReader(
                        InputStreamReader(conn.inputStream, Charsets.UTF_8)
                    ).readText()
                }
            } catch (e: Exception) {
                // Any exception, such as a timeout or a bad URL, is printed, and the empty
                // response is returned.
                e.printStackTrace()
            }
            return response
        }
    }
}
