/*
 * Robolectric tests for the pattern lock on a fixed 360x640dp xhdpi screen, so PatternView gets a
 * real size to draw on. draw turns cell indices 0 to 8, read row by row on a 3x3 grid, into a
 * down, moves and an up at the cell centres. next takes the next started activity off the queue
 * and checks its class. startPatternLogin stores "0125" as a pattern lock and follows
 * FirstOpenScreen's intent into a set-up LoginPatternActivity. The tests cover creating and
 * changing a pattern from settings, converting an old lock-type preference, unlocking, the
 * all-files access prompt, the lock-out after five wrong patterns, stealth mode and the login
 * menu.
 */
package kk.lock

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.locker.data.getNewIntruderCount
import app.locker.data.isMakePatternVisible
import app.locker.data.isPatternLock
import app.locker.data.readPattern
import app.locker.data.ThemeChangeState
import app.locker.data.savePattern
import app.locker.data.setLockScreenType
import app.locker.data.setLockScreenTypeCorrected
import app.util.DialogUtil
import com.kk.android.lockpattern.CreatePatternActivity
import com.kk.android.lockpattern.LockPatternActivity
import com.kk.android.lockpattern.PatternView
import kk.imagelocker.AppStartTest.Companion.settle
import kk.imagelocker.DeviceStartRunner
import kk.imagelocker.FirstOpenScreen
import kk.imagelocker.ImageListHiddenActivity
import kk.imagelocker.InfoActivity
import kk.settings.SettingActivity
import kk.settings.ThemeSettingsActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Issue 4: the pattern lock, drawn by touch events on the real PatternView. */
@RunWith(DeviceStartRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class PatternLockTest {
    /**
     * A getter, so each use reads the current application rather than one held from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun draw(activity: Activity, vararg cells: Int) {
        val view = activity.findViewById<PatternView>(R.id.lockpatternView)
        // Touches only land on a view that is shown and laid out; a zero width would put every
        // cell at x = 0.
        assertTrue(view.isShown && view.width > 0)
        // The centre of cell c is at column c % 3 and row c / 3, plus half a cell. For example,
        // cell 5 on a 300-pixel-wide view gives x = 2.5 * 300 / 3 = 250, in row 1.
        fun touch(action: Int, cell: Int) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
            (cell % 3 + 0.5f) * view.width / 3, (cell / 3 + 0.5f) * view.height / 3, 0))
        touch(MotionEvent.ACTION_DOWN, cells[0])
        cells.drop(1).forEach { touch(MotionEvent.ACTION_MOVE, it) }
        // The up event at the last cell ends the gesture, and that is when the screen checks the
        // drawn pattern.
        touch(MotionEvent.ACTION_UP, cells.last())
    }

    private fun message(activity: Activity) = activity.findViewById<TextView>(R.id.lockpatternMessage).text.toString()

    /**
     * Reading nextStartedActivity takes that intent off the queue, so each call checks the next
     * start in order.
     */
    private fun next(activity: Activity, cls: Class<*>): Intent =
        shadowOf(activity).nextStartedActivity.also { assertEquals(cls.name, it.component?.className) }

    /** As after the first start with "0125" set as a pattern lock: the launcher's route. */
    private fun startPatternLogin(): ActivityController<LoginPatternActivity> {
        // The pattern, the lock type and the corrected flag are all set first, so FirstOpenScreen
        // treats this as an installation that already uses a pattern.
        app.savePattern("0125".toCharArray())
        app.setLockScreenType("pattern_lock")
        app.setLockScreenTypeCorrected(true)
        val first = Robolectric.buildActivity(FirstOpenScreen::class.java).create().get()
        // The route must carry the compare action, which sets LoginPatternActivity up to check a
        // pattern rather than create one.
        val intent = next(first, LoginPatternActivity::class.java)
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, intent.action)
        val controller = Robolectric.buildActivity(LoginPatternActivity::class.java, intent).setup()
        // Runs work queued during setup, so the pattern view is ready before draw.
        settle()
        return controller
    }

    @Test
    fun createAndChangePatternFromSettingsSavesItAndNextStartAsksForIt() {
        // With no lock chosen, the first start goes to the PIN screen.
        next(Robolectric.buildActivity(FirstOpenScreen::class.java).create().get(), LoginActivity::class.java)
        settle() // the first start has set the lock type
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settle()
        // Pattern switch with no pattern yet, then the "change pattern" row: both open the create screen
        settings.findViewById<View>(R.id.fourth_switch).performClick()
        next(settings, PatternChangesActivity::class.java)
        settings.findViewById<View>(R.id.third_row).performClick()
        val request = next(settings, PatternChangesActivity::class.java)
        assertEquals(CreatePatternActivity.ACTION_CREATE_PATTERN, request.action)

        val create = Robolectric.buildActivity(PatternChangesActivity::class.java, request).setup().get()
        settle()
        // Three cells are rejected as too short. Four cells are accepted and the screen asks for
        // confirmation; a different four then gives a mismatch.
        draw(create, 0, 1, 2)
        assertEquals(create.getString(R.string.lockpattern_too_short), message(create))
        draw(create, 0, 1, 2, 5)
        assertEquals(create.getString(R.string.lockpattern_confirm), message(create))
        draw(create, 0, 1, 2, 4)
        assertEquals(create.getString(R.string.lockpattern_mismatch), message(create))
        assertFalse(create.isFinishing)
        // After a mismatch the screen starts over, so "3458" is drawn once to choose it and once
        // to confirm it.
        draw(create, 3, 4, 5, 8)
        draw(create, 3, 4, 5, 8)
        assertTrue(create.isFinishing)
        val result = shadowOf(create)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The chosen pattern comes back as a char array in the result.
        assertArrayEquals("3458".toCharArray(), result.resultIntent.getCharArrayExtra(CreatePatternActivity.EXTRA_PATTERN))

        // Settings handles the result by saving the pattern and switching the lock type to
        // pattern.
        shadowOf(settings).receiveResult(request, result.resultCode, result.resultIntent)
        assertArrayEquals("3458".toCharArray(), app.readPattern())
        assertTrue(app.isPatternLock())
        settle()
        // The next start asks for the saved pattern
        val first = Robolectric.buildActivity(FirstOpenScreen::class.java).create().get()
        // The next start carries the saved pattern in the intent it sends to the pattern login.
        assertArrayEquals("3458".toCharArray(), next(first, LoginPatternActivity::class.java).getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN))
        // With a pattern saved, the switch only chooses the lock type
        settings.findViewById<View>(R.id.fourth_switch).performClick()
        assertFalse(app.isPatternLock())
        assertNull(shadowOf(settings).nextStartedActivity)
    }

    @Test
    fun firstStartAfterAnUpdateConvertsTheOldPatternLockTypeBeforeChoosingTheLogin() {
        app.savePattern("0125".toCharArray())
        // The old preference stores the pattern lock type as a string under "locktype". The first
        // start converts it before routing, so the pattern login opens and isPatternLock is true.
        DialogUtil.getPreferences(app).edit().putString("locktype", app.getString(R.string.string_locktype_pattern)).commit()
        next(Robolectric.buildActivity(FirstOpenScreen::class.java).create().get(), LoginPatternActivity::class.java)
        assertTrue(app.isPatternLock())
    }

    @Test
    fun rightPatternUnlocksToHomeAndWrongOneIsRefusedAndCounted() {
        ShadowEnvironment.addExternalDir("sdcard") // a device's shared storage; all-files access is held
        // The right and wrong patterns both use the same login screen, so the attempt counter
        // carries across them.
        val controller = startPatternLogin()
        val login = controller.get()
        draw(login, 0, 1, 2, 4)
        assertEquals(login.getString(R.string.lockpattern_wrong), message(login))
        assertFalse(login.isFinishing)
        assertNull(shadowOf(login).nextStartedActivity)
        // Pausing and then settling lets the screen save its attempt count, which a new
        // AttemptLimiter then loads from storage.
        controller.pause()
        settle()
        // One wrong pattern is counted as one attempt.
        assertEquals(1, AttemptLimiter().load(login).getNumberOfAttempts())
        controller.resume()

        draw(login, 0, 1, 2, 5)
        next(login, ImageListHiddenActivity::class.java)
        assertTrue(login.isFinishing)
        controller.pause()
        settle()
        // The right pattern resets the saved count to 0.
        assertEquals(0, AttemptLimiter().load(login).getNumberOfAttempts())
    }

    @Test
    fun withoutAllFilesAccessTheRightPatternAsksForItBeforeHome() {
        ShadowEnvironment.addExternalDir("sdcard")
        // All-files access not granted: the right pattern shows the prompt, whose button opens the system setting
        val ops = shadowOf(app.getSystemService(AppOpsManager::class.java))
        fun access(mode: Int) = ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, mode)
        // MODE_ERRORED refuses all-files access for this app's uid.
        access(AppOpsManager.MODE_ERRORED)
        val login = startPatternLogin().get()
        draw(login, 0, 1, 2, 5)
        assertFalse(login.isFinishing)
        // The prompt's close_button sends the system's all-files access settings request.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.close_button).performClick()
        val request = shadowOf(login).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.action)
        // A cancelled result while access is still refused shows the permission-denied toast and
        // keeps the login open.
        shadowOf(login).receiveResult(request, Activity.RESULT_CANCELED, null)
        assertEquals(login.getString(R.string.error_permission_denied), ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)

        draw(login, 0, 1, 2, 5)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.close_button).performClick()
        access(AppOpsManager.MODE_ALLOWED)
        // The result is still CANCELED, yet home opens, because the access mode was switched to
        // allowed before the result arrived.
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivity, Activity.RESULT_CANCELED, null)
        next(login, ImageListHiddenActivity::class.java)
        assertTrue(login.isFinishing)
    }

    @Test
    fun fiveWrongPatternsLockOutWithOneIntruderPhotoAndTheLockOutReturnsToPattern() {
        // The camera permission and camera feature let the screen take intruder photos.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        val login = startPatternLogin().get()
        // Four wrong patterns keep the screen open and produce one intruder photo, not one per
        // attempt.
        repeat(4) { draw(login, 8, 7, 6, 3) }
        assertFalse(login.isFinishing)
        assertEquals(1, getNewIntruderCount(app))
        // The fifth wrong pattern finishes the screen, opens the lock-out and saves level MEDIUM.
        draw(login, 8, 7, 6, 3)
        assertTrue(login.isFinishing)
        val lockout = next(login, PasswordAttemptActivity::class.java)
        assertEquals(AttemptLimiter.AttemptLevel.MEDIUM, AttemptLimiter().load(login).getLevel())

        // Still locked out: a new pattern screen goes straight back to the lock-out screen
        val again = Robolectric.buildActivity(LoginPatternActivity::class.java, login.intent).create().get()
        next(again, PasswordAttemptActivity::class.java)

        val attempt = Robolectric.buildActivity(PasswordAttemptActivity::class.java, lockout).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21)) // the 20 s lock-out runs out
        val back = next(attempt, LoginPatternActivity::class.java)
        // The way back carries fromLoginAttempt and the stored pattern.
        assertTrue(back.hasExtra("fromLoginAttempt"))
        assertArrayEquals("0125".toCharArray(), back.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN))
    }

    @Test
    fun patternVisibleSwitchReachesStealthMode() {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settle()
        // A fresh app shows the drawn path by default.
        assertTrue(app.isMakePatternVisible)
        // third_switch turns the visible pattern off.
        settings.findViewById<View>(R.id.third_switch).performClick()
        assertFalse(app.isMakePatternVisible)
        val login = startPatternLogin().get()
        // A new pattern login reads the setting and hides the path while drawing.
        assertFalse(login.findViewById<PatternView>(R.id.lockpatternView).pathVisible)
    }

    @Test
    fun menuSwitchesToPinLoginAndOffersShareFaqAndTheme() {
        val login = startPatternLogin().get()
        // Share goes through a chooser intent.
        shadowOf(login).clickMenuItem(R.id.action_share)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(login).nextStartedActivity.action)
        shadowOf(login).clickMenuItem(R.id.action_images)
        next(login, InfoActivity::class.java)
        // "Forgot pattern?" explains first, then opens the PIN login
        shadowOf(login).clickMenuItem(R.id.action_forgot_password)
        // "Forgot pattern?" starts nothing until its dialog is confirmed.
        assertNull(shadowOf(login).nextStartedActivity)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertTrue(next(login, LoginActivity::class.java).getBooleanExtra("fromPatternLock", false))
        assertTrue(login.isFinishing)

        val switch = startPatternLogin().get()
        // action_reset goes straight to the PIN login, with no dialog.
        shadowOf(switch).clickMenuItem(R.id.action_reset)
        assertTrue(next(switch, LoginActivity::class.java).getBooleanExtra("fromPatternLock", false))

        // A changed theme relaunches the pattern screen with the stored pattern
        val themed = startPatternLogin().get()
        shadowOf(themed).clickMenuItem(R.id.action_theme)
        val request = next(themed, ThemeSettingsActivity::class.java)
        // The pending flag is set as the theme screen would set it. The OK result then relaunches
        // the pattern screen with the stored pattern and clears the flag.
        ThemeChangeState.setPending(true)
        shadowOf(themed).receiveResult(request, Activity.RESULT_OK, null)
        val relaunch = next(themed, LoginPatternActivity::class.java)
        assertTrue(relaunch.hasExtra("fromThemeChanged") && !ThemeChangeState.isPending())
        assertArrayEquals("0125".toCharArray(), relaunch.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN))
    }
}
