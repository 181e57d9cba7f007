/*
 * Checks a drawn unlock pattern and, on success, makes sure storage access is granted before
 * opening the hidden image list. Failed attempts are recorded in an AttemptLimiter that is loaded
 * in onCreate and saved in onPause. When the limiter refuses further attempts, control moves to
 * PasswordAttemptActivity, and past a configured count a single intruder photo is requested. A
 * correct pattern, a successful biometric scan and a granted permission all lead into
 * patternSuccess. The login views start hidden behind a loading view, which showLoginUI swaps out
 * with an animation.
 */
package kk.lock

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import app.common.AppActions
import app.util.AppLogger
import app.util.ViewAnimator
import app.util.AppInfoDialog
import app.locker.data.BiometricUnlocker
import app.locker.data.CameraCapture
import app.locker.data.ThemeChangeState
import app.locker.data.getIntruderNoOfTimes
import app.locker.data.getNewIntruderCount
import app.locker.data.hasCameraPermission
import app.locker.data.isFingerLock
import app.locker.data.isIntruderSelfie
import app.locker.data.isMakePatternVisible
import app.locker.data.readPattern
import app.locker.data.requestAllFilesAccess
import app.locker.data.setNewIntruderCount
import app.storage.FileUtils
import app.storage.StorageRoots
import app.theme.ThemeHelper
import app.util.DialogUtil
import com.kk.android.lockpattern.LockPatternActivity
import kk.imagelocker.ImageListHiddenActivity
import kk.imagelocker.InfoActivity
import kk.imagelocker.R
import kk.settings.ThemeSettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class LoginPatternActivity : LockPatternActivity() {

    private lateinit var loadingDivision: RelativeLayout
    private lateinit var loginUiDivision: RelativeLayout

    /**
     * Replaced in onCreate by the instance that load returns; this default is used only until
     * then.
     */
    private var lockState = AttemptLimiter()
    /**
     * Limits intruder photos to one per activity instance.
     */
    private var intruderCaptured = false

    private var loginUiShown = false

    override fun backPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so the views the base class inflates pick it
        // up. findViewById works right after super, so the layout is set there.
        ThemeHelper.applyTheme(this)
        super.onCreate(savedInstanceState)

        supportActionBar?.setTitle("")


        loadingDivision = findViewById(R.id.loading_division)
        loginUiDivision = findViewById(R.id.login_ui_division)

        loginUiDivision.visibility = View.GONE
        loadingDivision.visibility = View.VISIBLE

        loginUiShown = false

        setStealthMode(isMakePatternVisible(this))


        findViewById<LinearLayout>(R.id.mainContent).setBackgroundResource(ThemeHelper.getThemeColorRes(this))

        findViewById<ImageView>(R.id.appIcon).setImageResource(R.mipmap.play_store_512)


        findViewById<ImageView>(R.id.appIconInvis).setImageResource(R.mipmap.play_store_512)

        // Restores the saved attempt state, so failures keep counting when this screen is opened
        // again.
        lockState = lockState.load(this)

        // BLOCK immediately if not allowed
        if (!lockState.isAttemptAllowed()) {
            startActivity(Intent(this, PasswordAttemptActivity::class.java))
            finish()
        }

        // When arriving from the number lock, a failed-attempt screen or a theme change, the login
        // UI is shown at once. Otherwise the loading view stays until showLoginUI is called
        // elsewhere.
        if (intent.hasExtra("formPinLock") || intent.hasExtra("fromLoginAttempt") || intent.hasExtra("fromThemeChanged")) {
            showLoginUI()
        }


    }

    /**
     * Returns true when it had to ask for storage access and false when access is already there,
     * so callers treat false as ready. On Android 11 and later, all-files access is checked. On
     * older devices with runtime permissions, read and write permissions are checked instead.
     */
    private fun checkStoragePermissions(): Boolean {
        if (DialogUtil.isAndroid11OrHigher(this)) {
            if (!Environment.isExternalStorageManager()) {
                val appName = getString(R.string.app_name)
                val title = getString(R.string.please_allow_permission_to_lock_and_unlock_your_files)
                val desc =
                    appName + " " + getString(R.string.msg_enable_allow_access_to_manage_all_files)
                AppInfoDialog(
                    this@LoginPatternActivity,
                    R.mipmap.play_store_512, appName, title, desc
                ) {
                    // After the user returns from the system settings, the grant is checked again,
                    // and patternSuccess is retried only if access was given.
                    requestAllFilesAccess(this) {
                        if (Environment.isExternalStorageManager()) {
                            patternSuccess()

                        } else {
                            //permission not granted

                            DialogUtil.showToastRes(this, R.string.error_permission_denied)
                        }
                    }
                }
                return true
            }
        } else if (DialogUtil.supportsRuntimePermissions(this)) {

            val needsRead: Boolean = PermissionChecker.checkSelfPermission(this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            val needsWrite: Boolean = PermissionChecker.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            AppLogger.log("needsRead :: $needsRead, $needsWrite")
            if (needsRead || needsWrite) {
                // The same request code is matched in onRequestPermissionsResult, which retries
                // patternSuccess after a grant.
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        WRITE_EXTERNAL_STORAGE,
                        READ_EXTERNAL_STORAGE
                    ), 2909
                )
                return true
            }
        }
        return false
    }


    private fun openLoginActivity() {
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("fromPatternLock", true)
        startActivity(intent)
        overridePendingTransition(R.anim.rightleft_in, R.anim.rightleft_out)
        finish()
    }

    private fun captureIntruderPhoto(): Boolean {
        if (!isIntruderSelfie(this)) return false
        if (!hasCameraPermission(this)) return false

        val dir = FileUtils.getStoragePath(this) + "/.innovideolocker/intruder"

        // The millisecond timestamp keeps each photo's file name distinct within the intruder
        // folder.
        val filePath = "$dir/intruder${System.currentTimeMillis()}.jpg"

        CameraCapture(this, filePath).takePicture()

        // True means a capture was started, not that a picture was saved.
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_main2, menu)


        val itemReset = menu.findItem(R.id.action_reset)
        // The reset item is relabeled as a switch to the number lock, which openLoginActivity
        // opens.
        itemReset.setIcon(R.drawable.ic_action_switch_pin)
        itemReset.setTitle(R.string.number_lock)


        menu.findItem(R.id.action_forgot_password).setTitle("Forgot pattern?")
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.action_share -> {
                val textToBeSent = getString(R.string.share_app_msg)
                AppActions.shareText(this, textToBeSent)
            }

            R.id.action_reset -> {
                openLoginActivity()
            }

            R.id.action_theme -> {
                val intent = Intent(this, ThemeSettingsActivity::class.java)
                // On return from theme settings with a change pending, this screen restarts in
                // pattern-compare mode with the stored pattern, so onCreate applies the new theme.
                // The flag is cleared first so the restart happens only once, and fromThemeChanged
                // skips the loading view.
                startActivityForResult(intent) {
                    if (ThemeChangeState.isPending()) {
                        ThemeChangeState.setPending(false)

                        val intent = Intent(
                            LockPatternActivity.ACTION_COMPARE_PATTERN,
                            null,
                            this,
                            LoginPatternActivity::class.java
                        )
                        intent.putExtra(
                            LockPatternActivity.EXTRA_PATTERN,
                            readPattern(this)
                        )
                        intent.putExtra("fromThemeChanged", true)
                        startActivity(intent)
                        finish()
                    }


                }
            }

            R.id.action_images -> {
                val intent = Intent(this, InfoActivity::class.java)
                startActivity(intent)
            }

            R.id.action_forgot_password -> {
                val title = getString(R.string.Info)
                val message = getString(R.string.forgot_pattern_msg)
                DialogUtil.showOkDialog(this, title, message) {
                    openLoginActivity()

                }
            }

        }


        // Every item, including ones not matched above, is reported as handled.
        return true
    }

    override fun onPause() {
        super.onPause()
        // Persist the attempt state off the main thread
        MainScope().launch(Dispatchers.IO) {
            lockState.save(this@LoginPatternActivity)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            2909 -> {
                // Only the first result decides; that is WRITE_EXTERNAL_STORAGE, since it is
                // listed first in the request.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted
                    AppLogger.log("Permission Granted")

                    patternSuccess()
                } else {
                    AppLogger.log("Permission Denied")
                    DialogUtil.showToastRes(this, R.string.error_permission_denied)

                }
                return
            }
        }
    }


    override fun patternFailed(failureCount: Int) {
        // Every failure is recorded before the escalation check. When updateAttemptState returns
        // false, state is saved synchronously before PasswordAttemptActivity starts, and onPause
        // saves it again later.
        lockState.incrementAttempts()

        // A false result sends the user to PasswordAttemptActivity, the same screen onCreate opens
        // when isAttemptAllowed is false.
        if (!lockState.updateAttemptState()) {
            lockState.save(this)
            startActivity(Intent(this, PasswordAttemptActivity::class.java))
            finish()
        }

        lockState.logState()

        // Take an intruder photo once the configured number of failures is passed
        if (lockState.getLevel() == AttemptLimiter.AttemptLevel.NORMAL) {
            // With getIntruderNoOfTimes at 2, captureThreshold is 3, so a photo is requested once
            // attempts reaches 4 or more. intruderCaptured keeps it to one photo per activity
            // instance.
            val captureThreshold = getIntruderNoOfTimes(this) + 1

            if (lockState.getNumberOfAttempts() > captureThreshold && !intruderCaptured) {
                // The stored intruder count rises only when a capture was actually started, so
                // disabled selfies or a missing camera permission leave it unchanged.
                if (captureIntruderPhoto()) {
                    intruderCaptured = true
                    setNewIntruderCount(this, getNewIntruderCount(this) + 1)
                }
            }

        }
    }

    override fun patternSuccess(): Boolean {
        // Attempts are reset before the storage check, so a correct pattern clears them even while
        // a permission prompt is still open.
        lockState.reset()
        // When a permission prompt was shown, this returns false, and the permission callbacks
        // call patternSuccess again after a grant.
        val storageReady = !checkStoragePermissions()

        if (storageReady) {

            StorageRoots.checkSdcardReadable(this)

            DialogUtil.startActivityFor(this, ImageListHiddenActivity::class.java)


            finish()
            return true
        }
        return false
    }

    override fun showBiometricDialog() {
        AppLogger.log("showBiometricDialog() called")
        // Nothing happens unless the fingerprint lock setting is on, and the prompt appears only
        // on devices with runtime permissions. A successful scan takes the same path as a correct
        // pattern.
        if (!isFingerLock(this)) {
            return
        }
        if (DialogUtil.supportsRuntimePermissions(this)) {
            BiometricUnlocker(this).authenticate {
                patternSuccess()

            }
        }

    }

    override fun showLoginUI() {
        AppLogger.log("showLoginUI() called")
        // loginUiShown is true only while the hide-then-show animation runs and is cleared in its
        // last callback, so it blocks only calls that overlap an animation. The visibility check
        // below decides whether there is a loading view to swap out.
        if (loginUiShown) {
            return
        }
        if (loadingDivision.visibility == View.VISIBLE) {
            AppLogger.log("showLoginUI() called 11111111")
            loginUiShown = true
            ViewAnimator.hideWithAnimation(loadingDivision, 300) {
                ViewAnimator.showWithAnimation(loginUiDivision, 300) {
                    loginUiShown = false
                }
            }

        }
    }
}
