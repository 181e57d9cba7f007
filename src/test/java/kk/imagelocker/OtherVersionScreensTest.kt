/*
 * Robolectric tests that start screens directly from explicit intents, then check the view each
 * one shows and the screen it opens next. The start helper reads the activity class from the
 * intent's component, so each intent must name its target class. The first test runs several cases
 * in order against one application and its files directory: a lock-out record on disk, a table of
 * screens, the secret door decoy, the splash, and a video shared in from outside. The second test
 * taps the numeric keypad to create, check and change the PIN, and reads each result back through
 * LockerDatabase.
 */
package kk.imagelocker

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.locker.data.LockerDatabase
import com.kk.android.lockpattern.CreatePatternActivity
import com.kk.android.lockpattern.LockPatternActivity
import kk.settings.SecretDoorFullViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.io.ObjectOutputStream
import java.time.Duration

/** Issue 10: the screens of the other version start from an explicit intent and show their layout. */
@RunWith(DeviceStartRunner::class)
class OtherVersionScreensTest {
    /**
     * The application every intent is built against; its filesDir holds the attempts file that the
     * lock-out screen reads.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The !! throws if the intent has no component, so only intents built with a class can be
     * passed in. setup() runs create, start, resume and visible, so the layout is attached before
     * any findViewById.
     */
    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun eachScreenStartsAndShowsItsLayout() {
        // a lock-out just started by the fifth wrong PIN, as AttemptLimiter saves it
        val attempts = File(app.filesDir, "PasswordAttempts")
        // The JSON is stored as one serialized String object, not as plain text.
        ObjectOutputStream(attempts.outputStream()).use {
            // lastUpdated is the current time, so the 20-second wait starts counting when the
            // screen opens.
            it.writeObject("""{"noOfAttemps":0,"level":"MEDIUM","previous_level":"NORMAL","lastUpdated":${System.currentTimeMillis()},"totalNoOfAttempts":5}""")
        }
        val lockedOut = start(Intent(app, PasswordAttemptActivity::class.java))
        // Only the start of the message is compared, so text that follows the wait is free to
        // change.
        assertTrue(lockedOut.findViewById<TextView>(R.id.text_msg).text.startsWith("That's 5 incorrect entries in a row.\nPlease wait 20 seconds"))
        // a copy closed before the end, as on rotation, opens no second login
        Robolectric.buildActivity(PasswordAttemptActivity::class.java).setup().destroy()
        // Moves the main looper's clock past the 20-second wait so the delayed route runs, with
        // one second to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        // The first read takes the LoginActivity start off the queue.
        assertEquals(LoginActivity::class.java.name, shadowOf(lockedOut).nextStartedActivity.component?.className)
        // A second read returns null, so no second start was recorded.
        assertNull(shadowOf(lockedOut).nextStartedActivity)
        // Deletes the lock-out record so it does not carry over into the screens started below.
        attempts.delete()

        // screen -> a view of its layout and the text it shows there (null: only present)
        val screens = listOf(
            Triple(Intent(app, LoginActivity::class.java), R.id.txtDisplay, app.getString(R.string.create_password_4_8)),
            Triple(Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, app, LoginPatternActivity::class.java)
                .putExtra(LockPatternActivity.EXTRA_PATTERN, "0124".toCharArray()), R.id.lockpatternView, null),
            Triple(Intent(app, PasswordChangeActivity::class.java), R.id.txtDisplay, app.getString(R.string.enter_old_password)),
            Triple(Intent(app, PasswordRecoverySendActivity::class.java).putExtra("password", "1234"), R.id.text_msg,
                app.getString(R.string.forgot_password_string)),
            Triple(Intent(CreatePatternActivity.ACTION_CREATE_PATTERN, null, app, PatternChangesActivity::class.java), R.id.parent_relative, null),
            Triple(Intent(app, RecoveryEmailActivity::class.java), R.id.email_edittext, null),
        )
        // Each entry gets a fresh activity. Its view must be in the layout, and when text is given
        // the view is cast to TextView and must show exactly that string.
        for ((intent, id, text) in screens) {
            val view = start(intent).findViewById<View>(id)
            // The class name is the failure message, so a missing view names its screen.
            assertNotNull(intent.component!!.className, view)
            if (text != null) assertEquals(text, (view as TextView).text.toString())
        }

        // the secret door's decoy shows its fragment's text in the content frame
        val doorIntent = Intent(app, SecretDoorFullViewActivity::class.java).putExtra("title", app.getString(R.string.empty_gallery_screen))
            .putExtra("type", SecretDoorFullViewActivity.ScreenType.EMPTY_GALLERY_SCREEN)
        // The decoy's text is read from the first child of content_frame; the cast fails if that
        // child is not a TextView.
        val door = start(doorIntent).findViewById<ViewGroup>(R.id.content_frame).getChildAt(0) as TextView
        assertEquals(app.getString(R.string.empty_gallery_screen), door.text.toString())

        // the splash shows its logo and routes (no pattern lock set) to the PIN screen, then closes
        val splash = Robolectric.buildActivity(SplashScreen::class.java, Intent(app, SplashScreen::class.java)).create().get()
        // Only create() runs, yet the splash is already finishing and has queued LoginActivity,
        // because this fresh app has no pattern lock set.
        assertTrue(splash.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) is FrameLayout)
        assertTrue(splash.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)

        // a video shared from another app: the screen asks to lock it, then lists it under "From gallery"
        val video = File(freshStorage(app), "clip.mp4").apply { writeText("v") }
        // EXTRA_STREAM holds a file: Uri under freshly prepared storage; the dialog then formats a
        // count of 1 into its message.
        val share = Intent(Intent.ACTION_SEND, null, app, LockFromGallaryActivity::class.java).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video))
        val gallery = start(share)
        assertTrue(gallery.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) is FrameLayout)
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(String.format(app.getString(R.string.you_are_selected_file_do_you_want_to_lock), 1), shadowOf(ask).message.toString())
        // Confirming locks the file in background work, so the test waits until the screen
        // finishes before reading the table.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settleUntil { gallery.isFinishing }
        // The locked row keeps the shared file's name under "From gallery", and the original file
        // is gone afterward.
        assertEquals(listOf("clip.mp4"), LockerDatabase.getLockedFilesInFolder("From gallery").map { it.fileName })
        assertFalse(video.exists())
    }

    @Test
    fun olderPinScreensCreateUnlockAndChangeThePinInTheLoginTable() {
        // Each digit key is found by its tag, which equals the digit except for 0, whose tag is
        // 11; for example "2460" clicks tags 2, 4, 6 and 11.
        fun keys(a: Activity, pin: String) = pin.forEach { c ->
            a.findViewById<ViewGroup>(R.id.keyContainer).findViewWithTag<View>(if (c == '0') 11 else c - '0').performClick()
        }
        fun next(a: Activity) = a.findViewById<View>(R.id.bottom_next_button).performClick()
        val create = start(Intent(app, LoginActivity::class.java))
        // The PIN is entered and confirmed, with Next pressed after each entry; getPassword then
        // returns the saved PIN.
        keys(create, "2460"); next(create); keys(create, "2460"); next(create)
        assertEquals("2460", LockerDatabase.getPassword())

        // with a PIN the Next button is gone; the twelve keys and the dots stay below the toolbar
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // This second LoginActivity finds the saved PIN, so it opens to check the PIN rather than
        // create one.
        val login = start(Intent(app, LoginActivity::class.java))
        // The condition is already true, so this gives pending work a single pass before positions
        // are measured.
        settleUntil { true }
        val bar = login.findViewById<View>(R.id.my_awesome_toolbar).bottom
        val pad = login.findViewById<ViewGroup>(R.id.keyContainer)
        // getLocationInWindow fills x and y; [1] is the dots' y position, compared with the
        // toolbar's bottom edge.
        val dots = IntArray(2).also { login.findViewById<View>(R.id.passcode_display).getLocationInWindow(it) }[1]
        assertTrue(pad.childCount == 12 && pad.top >= bar && dots >= bar)
        keys(login, "2460")
        // The right PIN is accepted without pressing Next, and in this fresh state it opens
        // RecoveryEmailActivity.
        assertEquals(RecoveryEmailActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)

        val change = start(Intent(app, PasswordChangeActivity::class.java))
        // The change flow takes the old PIN, then the new one, then the new one again, each
        // followed by Next.
        keys(change, "2460"); next(change); keys(change, "1357"); next(change); keys(change, "1357"); next(change)
        assertTrue(change.isFinishing)
        assertEquals("1357", LockerDatabase.getPassword())
    }
}
