/*
 * Builds a settings screen whose switches and rows read and write trash, lock, fingerprint and
 * intruder-selfie preferences through the app.locker.data helpers. onCreate inflates the binding
 * and wires the three sections. Each row that opens another screen first calls
 * setResultPending(false) and sends the returned result code to handleRequestResult. Pattern
 * creation goes through handlePatternResult instead, which saves the pattern and switches the lock
 * type. The intruder-selfie switch only stores true after the camera permission request succeeds
 * in onRequestPermissionsResult. fullAdShown carries whether onCreate showed a full ad into the
 * next onResume.
 */
package kk.settings

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricManager
import androidx.core.app.ActivityCompat
import app.ads.AdManager
import app.databinding.SettingsBinding
import app.dialog.ConfirmDialog
import app.locker.data.getIntruderNoOfTimes
import app.locker.data.hasCameraPermission
import app.locker.data.isFingerLock
import app.locker.data.isIntruderSelfie
import app.locker.data.isMakePatternVisible
import app.locker.data.isPatternLock
import app.locker.data.isTrashEnabled
import app.locker.data.readPattern
import app.locker.data.savePattern
import app.locker.data.setFingerLock
import app.locker.data.setIntruderNoOfTimes
import app.locker.data.setIntruderSelfie
import app.locker.data.setLockScreenType
import app.locker.data.setMakePatternVisible
import app.locker.data.setTrashEnabled
import app.storage2.BaseAdActivity
import app.util.AppLogger
import app.util.DialogUtil.htmlToSpanned
import app.util.DialogUtil.showToast
import app.util.DialogUtil.supportsRuntimePermissions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.kk.android.lockpattern.CreatePatternActivity
import kk.imagelocker.RecoverOldFilesActivity
import kk.lock.PasswordChangeActivity
import kk.lock.PatternChangesActivity
import kk.lock.RecoveryEmailActivity

class SettingActivity : BaseAdActivity() {

    private lateinit var binding: SettingsBinding

    /**
     * Set from AdManager.showFullAd in onCreate and cleared in onResume, so only the first resume
     * after a shown full ad passes false to setResultPending.
     */
    private var fullAdShown = false

    /**
     * Indexed directly by the stored intruder count, so that count must stay in 0..6; a stored 0
     * shows "1 times".
     */
    private val retryLabels = arrayOf<CharSequence>(
        "1 times", "2 times", "3 times", "4 times", "5 times",
        "6 times", "7 times"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        setActionBarIconGone(supportActionBar)

        binding.fourthLabel.text = getString(R.string.change_password)

        setupGeneralSection()
        setupLockSection()
        setupSecuritySection()

        // Kept for onResume, which runs after onCreate and reads then clears it.
        fullAdShown = AdManager.showFullAd(this)
    }

    private fun setupGeneralSection() {
        // isChecked is assigned before the listener is attached, so loading the stored value does
        // not write it back.
        binding.fifthSwitch.apply {
            isChecked = isTrashEnabled(this@SettingActivity)
            setOnCheckedChangeListener { _, isChecked ->
                setTrashEnabled(this@SettingActivity, isChecked)
            }
        }

        binding.sixthRow.setOnClickListener {
            setResultPending(false)
            // The launcher callback hands the returned result code to handleRequestResult, the
            // same as the other plain rows.
            startActivityForResult(Intent(this, RecoveryEmailActivity::class.java).apply {
                putExtra("coming_from", "settings")
            }) { result ->
                handleRequestResult(result.resultCode)
            }
        }

        binding.seventhRow.setOnClickListener {
            setResultPending(false)
            startActivityForResult(Intent(this, RecoverOldFilesActivity::class.java)) { result ->
                handleRequestResult(result.resultCode)
            }
        }

        binding.eighthRow.setOnClickListener {
            setResultPending(false)
            startActivityForResult(Intent(this, ThemeSettingsActivity::class.java)) { result ->
                handleRequestResult(result.resultCode)
            }
        }

        binding.fifthLabel.text = htmlToSpanned(getString(R.string.trash_info))
    }

    private fun setupLockSection() {
        binding.fourthSwitch.apply {
            isChecked = isPatternLock(this@SettingActivity)
            setOnCheckedChangeListener { _, isChecked ->
                if (isChecked && readPattern(this@SettingActivity) == null) {
                    setResultPending(false)
                    startActivityForResult(Intent(CreatePatternActivity.ACTION_CREATE_PATTERN, null, this@SettingActivity, PatternChangesActivity::class.java)) { result ->
                        handlePatternResult(result)
                        // Without a saved pattern the lock type stays PIN, and so does the switch.
                        this.isChecked = isPatternLock(this@SettingActivity)
                    }
                } else {
                    // Turning the switch off stores "pin_lock" and leaves any saved pattern in
                    // place.
                    val type = if (isChecked) "pattern_lock" else "pin_lock"
                    setLockScreenType(this@SettingActivity, type)
                }
            }
        }

        binding.thirdSwitch.apply {
            isChecked = isMakePatternVisible(this@SettingActivity)
            setOnCheckedChangeListener { _, isChecked ->
                setMakePatternVisible(this@SettingActivity, isChecked)
            }
        }

        binding.firstSwitch.apply {
            isChecked = isFingerLock(this@SettingActivity)
            // The check runs on every change, off as well as on. Only a device that passes
            // supportsRuntimePermissions and reports BIOMETRIC_SUCCESS for BIOMETRIC_STRONG keeps
            // the chosen value. Any other device is forced off, stores false and shows a toast.
            setOnCheckedChangeListener { _, isChecked ->
                if (supportsRuntimePermissions(this@SettingActivity) &&
                    BiometricManager.from(this@SettingActivity)
                        .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS
                ) {
                    this.isChecked = isChecked
                    setFingerLock(this@SettingActivity, isChecked)
                } else {
                    this.isChecked = false
                    setFingerLock(this@SettingActivity, false)
                    showToast(this@SettingActivity, getString(R.string.fingerprint_not_supported))
                }
            }
        }

        binding.fourthRow.setOnClickListener {
            setResultPending(false)
            startActivityForResult(Intent(this, PasswordChangeActivity::class.java)) { result ->
                handleRequestResult(result.resultCode)
            }
        }

        binding.thirdRow.setOnClickListener {
            setResultPending(false)
            // Uses the same create-pattern flow as the lock switch; on RESULT_OK with a pattern,
            // handlePatternResult also sets the lock type to "pattern_lock".
            startActivityForResult(Intent(CreatePatternActivity.ACTION_CREATE_PATTERN, null, this@SettingActivity, PatternChangesActivity::class.java)) { result ->
                handlePatternResult(result)
            }
        }
    }

    private fun setupSecuritySection() {
        binding.secondSwitch.apply {
            val granted = hasCameraPermission(this@SettingActivity)
            // Without camera permission the switch starts off, whatever the stored selfie flag
            // says.
            isChecked = if (granted) isIntruderSelfie(this@SettingActivity) else false

            setOnCheckedChangeListener { _, isChecked ->
                if (!hasCameraPermission(this@SettingActivity)) {
                    this.isChecked = false
                    val dialog = ConfirmDialog(this@SettingActivity) {
                        requestCameraPermission()
                    }
                    dialog.show()
                } else {
                    setIntruderSelfie(this@SettingActivity, isChecked)
                }
            }
        }

        // The stored count is used as the array index, so the label and the dialog's checked item
        // always match.
        binding.firstLabel.text = retryLabels[getIntruderNoOfTimes(this)]

        binding.fifthRow.setOnClickListener {
            val builder = AlertDialog.Builder(this)
            // The chosen 0-based position is stored as is, so picking "3 times" stores 2 and
            // relabels firstLabel.
            builder.setSingleChoiceItems(retryLabels, getIntruderNoOfTimes(this)) { dialog, which ->
                setIntruderNoOfTimes(this, which)
                binding.firstLabel.text = retryLabels[which]
                dialog.dismiss()
            }
            val dialog = builder.create()
            dialog.show()
        }

        binding.firstRow.setOnClickListener {
            setResultPending(false)
            startActivityForResult(Intent(this, IntruderImagesActivity::class.java)) { result ->
                handleRequestResult(result.resultCode)
            }
        }

        binding.secondRow.setOnClickListener {
            val bottomSheetDialog = BottomSheetDialog(this)
            bottomSheetDialog.setContentView(R.layout.intruder_selfie_bottom_sheet_dialog)

            // findViewById on the dialog returns null when the layout lacks got_it, so the click
            // wiring is skipped in that case.
            val btnGotIt = bottomSheetDialog.findViewById<TextView>(R.id.got_it)
            btnGotIt?.setOnClickListener {
                bottomSheetDialog.dismiss()
            }

            bottomSheetDialog.show()
        }
    }

    private fun requestCameraPermission() {
        setResultPending(false)

        // The request code is matched in onRequestPermissionsResult; the answer arrives there, not
        // in a launcher callback.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.CAMERA),
            CAMERA_PERMISSION_REQ_CODE
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == CAMERA_PERMISSION_REQ_CODE) {
            // An empty grantResults counts as denied. Both branches store the selfie flag and set
            // the switch to match. Setting it true refires the switch listener, which now sees the
            // permission and stores true again.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppLogger.log("Permission Granted")
                setIntruderSelfie(this@SettingActivity, true)
                binding.secondSwitch.isChecked = true
            } else {
                AppLogger.log("Permission Denied")
                setIntruderSelfie(this@SettingActivity, false)
                binding.secondSwitch.isChecked = false
                showToast(this@SettingActivity, "Permission required to use camera")
            }
        }
    }

    /**
     * RESULT_OK with a char-array pattern saves it, selects pattern lock and toasts. RESULT_OK
     * without the extra does nothing. Any other code goes to handleRequestResult.
     */
    private fun handlePatternResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val pattern = result.data?.getCharArrayExtra(CreatePatternActivity.EXTRA_PATTERN)
            if (pattern != null) {
                savePattern(this@SettingActivity, pattern)
                setLockScreenType(this@SettingActivity, "pattern_lock")
                showToast(this@SettingActivity, getString(R.string.pattern_saved))
            }
        } else {
            handleRequestResult(result.resultCode)
        }
    }

    override fun onResume() {
        super.onResume()
        // Passes true unless onCreate just showed a full ad; clearing the flag makes every later
        // resume pass true.
        setResultPending(!fullAdShown)
        fullAdShown = false
    }

    companion object {
        /**
         * Arbitrary request code, compared only in onRequestPermissionsResult.
         */
        private const val CAMERA_PERMISSION_REQ_CODE = 2909
    }
}
