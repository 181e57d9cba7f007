/*
 * Robolectric tests that drive the PIN lock from the launcher's start through creating a PIN,
 * unlocking, lock-outs, changing the PIN, recovery mail, the login menu, intruder photos,
 * fingerprint, the video key and the attempt limiter's saved state. Most tests build
 * FirstOpenScreen and follow the intent it starts into LoginActivity, then tap pad keys by their
 * tags and check each screen the code starts next. The tests share state through LockerDatabase,
 * the app's preferences and the limiter's "PasswordAttempts" file in filesDir. Looper time must be
 * advanced with idle, until or settle before asserting, because pad checks, countdowns and dialogs
 * run as posted work.
 */
package kk.lock

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.Process
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.view.children
import app.locker.data.LockerDatabase
import app.locker.data.ThemeChangeState
import app.locker.data.getLastMailSentTime
import app.locker.data.getNewIntruderCount
import app.locker.data.getRecoveryMail
import app.locker.data.isPasswordCreated
import app.locker.data.savePattern
import app.locker.data.setFingerLock
import app.locker.data.setIntruderNoOfTimes
import app.locker.data.setLastMailSentTime
import app.locker.data.setRecoveryMail
import app.storage.FileUtils
import com.kk.android.lockpattern.LockPatternActivity
import kk.imagelocker.AppStartTest.Companion.settle
import kk.imagelocker.DeviceStartRunner
import kk.imagelocker.FirstOpenScreen
import kk.imagelocker.ImageListHiddenActivity
import kk.imagelocker.InfoActivity
import kk.settings.SettingActivity
import kk.settings.ThemeSettingsActivity
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.time.Duration
import javax.imageio.ImageIO

/** Issue 3: the PIN lock, keyed on the real pad buttons from the launcher's start. */
@RunWith(DeviceStartRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PinLockTest {
    /**
     * A getter, so each use asks Robolectric for the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before each test so that storage paths and all-files access are in place before any
     * screen is built.
     */
    @Before
    fun device() {
        // a device's shared storage (the root the app derives from its files dir), with all-files access held;
        // the FileProvider read the storage root when the app started, so it reads it again
        ShadowEnvironment.addExternalDir("sdcard")
        // The root is the external files dir cut at "/Android/data", so a path like
        // root/Android/data/pkg/files/external gives root; with no such segment the whole path is
        // kept.
        ShadowEnvironment.setExternalStorageDirectory(File(app.getExternalFilesDir("external")!!.path.substringBefore("/Android/data")).toPath())
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Sets the MANAGE_EXTERNAL_STORAGE app-op to allowed for this process's uid and package,
        // which is how the all-files access is granted.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED)
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due, for example the
     * pad's one-second disable after a check.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Polls done, calling it up to 301 times, and ends as soon as it returns true.
     */
    private fun until(done: () -> Boolean) {
        // Each round adds 100 ms of looper time and 20 ms of real sleep, about 30 s and 6 s in
        // all; the real sleep lets background threads such as a network send make progress between
        // checks.
        repeat(300) { if (done()) return; idle(100); Thread.sleep(20) }
        // A final check after the last round, which fails with "timed out".
        assertTrue("timed out", done())
    }

    /** Taps pad keys: digits, v = video key. The pad is disabled for a second after each check. */
    private fun type(pad: PinPadActivity, keys: String) = keys.forEach { c ->
        val tag = when (c) { '0' -> 11; 'v' -> 10; else -> c - '0' }
        // Keys map to button tags, with '1' to '9' as their digit, '0' as 11 and 'v' as 10, so '7'
        // gives '7' - '0' = 7; first throws if no pad child carries that tag.
        val key = pad.binding.banner.children.first { it.tag == tag }
        // A key still disabled from the previous check gets one second of looper time, once,
        // before it is clicked.
        if (!key.isEnabled) idle(1000)
        key.performClick()
    }

    /**
     * Pops the next started activity and asserts its class; if nothing was started the class name
     * is null and the assertion fails. The intent is returned so that the caller can build that
     * screen from it.
     */
    private fun next(activity: Activity, cls: Class<*>): Intent =
        shadowOf(activity).nextStartedActivity.also { assertEquals(cls.name, it?.component?.className) }

    /** Keys a PIN on the create screen and taps Done. */
    private fun enter(login: LoginActivity, pin: String) {
        type(login, pin)
        // Done is tapped only after all the keys, so the screen checks the whole entry at once.
        login.binding.doneButton.performClick()
    }

    /** Keys a PIN on the change screen, taps Submit and gives the prompt shown next. */
    private fun submit(change: PasswordChangeActivity, pin: String): String {
        type(change, pin)
        change.binding.doneButton.performClick()
        // Read after the click, so this is the prompt that the Submit handling set.
        return change.binding.passcodeTitle.text.toString()
    }

    /**
     * The login screen's current prompt text, which the tests compare with string resources to
     * tell which step the screen is on.
     */
    private fun title(login: LoginActivity) = login.binding.passcodeTitle.text.toString()

    /**
     * Message view of the most recent dialog; this throws if no dialog has been shown yet.
     */
    private fun dialogMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    /** The launcher's start (FirstOpenScreen routes to the PIN login). */
    private fun launch(): ActivityController<LoginActivity> {
        // FirstOpenScreen is only created, not resumed, yet it still starts the login, which next
        // reads.
        val first = Robolectric.buildActivity(FirstOpenScreen::class.java).create().get()
        // setup runs create, start and resume on the LoginActivity built from the routed intent,
        // keeping its extras.
        val login = Robolectric.buildActivity(LoginActivity::class.java, next(first, LoginActivity::class.java)).setup()
        // Drains the app's start-up work, such as database reads, before the test looks at the
        // screen.
        settle()
        return login
    }

    /**
     * Stores a PIN with LockerDatabase.saveLoginInfo and, unless mail is null, a recovery mail;
     * passing null leaves the account without one for the no-mail paths.
     */
    private fun withPin(pin: String = "4321", mail: String? = "me@example.org") {
        LockerDatabase.saveLoginInfo(pin, "d")
        mail?.let { setRecoveryMail(app, it) }
    }

    @Test
    fun createPinNeedsTwoMatchingEntriesThenAsksForRecoveryMail() {
        val login = launch().get()
        assertEquals(login.getString(R.string.select_password), title(login))
        enter(login, "1234")
        assertEquals(login.getString(R.string.enter_password_here), title(login))
        // A confirmation that does not match shows the "incorrect" toast, goes back to the first
        // step and stores nothing, so the password stays empty.
        enter(login, "1235")
        assertEquals(login.getString(R.string.incorrect), ShadowToast.getTextOfLatestToast())
        assertEquals(login.getString(R.string.select_password), title(login))
        assertEquals("", LockerDatabase.getPassword())
        // After the reset, a fresh pair of matching entries is needed.
        enter(login, "1234")
        enter(login, "1234")
        assertEquals("1234", LockerDatabase.getPassword())
        assertTrue(isPasswordCreated(app))
        assertEquals(login.getString(R.string.password_saved), ShadowToast.getTextOfLatestToast())
        // A new PIN moves on to the recovery-mail screen and closes the login.
        next(login, RecoveryEmailActivity::class.java)
        assertTrue(login.isFinishing)
    }

    @Test
    fun restartAsksForThePinCountsAWrongOneAndTheRightOneUnlocks() {
        withPin()
        val controller = launch()
        val login = controller.get()
        // With a PIN stored, the screen shows the login layout instead of the create step.
        assertEquals(View.VISIBLE, login.binding.loginUiDivision.visibility)
        assertEquals(login.getString(R.string.profile_locker_password_title), title(login))
        // Four digits are checked without Done, on the last key.
        type(login, "1111")
        // Enough looper time to pass the one-second check delay and let the invalid prompt appear.
        idle(1500)
        assertEquals(login.getString(R.string.invalid_password), title(login))
        assertNull(shadowOf(login).nextStartedActivity)
        // Pausing saves the limiter, so a fresh AttemptLimiter loading the file sees the one
        // failure.
        controller.pause()
        settle()
        assertEquals(1, AttemptLimiter().load(login).getNumberOfAttempts())
        controller.resume()
        type(login, "4321")
        next(login, ImageListHiddenActivity::class.java)
        assertTrue(login.isFinishing)
        // A second pause after the right PIN saves the count, which is now back at zero.
        controller.pause()
        settle()
        assertEquals(0, AttemptLimiter().load(login).getNumberOfAttempts())
    }

    @Test
    fun fiveWrongPinsLockOutUntilTheCountdownEndsWithBackBlocked() {
        withPin(mail = null)
        val login = launch().get()
        // Four wrong PINs stay under the limit; type waits out each one-second disable by itself.
        repeat(4) { type(login, "1111") }
        idle(1500)
        assertFalse(login.isFinishing)
        // The fifth wrong PIN reaches the first level of five failures and closes the login in
        // favour of the lock-out screen.
        type(login, "1111")
        idle(1500)
        assertTrue(login.isFinishing)
        val lockout = next(login, PasswordAttemptActivity::class.java)
        // a restart while locked goes straight back to the lock-out screen
        next(launch().get(), PasswordAttemptActivity::class.java)

        // Built from the same intent the login started, so it sees that intent's extras.
        val wait = Robolectric.buildActivity(PasswordAttemptActivity::class.java, lockout).setup().get()
        val text = wait.findViewById<TextView>(R.id.itemTitle).text.toString()
        // The first level locks for 20 seconds, which the limiter test below also checks.
        assertTrue(text, text.startsWith("That's 5 incorrect entries in a row.\nPlease wait 20 seconds"))
        // The subtitle holds the remaining seconds, trimmed and parsed, so its text must be a
        // plain number.
        fun left() = wait.findViewById<TextView>(R.id.itemSubtitle).text.toString().trim().toInt()
        val before = left()
        // Five seconds of looper time take exactly five from the countdown, which shows it ticks
        // once a second.
        idle(5000)
        assertEquals(before - 5, left())
        // Back is consumed while locked out, so the screen stays open.
        wait.onBackPressedDispatcher.onBackPressed()
        assertFalse(wait.isFinishing)
        // "forgot": without a recovery mail it explains, with one it opens the recovery send
        wait.findViewById<View>(R.id.itemSelect).performClick()
        assertEquals(wait.getString(R.string.sorry_you_are_not_register_mailid), dialogMessage())
        setRecoveryMail(app, "me@example.org")
        wait.findViewById<View>(R.id.itemSelect).performClick()
        // With a mail set, "forgot" opens the send screen carrying the stored PIN in the
        // "password" extra.
        assertEquals("4321", next(wait, PasswordRecoverySendActivity::class.java).getStringExtra("password"))

        // a copy closed before its end, as on rotation, opens nothing
        Robolectric.buildActivity(PasswordAttemptActivity::class.java, lockout).setup().destroy()

        // Waits out the seconds that were left, after which the countdown opens the login.
        idle(before * 1000L)
        // The extra marks a login reached from the lock-out screen.
        assertTrue(next(wait, LoginActivity::class.java).hasExtra("fromLoginAttempt"))
        assertTrue(wait.isFinishing)
        // Only one login was started, so the destroyed copy's timer started nothing.
        assertNull(shadowOf(wait).nextStartedActivity)
    }

    @Test
    fun changePinRefusesAWrongOldPinAndTheNewOneUnlocks() {
        withPin("1234")
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settle()
        // In settings the fourth row opens the PIN change screen.
        settings.findViewById<View>(R.id.fourth_row).performClick()
        val change = Robolectric.buildActivity(PasswordChangeActivity::class.java, next(settings, PasswordChangeActivity::class.java)).setup().get()
        // A wrong old PIN is refused by the prompt.
        assertEquals(change.getString(R.string.old_passcode_not_valid), submit(change, "9999"))
        // Once the old PIN is accepted, a new PIN equal to the old one is refused as not meeting
        // the criteria.
        assertEquals(change.getString(R.string.your_new_passcode_does_not_meet_criteria), submit(change, "1234"))
        assertEquals(change.getString(R.string.re_enter_passcode_description), submit(change, "5678"))
        // A confirmation that does not match shows "incorrect" and keeps the old PIN stored.
        submit(change, "5679")
        assertEquals(change.getString(R.string.incorrect), ShadowToast.getTextOfLatestToast())
        assertEquals("1234", LockerDatabase.getPassword())
        // After the mismatch the new PIN is keyed twice more, once as the new PIN and once to
        // confirm it, before it is saved and the screen closes.
        submit(change, "5678")
        submit(change, "5678")
        assertTrue(change.isFinishing)
        assertEquals("5678", LockerDatabase.getPassword())

        // A fresh launch proves the new PIN unlocks.
        val login = launch().get()
        type(login, "5678")
        next(login, ImageListHiddenActivity::class.java)
    }

    @Test
    fun recoveryEmailFirstRunBlocksBackAndFromSettingsGoesBack() {
        // Sets the address field and taps the toolbar's next button.
        fun save(screen: RecoveryEmailActivity, mail: String) {
            screen.findViewById<TextView>(R.id.editScreenEdit).text = mail
            screen.findViewById<View>(R.id.toolbarNext).performClick()
        }
        // first run, as the new PIN opens it
        val first = Robolectric.buildActivity(RecoveryEmailActivity::class.java, Intent(app, RecoveryEmailActivity::class.java)).setup().get()
        // On first run back is consumed, so the user cannot skip setting a mail.
        first.onBackPressedDispatcher.onBackPressed()
        assertFalse(first.isFinishing)
        // An invalid address stores nothing and asks for the mail again by toast.
        save(first, "not-an-address")
        assertEquals("", getRecoveryMail(app))
        assertEquals("Please enter your email id", ShadowToast.getTextOfLatestToast())
        save(first, "me@example.org")
        assertEquals("me@example.org", getRecoveryMail(app))
        // On first run, saving goes on to the hidden image list.
        next(first, ImageListHiddenActivity::class.java)
        assertTrue(first.isFinishing)

        // from settings: the stored address is shown, saving goes back
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settle()
        // The sixth settings row opens the same screen in edit mode.
        settings.findViewById<View>(R.id.sixth_row).performClick()
        val edit = Robolectric.buildActivity(RecoveryEmailActivity::class.java, next(settings, RecoveryEmailActivity::class.java)).setup().get()
        assertEquals("me@example.org", edit.findViewById<TextView>(R.id.editScreenEdit).text.toString())
        save(edit, "new@example.org")
        assertEquals("new@example.org", getRecoveryMail(app))
        assertTrue(edit.isFinishing)
        // From settings, saving only closes the screen and starts nothing.
        assertNull(shadowOf(edit).nextStartedActivity)
    }

    @Test
    fun recoverySendFromTheLoginMenuReachesTheStandInServer() {
        withPin()
        val outbox = Files.createTempDirectory("recovery-outbox").toFile()
        // Binds port 0 on loopback to get a free port from the system, then closes the socket so
        // the server can take that port.
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        // The server is started with the JVM under java.home, running the .java file directly,
        // with the port and outbox folder as arguments; stderr is merged into stdout.
        val server = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/recovery-server/RecoveryServer.java", "$port", outbox.path)
            .redirectErrorStream(true).start()
        try {
            // Blocks until the server prints its first line, which must announce it is listening
            // before any request is sent.
            val started = server.inputStream.bufferedReader().readLine()
            assertTrue(started, started?.startsWith("RecoveryServer listening") == true)
            // Points the recovery request at the local server's URL through the recovery.url
            // system property.
            System.setProperty("recovery.url", "http://127.0.0.1:$port/verify/forgetpassword.php")
            // windows shown as on a device, so the progress dialog's success animation runs to its end
            System.setProperty("robolectric.areWindowsMarkedVisible", "true")
            val login = launch().get()
            // The login menu's "forgot password" item opens the send screen when a mail is stored.
            shadowOf(login).clickMenuItem(R.id.menuForgotPassword)
            val send = Robolectric.buildActivity(PasswordRecoverySendActivity::class.java, next(login, PasswordRecoverySendActivity::class.java)).setup().get()
            assertEquals(send.getString(R.string.password_recovery), send.findViewById<TextView>(R.id.itemDetailTitle).text.toString())
            send.findViewById<View>(R.id.itemSelect).performClick()
            // The send happens off the main thread, so this polls until the result dialog replaces
            // the progress one.
            until { ShadowDialog.getLatestDialog() is AlertDialog }
            // The server writes one file per mail, so exactly one file must be there.
            val mail = outbox.listFiles()!!.single().readText()
            for (part in listOf("To: me@example.org", "Subject: ${app.getString(R.string.app_name)} password recovery", "Dear,", "Your PIN is: 4321"))
                assertTrue(mail, mail.contains(part))
            assertEquals(send.getString(R.string.password_sent_to_your_mailid), dialogMessage())
            // A successful send records its time, which the ten-minute check in the next test
            // reads.
            assertTrue(getLastMailSentTime(app) > 0)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Lets the positive button's click handling run so that the screen can finish.
            idle(100)
            assertTrue(send.isFinishing)
        } finally {
            server.destroy()
            outbox.deleteRecursively()
            System.clearProperty("recovery.url")
            System.clearProperty("robolectric.areWindowsMarkedVisible")
        }
    }

    @Test
    fun recoverySendIsRefusedWithoutMailOrNetworkAndWithinTenMinutes() {
        withPin(mail = null)
        val login = launch().get()
        // With no recovery mail the menu item shows a dialog and starts nothing.
        shadowOf(login).clickMenuItem(R.id.menuForgotPassword)
        assertNull(shadowOf(login).nextStartedActivity)
        assertEquals(login.getString(R.string.no_recovery_mail_message), dialogMessage())

        setRecoveryMail(app, "me@example.org")
        fun open() = Robolectric.buildActivity(PasswordRecoverySendActivity::class.java,
            Intent(app, PasswordRecoverySendActivity::class.java).putExtra("password", "4321")).setup().get()
        // No active network: the send is refused by toast before anything goes out.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        open().findViewById<View>(R.id.itemSelect).performClick()
        assertEquals(app.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast())

        // A mail sent nine minutes ago is inside the ten-minute window, so the screen says it was
        // sent already and hides the send control.
        setLastMailSentTime(app, System.currentTimeMillis() - 9 * 60_000)
        val again = open()
        assertEquals(again.getString(R.string.you_have_sent_the_mail_already), again.findViewById<TextView>(R.id.itemDetailTitle).text.toString())
        assertEquals(View.GONE, again.findViewById<View>(R.id.itemSelect).visibility)
        // At eleven minutes the window has passed and the send control is shown again.
        setLastMailSentTime(app, System.currentTimeMillis() - 11 * 60_000)
        assertEquals(View.VISIBLE, open().findViewById<View>(R.id.itemSelect).visibility)
    }

    @Test
    fun loginMenuSharesOpensFaqThemeAndPatternLogin() {
        withPin()
        // Saves a pattern, so the pattern login below has one to pass on.
        app.savePattern("0125".toCharArray())
        val login = launch().get()
        // Opened from the launcher, the pattern item is hidden even though a pattern exists.
        assertFalse(login.binding.editItemToolbar.menu.findItem(R.id.menuPatternLock).isVisible)
        shadowOf(login).clickMenuItem(R.id.menuShare)
        val share = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // Sharing wraps a text intent in a chooser, with the share message as EXTRA_TEXT.
        assertEquals(login.getString(R.string.share_app_msg), share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        shadowOf(login).clickMenuItem(R.id.menuFAQ)
        Robolectric.buildActivity(InfoActivity::class.java, next(login, InfoActivity::class.java)).setup()
        shadowOf(login).clickMenuItem(R.id.menuTheme)
        val theme = next(login, ThemeSettingsActivity::class.java)
        // The pending theme flag must be set before the result arrives; it makes the login restart
        // itself with the fromThemeChanged extra.
        ThemeChangeState.setPending(true)
        shadowOf(login).receiveResult(theme, Activity.RESULT_OK, null)
        assertTrue(next(login, LoginActivity::class.java).hasExtra("fromThemeChanged"))
        assertTrue(login.isFinishing)

        // opened from the pattern screen, the menu leads back to the pattern login
        val fromPattern = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java).putExtra("fromPatternLock", true)).setup().get()
        settle()
        assertTrue(fromPattern.binding.editItemToolbar.menu.findItem(R.id.menuPatternLock).isVisible)
        shadowOf(fromPattern).clickMenuItem(R.id.menuPatternLock)
        val pattern = next(fromPattern, LoginPatternActivity::class.java)
        // The saved pattern's characters are passed on to the pattern login as EXTRA_PATTERN.
        assertArrayEquals("0125".toCharArray(), pattern.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN))
        assertTrue(fromPattern.isFinishing)
    }

    /** The front camera: Robolectric's camera, handing back a real JPEG frame. */
    @Implements(Camera::class)
    class JpegCamera : ShadowCamera() {
        /**
         * The Camera instance this shadow stands behind, passed back to the callback.
         */
        @RealObject private lateinit var camera: Camera

        /**
         * Calls only the JPEG callback, at once on the calling thread; the shutter and raw
         * callbacks are ignored.
         */
        @Implementation
        override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
            jpeg?.onPictureTaken(FRAME, camera)
        }

        companion object {
            /**
             * An 8×8 RGB image encoded once as JPEG by ImageIO; the test compares the saved photo
             * byte for byte with it.
             */
            val FRAME: ByteArray = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        }
    }

    @Test
    @Config(shadows = [JpegCamera::class])
    fun wrongPinPastTheIntruderThresholdLeavesAJpeg() {
        withPin()
        setIntruderNoOfTimes(app, 1) // a photo once more than two wrong PINs were entered
        // Camera permission, the camera feature and a front-facing camera at id 0 are all set up
        // so the lock can take a photo.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        // The folder where the intruder photos are expected.
        val intruder = File(FileUtils.getStoragePath(app), ".innovideolocker/intruder")
        val login = launch().get()
        // Two wrong PINs are not past the threshold, so no photo exists yet.
        repeat(2) { type(login, "1111") }
        idle(1500)
        assertNull(intruder.listFiles()?.firstOrNull())
        // The third wrong PIN passes it and the photo is written at once, since the camera shadow
        // answers synchronously.
        type(login, "1111")
        val photo = intruder.listFiles()!!.single()
        // Photo names are "intruder", digits and ".jpg".
        assertTrue(photo.name, photo.name.matches(Regex("intruder\\d+\\.jpg")))
        assertArrayEquals(JpegCamera.FRAME, photo.readBytes())
        // Each photo raises the count of new intruder photos, which the settings screen later
        // shows as a banner.
        assertEquals(1, getNewIntruderCount(app))
    }

    @Test
    fun fingerprintUnlocksLikeTheRightPin() {
        withPin()
        setFingerLock(app, true)
        // Biometrics report they can authenticate, so the login shows the prompt as it starts.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(android.hardware.biometrics.BiometricManager::class.java)).setCanAuthenticate(true)
        val login = launch().get() // the start shows the prompt
        // Succeeds the open prompt session; settle then lets the login act on it.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        settle()
        next(login, ImageListHiddenActivity::class.java)
        assertTrue(login.isFinishing)
    }

    @Test
    fun videoKeyRecordsIntoTheCameraAlbum() {
        withPin()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val login = launch().get()
        // The video key starts a capture for result instead of checking a PIN.
        type(login, "v")
        val capture = shadowOf(login).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.action)
        // The output URI's last segment is the file name used below.
        val name = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!
        // The target file is created before the capture starts.
        assertTrue(File(FileUtils.getStoragePath(app), ".innovideolocker/$name").exists())
        shadowOf(login).receiveResult(capture, Activity.RESULT_OK, Intent())
        // A successful result records the video in the "Camera" album, with fileId set to the name
        // and fileName set to the name plus ".mp4".
        assertTrue(LockerDatabase.getLockedFilesInFolder("Camera").any { it.fileId == name && it.fileName == "$name.mp4" })
        assertEquals(app.getString(R.string.video_saved), ShadowToast.getTextOfLatestToast())
    }

    /** Moves the lock's start in the limiter's file back by [ms], as if that much time had passed. */
    private fun age(activity: Activity, ms: Long) {
        // The limiter's file holds one serialized String containing a JSON object.
        val file = File(activity.filesDir, "PasswordAttempts")
        val state = JSONObject(ObjectInputStream(file.inputStream()).use { it.readObject() as String })
        // Moves lastUpdated back by ms; for example, a lock started at time T and aged by 15000
        // reads as started at T - 15000.
        state.put("lastUpdated", state.getLong("lastUpdated") - ms)
        ObjectOutputStream(file.outputStream()).use { it.writeObject(state.toString()) }
    }

    @Test
    fun attemptLimiterLevelsLockLongerAndSurviveRestarts() {
        // A bare Activity is enough here, used only as the context for filesDir.
        val activity = Robolectric.buildActivity(Activity::class.java).create().get()
        var limiter = AttemptLimiter()
        val texts = ArrayList<String>()
        // The levels are five failures for a 20 s lock, then three failures each for 40 s, 60 s,
        // 120 s and 120 s.
        for ((failures, lockMillis) in listOf(5 to 20_000L, 3 to 40_000L, 3 to 60_000L, 3 to 120_000L, 3 to 120_000L)) {
            repeat(failures) {
                limiter.incrementAttempts()
                // updateAttemptState returns true while attempts remain and false on the last
                // failure of a level; with 3 failures it is true, true, false.
                assertEquals(it < failures - 1, limiter.updateAttemptState())
            }
            limiter.save(activity)
            // each check reads the file again, as after a restart
            texts += AttemptLimiter().load(activity).getLockTimeText()
            // Aged 5 s short of the lock time, the lock still holds.
            age(activity, lockMillis - 5000)
            assertFalse(AttemptLimiter().load(activity).isAttemptAllowed())
            // Another 5 s reaches the lock time, which allows attempts again; the limiter carries
            // on from the file for the next level.
            age(activity, 5000)
            limiter = AttemptLimiter().load(activity)
            assertTrue(limiter.isAttemptAllowed())
        }
        // Times under a minute show as bare seconds, and longer ones as minutes and seconds with a
        // leading space.
        assertEquals(listOf("20", "40", " 1:00", " 2:00", " 2:00"), texts)
        // The total counts every failure across levels: 5 + 3 × 4 = 17.
        assertEquals(17, limiter.getTotalAttempts())
    }

    @Test
    fun tooShortPinsAreDroppedWhenCreatingAndChanging() {
        val login = launch().get()
        // A three-digit entry is dropped: the dots are cleared and the screen stays on the first
        // step.
        enter(login, "123")
        assertEquals(0, login.binding.passcodeDisplay.childCount)
        assertEquals(login.getString(R.string.select_password), title(login))
        enter(login, "1234")
        enter(login, "1234")
        assertEquals("1234", LockerDatabase.getPassword())

        // Built without an extra, the change screen still starts by asking for the old PIN.
        val change = Robolectric.buildActivity(PasswordChangeActivity::class.java).setup().get()
        submit(change, "1234")
        // A three-digit new PIN is refused and its dots are cleared.
        assertEquals(change.getString(R.string.your_new_passcode_does_not_meet_criteria), submit(change, "567"))
        assertEquals(0, change.binding.passcodeDisplay.childCount)
        assertEquals(change.getString(R.string.re_enter_passcode_description), submit(change, "5678"))
    }
}
