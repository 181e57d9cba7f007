/*
 * Asks for a recovery email address, stores it once it passes validation, and then either returns
 * to the caller or opens the hidden image list. In onCreate, the presence of a coming_from extra
 * picks the mode. Settings mode prefills the stored address, shows the toolbar and lets back work;
 * first-setup mode hides the toolbar, shows the banner and ignores back. updateEmail, wired to the
 * next button, reads the same openedFromSettings flag to decide where control goes.
 */
package kk.lock

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.theme.AppFonts
import app.databinding.EditorScreenBinding
import app.locker.data.getRecoveryMail
import app.locker.data.setRecoveryMail
import app.storage2.BaseAdActivity
import app.util.DialogUtil
import app.util.FileNameEncoder
import kk.imagelocker.ImageListHiddenActivity

class RecoveryEmailActivity : BaseAdActivity() {

    private lateinit var binding: EditorScreenBinding
    private var openedFromSettings: Boolean = false

    private fun updateEmail(view: View) {
        // The text is trimmed before it is validated and stored, and a null text becomes an empty
        // string.
        val email = binding.editScreenEdit.text?.toString()?.trim() ?: ""
        if (FileNameEncoder.isValidEmail(email)) {
            setRecoveryMail(this, email)
            // Opened from the settings, control goes back to the caller. Otherwise it goes straight
            // to the hidden image list and this screen is closed.
            if (openedFromSettings) {
                backPressed()
            } else {
                startActivity(Intent(this, ImageListHiddenActivity::class.java))
                finish()
            }
        } else {
            DialogUtil.showToast(this, "Please enter your email id")
        }
    }

    /**
     * Back is ignored unless the screen was opened from settings.
     */
    override fun backPressed() {
        if (openedFromSettings) super.backPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EditorScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.editScreenToolbar)
        binding.editScreenLabel.typeface = AppFonts.typeface
        binding.editScreenText.typeface = AppFonts.typeface
        // Only the presence of the key is checked, not its value.
        if (intent.hasExtra("coming_from")) {
            openedFromSettings = true
            binding.errorDate.typeface = AppFonts.typeface
            binding.errorDate.text = getString(R.string.recovery_mail_info)
            setActionBarIconGone(supportActionBar)
            binding.editScreenEdit.setText(getRecoveryMail(this))
            binding.errorBanner.visibility = View.GONE
            binding.editScreenToolbar.visibility = View.VISIBLE
        } else {
            openedFromSettings = false
            supportActionBar?.title = ""
            binding.errorBanner.visibility = View.VISIBLE
            binding.editScreenToolbar.visibility = View.GONE
        }
        binding.editScreenNext.setOnClickListener(this@RecoveryEmailActivity::updateEmail)
    }

    override fun onStart() {
        super.onStart()
        if (!openedFromSettings) setResultPending(false)
    }
}
