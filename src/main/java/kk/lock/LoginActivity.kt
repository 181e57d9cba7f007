/*
 * Runs the PIN screen, which either unlocks the locker with the stored passcode or, when none is
 * stored yet, has the user pick one and type it twice. onCreate loads the locked folder names, the
 * stored passcode and the attempt limiter on the IO dispatcher, then sets up the keypad listener.
 * Each keystroke builds passcodeInput and may feed verifyPasscode. A correct PIN, a passed
 * biometric check and a newly saved PIN all lead to finishUnlock, which may first stop for a
 * storage permission request whose callback calls it again. Wrong PINs advance the AttemptLimiter,
 * which can lock the user out and can trigger one intruder photo, and the limiter is saved on
 * pause. The keypad's extra button records a video into the locker once the camera permission is
 * in place.
 */
package kk.lock

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import app.util.AppLogger
import app.common.AppActions
import app.util.ViewAnimator
import app.util.shake
import app.locker.data.BiometricUnlocker
import app.locker.data.CameraCapture
import app.locker.data.ImageBean
import app.locker.data.LockerDatabase
import app.locker.data.ThemeChangeState
import app.locker.data.getIntruderNoOfTimes
import app.locker.data.getNewIntruderCount
import app.locker.data.getRecoveryMail
import app.locker.data.hasCameraPermission
import app.locker.data.isFingerLock
import app.locker.data.isIntruderSelfie
import app.locker.data.readPattern
import app.locker.data.requestAllFilesAccess
import app.locker.data.setNewIntruderCount
import app.locker.data.setPasswordCreated
import app.storage.FileUtils
import app.storage.StorageRoots
import app.util.DialogUtil
import app.util.AppInfoDialog
import com.kk.android.lockpattern.LockPatternActivity
import kk.imagelocker.ImageListHiddenActivity
import kk.imagelocker.InfoActivity
import kk.settings.ThemeSettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.util.ArrayList
import java.util.Date

/**
 * Displays the login screen, where the user enters the PIN that unlocks the locker.
 */
class LoginActivity : PinPadActivity() {

    /**
     * True when a passcode was found in the database. It switches the screen between unlock mode,
     * where the check runs as soon as the length matches, and creation mode, where the check runs
     * only from the done button.
     */
    private var passwordSet = false
    /**
     * Set from the fromPatternLock extra. It decides whether the menu offers the pattern screen
     * and lets the login UI appear without waiting.
     */
    private var fromPatternLock = false
    /**
     * Limits intruder photos to one per instance of this screen, however many wrong attempts
     * follow.
     */
    private var intruderPhotoTaken = false
    /**
     * Keeps showLoginUI from starting the reveal animation a second time while one is running.
     */
    private var loginUiShown = false
    /**
     * Locked folder names read at start. captureVideo checks and extends this list so the Camera
     * folder entry is inserted only once.
     */
    private var lockedFolders = ArrayList<String>()
    private var passcodeInput = ""
    private var storedPasscode = ""
    /**
     * First entry during passcode creation. While it is empty, the next verifyPasscode stores the
     * input instead of comparing it.
     */
    private var pendingPasscode = ""
    /**
     * Replaced by the loaded instance in onCreate. It counts wrong attempts and decides when the
     * user is locked out.
     */
    private var lockManager = AttemptLimiter()

    /**
     * Posts the delayed feedback and the delayed button re-enable on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The loading view stays up until the stored data is read and showLoginUI reveals the
        // keypad.
        binding.loginUiDivision.visibility = View.GONE
        binding.loadingDivision.visibility = View.VISIBLE

        loginUiShown = false
        fromPatternLock = intent.hasExtra("fromPatternLock")

        // Database reads run on IO, and everything after withContext runs back on the main thread
        // with the loaded values.
        this@LoginActivity.lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                lockedFolders = LockerDatabase.getLockedFolders()
                storedPasscode = LockerDatabase.getPassword()
                lockManager = lockManager.load(this@LoginActivity)
            }

            // When too many failures are already recorded, the user is sent straight to
            // PasswordAttemptActivity and this screen closes.
            if (!lockManager.isAttemptAllowed()) {
                DialogUtil.startActivityFor(this@LoginActivity, PasswordAttemptActivity::class.java)
                finish()
            }

            if (storedPasscode.isNotEmpty()) {
                binding.doneButton.visibility = View.GONE
                binding.unlockOptions.visibility = View.VISIBLE
                binding.passcodeTitle.text = getString(R.string.profile_locker_password_title)
                passwordSet = true

                // Unlock mode gives keypad background slots 9 and 11 their rounded drawables.
                // Creation mode below sets slot 9 to the none variant instead.
                buttonBackgrounds[9] = R.drawable.login_pin_rounded_light
                buttonBackgrounds[11] = R.drawable.login_pin_rounded

                // Coming from pattern lock, from the failed-attempt screen or from a theme restart
                // reveals the login UI at once. Otherwise the loading view stays until showLoginUI
                // is called from another path.
                if (fromPatternLock || intent.hasExtra("fromLoginAttempt") || intent.hasExtra(
                        "fromThemeChanged"
                    )
                ) {
                    showLoginUI()
                }
            } else {
                binding.unlockOptions.visibility = View.INVISIBLE
                binding.passcodeTitle.text = getString(R.string.select_password)
                passwordSet = false

                buttonBackgrounds[9] = R.drawable.login_pin_rounded_none
                buttonBackgrounds[11] = R.drawable.login_pin_rounded

                binding.doneButton.visibility = View.VISIBLE
                // In creation mode nothing is checked while typing. The done button hands the
                // digits to onDigitsEntered.
                binding.doneButton.setOnClickListener {
                    onDigitsEntered()
                }
            }

            updateLayout()
        }

        // Key codes: 1 to 9 type those digits, 11 types 0, 10 starts video capture and 12 deletes
        // the last digit.
        setListener { digit ->
            when (digit) {
                in 1..9, 11 -> {
                    // Input is capped at MAX_LENGTH. Extra presses only shake the bullets and
                    // return before the display update and the check run.
                    if (passcodeInput.length >= MAX_LENGTH) {
                        shake(binding.passcodeDisplay, 500, DecelerateInterpolator())
                        return@setListener
                    } else {
                        passcodeInput += if (digit == 11) "0" else digit.toString()
                    }
                }
                // Video capture runs only in unlock mode, and only when requestCameraPermission
                // showed no request. Otherwise the 2908 permission result starts it.
                10 -> if (passwordSet && !requestCameraPermission()) {
                    captureVideo()
                }
                12 -> if (passcodeInput.isNotEmpty()) {
                    passcodeInput = passcodeInput.substring(0, passcodeInput.length - 1)
                }
            }

            updatePasscodeDisplay(false, false)

            // In unlock mode the check fires as soon as the length equals the stored one. For
            // example, a stored 4821 is checked on the fourth key, with no done button.
            if (passwordSet && storedPasscode.length == passcodeInput.length) {
                verifyPasscode()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_login, menu)
        menu.findItem(R.id.menuPatternLock).apply {
            setIcon(R.drawable.ic_pattern_lock_white)
            // The pattern option appears only when this screen was opened from the pattern lock.
            isVisible = fromPatternLock
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        setResultPending(false)

        when (item.itemId) {
            R.id.menuForgotPassword -> onForgotPassword()
            R.id.menuFAQ -> startActivity(
                Intent(
                    this, InfoActivity::class.java
                )
            )
            R.id.menuPatternLock -> {
                // Hands the saved pattern to LoginPatternActivity to compare against, then closes
                // this screen with a fade so the pattern screen takes its place.
                val pattern = readPattern(this)
                Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, this, LoginPatternActivity::class.java).apply {
                    putExtra(LockPatternActivity.EXTRA_PATTERN, pattern)
                    putExtra("formPinLock", true)
                    startActivity(this)
                }
                overridePendingTransition(R.anim.lock_fade_in, R.anim.lock_fade_out)
                finish()
            }
            R.id.menuShare -> {
                val shareSubject = getString(R.string.share_app_msg)
                AppActions.shareText(this, shareSubject)
            }
            R.id.menuTheme -> {
                startActivityForResult(
                    Intent(
                        this, ThemeSettingsActivity::class.java
                    )
                ) {
                    // Only when the theme screen marked a change is the flag cleared and this
                    // activity relaunched with fromThemeChanged, so the new instance skips the
                    // loading view.
                    if (ThemeChangeState.isPending()) {
                        ThemeChangeState.setPending(false)
                        this.startActivity(
                            Intent(this, LoginActivity::class.java).apply {
                                putExtra("fromThemeChanged", true)
                            }
                        )
                        this.finish()
                    }
                }
            }
        }  // when
        return true
    }


    override fun onPause() {
        setResultPending(false)
        super.onPause()
        // GlobalScope keeps the save running after the activity is gone, so the attempt count
        // survives the screen closing.
        GlobalScope.launch(Dispatchers.IO) {
            lockManager.save(this@LoginActivity)
        }
    }

    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // camera request, made before recording a video
            2908 -> {
                // On Android 11 and up, recording also needs all-files access, so capture is
                // posted 500 ms later only if that access is already held. Otherwise the user is
                // told to grant it from the app.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppLogger.log("Permission Granted")
                    if (DialogUtil.isAndroid11OrHigher(this)) {
                        if (Environment.isExternalStorageManager()) {
                            Handler(Looper.getMainLooper()).postDelayed({
                                captureVideo()
                            }, 500)
                        } else {
                            DialogUtil.showMessageDialog(this,"","File permission needed, please Open the App to grant permission")
                        }
                    } else {
                        Handler(Looper.getMainLooper()).postDelayed({
                            captureVideo()
                        }, 500)
                    }
                } else {
                    AppLogger.log("Permission Denied")
                    DialogUtil.showToast(this, "Permission required to use camera")
                }
            }

            // storage request, made before unlocking
            2909 -> {
                // A grant resumes finishUnlock from the start. A denial clears the entry and, in
                // creation mode, closes the screen.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppLogger.log("Permission Granted")
                    finishUnlock()
                } else {
                    AppLogger.log("Permission Denied")
                    onStoragePermissionDenied()
                }
            }
        }
    }

    override fun showBiometricDialog() {
        AppLogger.log("showBiometricDialog() called")
        this@LoginActivity.lifecycleScope.launch(Dispatchers.Main) {
            // No prompt appears unless finger lock is enabled and the device supports runtime
            // permissions.
            if (!isFingerLock(this@LoginActivity) || !DialogUtil.supportsRuntimePermissions(this@LoginActivity)) {
                return@launch
            }

            // The passcode is read again from the database, so the prompt appears only when a
            // passcode exists at this moment, not just when storedPasscode was loaded.
            val password = withContext(Dispatchers.IO) { LockerDatabase.getPassword() }
            if (password.isNotEmpty()) {
                // Passing biometric authentication unlocks exactly as a correct PIN does.
                BiometricUnlocker(this@LoginActivity).authenticate {
                    finishUnlock()
                }
            }
        }
    }

    override fun showLoginUI() {
        AppLogger.log("showLoginUI() called")
        // The reveal runs once, and only while the loading view is still visible. The flag is
        // cleared only after the show animation ends.
        if (!loginUiShown && binding.loadingDivision.visibility == View.VISIBLE) {
            loginUiShown = true
            AppLogger.log("showLoginUI() called 11111111")
            ViewAnimator.hideWithAnimation(binding.loadingDivision, 300) {
                ViewAnimator.showWithAnimation(
                    binding.loginUiDivision,
                    300
                ) { loginUiShown = false }
            }
        }
    }

    /**
     * Asks for the camera permission (and storage before Android 11).
     * Returns true when a request was shown.
     */
    private fun requestCameraPermission(): Boolean {
        // Returning true tells the keypad listener to wait for onRequestPermissionsResult instead
        // of recording now.
        if (DialogUtil.isAndroid11OrHigher(this)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                setResultPending(false)
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 2908)
                return true
            }
        } else if (DialogUtil.supportsRuntimePermissions(this)) {
            val needsRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            val needsWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            val needsCamera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
            // Before Android 11, storage is requested only together with a missing camera
            // permission. If only storage is missing, no request is made and this returns false.
            if ((needsRead || needsWrite) && needsCamera) {
                setResultPending(false)
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    ),
                    2908
                )
                return true
            }
            if (needsCamera) {
                setResultPending(false)
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 2908)
                return true
            }
        }
        return false
    }

    /**
     * Asks for access to the files. Returns true when a request was shown.
     */
    private fun requestStoragePermission(): Boolean {
        // On Android 11 and up, an explanation dialog leads to the all-files access screen. This
        // returns true while that is pending, so finishUnlock stops, and the access callback then
        // calls finishUnlock again or reports the denial.
        if (DialogUtil.isAndroid11OrHigher(this)) {
            if (!Environment.isExternalStorageManager()) {
                val message = getString(R.string.storage_permission_message)
                val heading = getString(R.string.app_name) + " " + getString(R.string.requires_permission)
                val appName = getString(R.string.app_name)
                AppInfoDialog(this, R.mipmap.ic_launcher, appName, message, heading) {
                    setResultPending(false)
                    requestAllFilesAccess(this) {
                        if (Environment.isExternalStorageManager()) {
                            finishUnlock()
                        } else {
                            onStoragePermissionDenied()
                        }
                    }
                }
                return true
            }
            return false
        }
        if (DialogUtil.supportsRuntimePermissions(this)) {
            val needsRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            val needsWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            AppLogger.log("needsRead :: $needsRead, $needsWrite")
            // Before Android 11, missing read or write access triggers request 2909. Its result
            // handler calls finishUnlock again or reports the denial.
            if (needsRead || needsWrite) {
                setResultPending(false)
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ),
                    2909
                )
                return true
            }
        }
        // False means nothing is pending, either because access is already held or because runtime
        // permissions are not supported.
        return false
    }

    /**
     * Creates an empty file named by the current millis in the hidden video folder. It passes the
     * file's FileProvider URI, whose authority is the package name, to the camera app. On
     * RESULT_OK it records the video in the database under the Camera folder.
     */
    private fun captureVideo() {
        try {
            setResultPending(false)
            val fileName = System.currentTimeMillis().toString()
            val folder = File(FileUtils.getStoragePath(this) + "/.innovideolocker")
            folder.mkdirs()
            val videoFile = File(folder, fileName)
            // A failure to create the folder or file surfaces as an IOException and ends in the
            // toast below, with no camera started.
            videoFile.createNewFile()
            val uri = FileProvider.getUriForFile(this, packageName, videoFile)
            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            startActivityForResult(intent) {
                if (it.resultCode == RESULT_OK) {
                    // the "Camera" folder entry is created on the first recording
                    if (!lockedFolders.contains("Camera")) {
                        // The folder entry is a separate record keyed by the current millis and
                        // carrying only the folder name.
                        LockerDatabase.insertLockedFile(ImageBean(System.currentTimeMillis().toString(), folderName = "Camera"))
                        lockedFolders.add("Camera")
                    }
                    LockerDatabase.insertLockedFile(ImageBean(fileName, "$fileName.mp4", "Camera"))
                    DialogUtil.showToastRes(this, R.string.video_saved)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            DialogUtil.showToast(this, "Could not create the video file")
        }
    }

    /**
     * Called from the done button in creation mode. Zero to three digits clear the entry, and four
     * up to MAX_LENGTH go to verifyPasscode. For example, 123 is wiped while 1234 becomes the
     * first entry.
     */
    private fun onDigitsEntered() {
        if (passcodeInput.length <= 3) {
            passcodeInput = ""
            updatePasscodeDisplay(false, false)

            if (!passwordSet) {
                binding.passcodeTitle.text = getString(R.string.select_password)
            }
        } else if (passcodeInput.length > MAX_LENGTH) {
            shake(binding.passcodeDisplay, 500, DecelerateInterpolator())
        } else {
            verifyPasscode()
        }
    }

    /**
     * Shows the denial message and clears the typed digits.
     */
    private fun onStoragePermissionDenied() {
        DialogUtil.showToastRes(this, R.string.permission_required_text)
        passcodeInput = ""
        updatePasscodeDisplay(false, false)
        // In creation mode the screen closes. In unlock mode it stays, so the user can try again.
        when {
            !passwordSet -> finish()
        }
    }

    /**
     * Keeps one bullet per digit by adding or removing a single view per call, which fits because
     * each key press changes the length by one. An empty input that was rejected runs the fade
     * feedback after 200 ms instead of clearing at once.
     */
    private fun updatePasscodeDisplay(rejected: Boolean, lockedOut: Boolean) {
        when {
            passcodeInput.isEmpty() -> {
                if (rejected) {
                    mainHandler.postDelayed({
                        showPasscodeFeedback(lockedOut)
                    }, 200)
                } else {
                    binding.passcodeDisplay.removeAllViews()
                }
            }

            passcodeInput.length > binding.passcodeDisplay.childCount -> {
                ImageView(this).apply {
                    setImageResource(R.drawable.ic_bullet_dark)
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    binding.passcodeDisplay.addView(this)
                }
            }

            passcodeInput.length < binding.passcodeDisplay.childCount -> binding.passcodeDisplay.removeViewAt(binding.passcodeDisplay.childCount - 1)
        }
    }

    /**
     * Fades the bullets out over 500 ms, clears them, and 200 ms later shows the invalid message.
     * A rejection therefore takes about 900 ms from the wrong digit, and it ends in
     * PasswordAttemptActivity when lockedOut is set.
     */
    private fun showPasscodeFeedback(lockedOut: Boolean) {
        ViewAnimator.fadeOut(binding.passcodeDisplay, 500) {
            binding.passcodeDisplay.removeAllViews()

            mainHandler.postDelayed({
                binding.passcodeTitle.text = getString(R.string.invalid_password)
                when {
                    lockedOut -> {
                        setResultPending(false)
                        DialogUtil.startActivityFor(this, PasswordAttemptActivity::class.java)
                        finish()
                    }
                }
            }, 200)
        }
    }

    /**
     * Without a recovery mail only an info dialog appears. With one, the stored passcode is passed
     * to PasswordRecoverySendActivity as an extra.
     */
    private fun onForgotPassword() {
        val recoveryMail = getRecoveryMail(this)

        if (recoveryMail.isEmpty()) {
            val title = getString(R.string.Info)
            val message = getString(R.string.no_recovery_mail_message)
             DialogUtil.showMessageDialog(this, title, message)
        } else {
            setResultPending(false)
            val i = Intent(this, PasswordRecoverySendActivity::class.java)
            i.putExtra("password", storedPasscode)
            startActivity(i)
        }
    }
    /**
     * Takes a photo only when intruder selfies are enabled and the camera permission is held. It
     * returns true once the capture is started, without waiting for the picture to be saved.
     */
    private fun captureIntruderPhoto(): Boolean {
        if (isIntruderSelfie(this) && hasCameraPermission(this)) {
            val saveLocation = FileUtils.getStoragePath(this) + "/.innovideolocker/intruder/"
            val photoName = "intruder${System.currentTimeMillis()}.jpg"

            CameraCapture(this, saveLocation + photoName).takePicture()
            return true
        }

        return false
    }

    private fun finishUnlock() {

        // The limiter is reset first, so a correct entry clears the failure count even if a
        // permission request interrupts the rest.
        lockManager.reset()

        // When nothing is pending, the user goes to RecoveryEmailActivity if no recovery mail is
        // set, or otherwise to the hidden image list, and this screen closes.
        if (!requestStoragePermission()) {
            StorageRoots.checkSdcardReadable(this)
            if (getRecoveryMail(this).isEmpty()) {
                DialogUtil.startActivityFor(this, RecoveryEmailActivity::class.java)
            } else {
                DialogUtil.startActivityFor(this, ImageListHiddenActivity::class.java)
            }
            finish()
        }
    }

    private fun verifyPasscode() {
        // Keys stay disabled while a check is handled, and the post at the end re-enables them
        // 1000 ms later on every path.
        disableButtons()

        if (passwordSet) {
            if (storedPasscode == passcodeInput) {
                finishUnlock()
            } else {
                passcodeInput = ""
                lockManager.incrementAttempts()

                // True means the user may keep trying, so only the invalid feedback runs.
                if (lockManager.updateAttemptState()) {
                    updatePasscodeDisplay(true, false)
                } else {
                    // A lockout is saved at once instead of waiting for onPause. The feedback path
                    // then opens PasswordAttemptActivity.
                    lockManager.save(this)
                    updatePasscodeDisplay(true, true)
                }

                lockManager.logState()
                if (lockManager.getLevel() == AttemptLimiter.AttemptLevel.NORMAL) {
                    // A photo is attempted only at the NORMAL level and only after the configured
                    // count plus one. For example, with a setting of 2, a count of 4 passes, since
                    // 4 > 3, while a count of 3 does not.
                    if (lockManager.getNumberOfAttempts() > getIntruderNoOfTimes(this) + 1) {
                        if (!intruderPhotoTaken && captureIntruderPhoto()) {
                            intruderPhotoTaken = true
                            setNewIntruderCount(this, getNewIntruderCount(this) + 1)
                        }
                    }
                }

            }
        } else if (pendingPasscode.isEmpty()) {
            // The first entry is held, and the user is asked to type the same passcode again.
            pendingPasscode = passcodeInput
            passcodeInput = ""
            updatePasscodeDisplay(false, false)
            binding.passcodeTitle.text = getString(R.string.enter_password_here)
        } else {
            if (pendingPasscode == passcodeInput) {
                // A matching second entry replaces any stored login info with the new passcode and
                // the current date-time, then unlocks.
                val registerDate = DateFormat.getDateTimeInstance().format(Date())
                LockerDatabase.clearLoginInfo()
                LockerDatabase.saveLoginInfo(passcodeInput, registerDate)
                setPasswordCreated(true)

                val toastMessage = getString(R.string.password_saved)
                DialogUtil.showToast(this, toastMessage)

                finishUnlock()
            } else {
                // A mismatch discards both entries and restarts creation from the first entry.
                val toastMessage = getString(R.string.incorrect)
                DialogUtil.showToast(this, toastMessage)
                pendingPasscode = ""
                passcodeInput = ""
                updatePasscodeDisplay(false, false)
                binding.passcodeTitle.text = getString(R.string.select_password)
            }
        }

        mainHandler.postDelayed({ resetAfterDelay() }, 1000)
    }

    private fun resetAfterDelay() {
        enableButtons()
    }
}
