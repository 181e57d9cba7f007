package kk.imagelocker

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import kk.lock.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start as a user sees it, from the launcher activity with MyApplication; each screen
 * reached is left as a PNG under target/screens (README: how to start the app here).
 */
@RunWith(DeviceStartRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {

    @Test
    fun firstStartOpensPinPadWithCreatePrompt() {
        // FirstOpenScreen finishes in onCreate, so (as on a device) it is never started or shown
        val first = Robolectric.buildActivity(FirstOpenScreen::class.java).create().get()
        assertTrue(first.isFinishing)
        val next = shadowOf(first).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)

        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        settle()
        screenshot(login, "login-create-pin")
        val title = login.findViewById<TextView>(kk.lock.R.id.passcodeTitle)
        assertEquals(login.getString(kk.lock.R.string.select_password), title.text.toString())
        assertEquals(View.VISIBLE, login.findViewById<View>(kk.lock.R.id.loginUiDivision).visibility)
    }

    companion object {
        fun settle() {
            repeat(20) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
                Thread.sleep(10)
            }
        }

        fun screenshot(activity: Activity, name: String) {
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val dir = File("target/screens").apply { mkdirs() }
            File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            assertTrue(File(dir, "$name.png").length() > 0)
        }
    }
}
