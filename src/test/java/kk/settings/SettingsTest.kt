/*
 * Robolectric tests of the settings screen and the screens it opens: switches writing the
 * preferences that other code reads, the intruder-selfie permission flow, rows starting their
 * screens, theme choice, the intruder photo list, and ads and remove-ads. Before each test
 * oneVolume sets up storage, and open builds a screen from an explicit intent, runs setup and
 * drains the looper. Taps go through tap, which clicks and then drains, so each assertion sees the
 * state after the click's posted work. Tests share state through the app's preferences
 * (DialogUtil.getPreferences) and the app.locker.data helpers.
 */
package kk.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.StateListDrawable
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.locker.data.ThemeChangeState
import app.locker.data.getIntruderNoOfTimes
import app.locker.data.getNewIntruderCount
import app.locker.data.isFingerLock
import app.locker.data.isIntruderSelfie
import app.locker.data.isMakePatternVisible
import app.locker.data.isPatternLock
import app.locker.data.isTrashEnabled
import app.locker.data.readPattern
import app.locker.data.savePattern
import app.locker.data.setNewIntruderCount
import app.storage.FileUtils
import app.theme.ThemeHelper
import app.util.DialogUtil
import com.kk.android.lockpattern.CreatePatternActivity
import kk.imagelocker.DeviceStartRunner
import kk.imagelocker.ImageListHiddenActivity
import kk.imagelocker.RecoverOldFilesActivity
import kk.imagelocker.TrashRecoverTest.Companion.oneVolume
import kk.imagelocker.settleUntil
import kk.lock.PasswordChangeActivity
import kk.lock.PatternChangesActivity
import kk.lock.RecoveryEmailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** Issue 9: settings rows and switches, themes, intruder photos, ads and remove-ads on the stand-ins. */
@RunWith(DeviceStartRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsTest {
    /**
     * The application serves as the context for preferences, storage paths and intents.
     */
    private val ctx = RuntimeEnvironment.getApplication()

    @Before
    fun fresh() {
        oneVolume(ctx)
    }

    /**
     * setup runs create, start and resume, then idle lets posted start-up work finish.
     */
    private fun <T : Activity> open(cls: Class<T>): ActivityController<T> =
        Robolectric.buildActivity(cls, Intent(ctx, cls)).setup().also { idle() }

    private fun settings() = open(SettingActivity::class.java)

    /**
     * Six rounds of 50 ms of looper time with a 5 ms real sleep each, 300 ms of looper time in
     * all; the sleeps give background threads a chance to post back.
     */
    private fun idle() = repeat(6) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(5) }

    /**
     * Returns the receiver, so a tap can be chained onto a findViewById call.
     */
    private fun <T : View> T.tap(): T = apply { performClick(); idle() }

    @Test
    fun switchesWriteThePrefsTheirReadersRead() {
        ctx.savePattern("0124".toCharArray())
        val s = settings().get()
        fun switch(id: Int) = s.findViewById<SwitchCompat>(id)

        // trash on by default; off -> the album delete tasks (DeleteItemsTask/-Coroutine) remove files at once
        assertTrue(switch(R.id.fifth_switch).isChecked)
        switch(R.id.fifth_switch).tap()
        assertFalse(isTrashEnabled(ctx))
        switch(R.id.third_switch).tap()
        assertFalse(isMakePatternVisible(ctx))

        // with a pattern saved, the pattern switch only chooses the lock type
        switch(R.id.fourth_switch).tap()
        assertTrue(isPatternLock(ctx))
        switch(R.id.fourth_switch).tap()
        assertFalse(isPatternLock(ctx))

        // no biometrics here: refused with the message, once, and stays off
        val biometrics = Shadow.extract<ShadowBiometricManager>(ctx.getSystemService(BiometricManager::class.java))
        // With biometrics unavailable, the fingerprint switch must refuse.
        biometrics.setCanAuthenticate(false)
        switch(R.id.first_switch).tap()
        assertFalse(switch(R.id.first_switch).isChecked || isFingerLock(ctx))
        assertEquals(s.getString(R.string.fingerprint_not_supported), ShadowToast.getTextOfLatestToast())
        // Exactly one toast shows, so the refusal is not reported twice.
        assertEquals(1, ShadowToast.shownToastCount())
        biometrics.setCanAuthenticate(true)
        switch(R.id.first_switch).tap()
        assertTrue(switch(R.id.first_switch).isChecked && isFingerLock(ctx))

        // retry count: "N times" is stored as index N-1, which the lock screens read
        assertEquals("1 times", s.findViewById<TextView>(R.id.first_label).text)
        s.findViewById<View>(R.id.fifth_row).tap()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog offers seven counts; picking position 6 stores 6 and the label reads "7
        // times".
        assertEquals(7, dialog.listView.adapter.count)
        dialog.listView.performItemClick(null, 6, 6)
        assertEquals(6, getIntruderNoOfTimes(ctx))
        assertEquals("7 times", s.findViewById<TextView>(R.id.first_label).text)
        // Picking an item also closes the dialog.
        assertFalse(dialog.isShowing)
    }

    @Test
    fun intruderSelfieAsksForTheCameraWithOneDialog() {
        shadowOf(ctx.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        val s = settings().get()
        val selfie = s.findViewById<SwitchCompat>(R.id.second_switch)
        assertFalse(selfie.isChecked)

        // The first tap only shows the explanation dialog; the switch stays off until permission
        // is granted.
        selfie.tap()
        assertFalse(selfie.isChecked)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        // The dialog's value_view asks for the camera permission alone.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.value_view).tap()
        assertEquals(Manifest.permission.CAMERA, shadowOf(s).lastRequestedPermission.requestedPermissions.single())
        // denied: stays off with the code's message
        s.onRequestPermissionsResult(2909, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(isIntruderSelfie(ctx) || selfie.isChecked)
        assertEquals("Permission required to use camera", ShadowToast.getTextOfLatestToast())

        // granted: on, with no further dialog
        selfie.tap()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.value_view).tap()
        shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA)
        // The grant is set in the shadow first, so any later permission check agrees with the
        // result delivered here.
        s.onRequestPermissionsResult(2909, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertTrue(isIntruderSelfie(ctx) && selfie.isChecked)
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        // Turning the selfie off needs no dialog and clears the preference.
        selfie.tap()
        assertFalse(isIntruderSelfie(ctx))
    }

    @Test
    fun rowsOpenTheirScreensAndAChildsCloseClosesSettings() {
        val c = settings()
        val s = c.get()
        fun next(row: Int): Intent {
            s.findViewById<View>(row).tap()
            // a launched screen pauses settings without closing it
            c.pause().resume()
            assertFalse(s.isFinishing)
            return shadowOf(s).nextStartedActivity
        }
        val mail = next(R.id.sixth_row)
        assertEquals(RecoveryEmailActivity::class.java.name, mail.component?.className)
        // The mail screen is told it comes from settings, which makes it show the stored address
        // and go back on save.
        assertEquals("settings", mail.getStringExtra("coming_from"))
        assertEquals(RecoverOldFilesActivity::class.java.name, next(R.id.seventh_row).component?.className)
        assertEquals(ThemeSettingsActivity::class.java.name, next(R.id.eighth_row).component?.className)
        assertEquals(PasswordChangeActivity::class.java.name, next(R.id.fourth_row).component?.className)
        assertEquals(IntruderImagesActivity::class.java.name, next(R.id.first_row).component?.className)
        val pattern = next(R.id.third_row)
        // The pattern row opens the pattern change screen with the create action.
        assertEquals(PatternChangesActivity::class.java.name to CreatePatternActivity.ACTION_CREATE_PATTERN, pattern.component?.className to pattern.action)

        // no pattern yet: the pattern switch asks for one, then saves it and the lock type
        s.findViewById<View>(R.id.fourth_switch).tap()
        val create = shadowOf(s).nextStartedActivityForResult
        assertEquals(CreatePatternActivity.ACTION_CREATE_PATTERN, create.intent.action)
        // The returned pattern is saved, the lock type becomes pattern and a toast confirms it.
        shadowOf(s).receiveResult(create.intent, Activity.RESULT_OK, Intent().putExtra(CreatePatternActivity.EXTRA_PATTERN, "0124".toCharArray()))
        assertEquals("0124", String(ctx.readPattern()!!))
        assertTrue(isPatternLock(ctx))
        assertEquals(s.getString(R.string.pattern_saved), ShadowToast.getTextOfLatestToast())

        // the info row shows the intruder sheet until "got it"
        s.findViewById<View>(R.id.second_row).tap()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.got_it).tap()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // a child closing with 1234 (it was left) closes settings with 1234 too
        s.findViewById<View>(R.id.first_row).tap()
        shadowOf(s).receiveResult(shadowOf(s).nextStartedActivityForResult.intent, 1234, Intent())
        assertTrue(s.isFinishing)
        assertEquals(1234, shadowOf(s).resultCode)
    }

    @Test
    fun themeIsSavedHighlightedFlaggedAndColoursTheNextScreens() {
        val before = settings().get()
        // Before any choice the primary colour is the default purple.
        assertEquals(ctx.getColor(R.color.material_color_purple_500), ThemeHelper.resolvePrimaryColor(before))

        val c = open(ThemeSettingsActivity::class.java)
        val ids = listOf(R.id.first_iv, R.id.second_iv, R.id.third_iv, R.id.fourth_iv, R.id.fifth_iv,
            R.id.sixth_iv, R.id.seventh_iv, R.id.eighth_iv, R.id.ninth_iv, R.id.theme_default_iv)
        fun highlighted(a: Activity) = ids.filter { a.findViewById<ImageView>(it).drawable is StateListDrawable }.map(ids::indexOf)
        // At first only the first swatch (position 0) carries the highlight drawable.
        assertEquals(listOf(0), highlighted(c.get()))

        c.get().findViewById<View>(R.id.fifth_iv).tap()
        // Here the stored theme is one more than the swatch's position: the fifth swatch, at
        // position 4, stores 5.
        assertEquals(5, DialogUtil.getPreferences(ctx).getInt("current_theme", 0))
        // The pending flag tells the lock screen to restart with the new theme on its next result.
        assertTrue(ThemeChangeState.isPending())
        val themes = c.get()
        assertEquals(listOf(4), highlighted(themes))
        // The theme screen repaints itself at once, and settings opened afterwards take the same
        // blue.
        assertEquals(ctx.getColor(R.color.material_color_blue_500), ThemeHelper.resolvePrimaryColor(themes))

        val after = settings().get()
        assertEquals(ctx.getColor(R.color.material_color_blue_500), ThemeHelper.resolvePrimaryColor(after))
    }

    @Test
    fun intruderPhotosNewestFirstBannerOnceOpenAndDelete() {
        val dir = File(FileUtils.getStoragePath(ctx), ".innovideolocker/intruder").apply { mkdirs() }
        val day = 86_400_000L
        // Three small JPEGs, named 1 to 3, whose times are one day apart, so "3.jpg" is newest.
        val files = (1..3).map { i ->
            File(dir, "$i.jpg").apply {
                outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, it) }
                setLastModified(1_700_000_000_000L + i * day)
            }
        }
        // Two new photos give a banner saying 2.
        setNewIntruderCount(ctx, 2)
        val a = open(IntruderImagesActivity::class.java).get()
        val list = a.findViewById<RecyclerView>(R.id.recycler_view)
        val sdf = SimpleDateFormat("MMM dd yyyy, hh:mm:ss a", Locale.getDefault())
        fun labels() = (0 until list.adapter!!.itemCount).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.item_second_label).text.toString()
        }
        // The list shows the newest first, each labelled with its file time in this format.
        assertEquals(files.reversed().map { sdf.format(Date(it.lastModified())) }, labels())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.list_second_row).visibility)
        assertEquals(String.format(a.getString(R.string.new_intruder_selfies_captured), 2), a.findViewById<TextView>(R.id.title).text)
        // Opening the list resets the new-photo count to 0, so the banner shows only once.
        assertEquals(0, getNewIntruderCount(ctx))

        // full size, then back to the list
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imagechild1).tap()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.fullimage1).visibility)
        a.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.GONE, a.findViewById<View>(R.id.fullimage1).visibility)
        assertFalse(a.isFinishing)

        // the control showing the close icon deletes that photo
        val close = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.item_second_image)
        // Checked through the drawable's resource id, so the delete control is found by its icon.
        assertEquals(R.drawable.ic_close, shadowOf(close.drawable).createdFromResId)
        close.tap()
        // The reload runs in the background, so this waits until the list shrinks to two.
        settleUntil { list.adapter!!.itemCount == 2 }
        // Position 0 is the newest, so the delete removed "3.jpg" from disk.
        assertFalse(files[2].exists())

        // the banner shows once
        val again = open(IntruderImagesActivity::class.java).get()
        assertEquals(View.GONE, again.findViewById<View>(R.id.list_second_row).visibility)
        files.forEach { it.delete() }
        val empty = open(IntruderImagesActivity::class.java).get()
        // With no photos left, the empty-state image shows.
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.second_image).visibility)
    }

    @Test
    fun intruderPhotosDeletedQuicklyLeaveOneRowEach() {
        val dir = File(FileUtils.getStoragePath(ctx), ".innovideolocker/intruder").apply { mkdirs() }
        // 400 one-byte files, enough that two taps land before the first reload comes back.
        repeat(400) { File(dir, "$it.jpg").writeBytes(byteArrayOf(0)) }
        val list = open(IntruderImagesActivity::class.java).get().findViewById<RecyclerView>(R.id.recycler_view)
        // two deletes before the first reload is back: both reloads read the folder at once
        repeat(2) { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.item_second_image).performClick() }
        settleUntil { list.adapter!!.itemCount <= 398 }
        idle()
        // After both reloads settle the list holds exactly 398 rows: each photo once, with no row
        // added twice.
        assertEquals(398, list.adapter!!.itemCount)
    }

    @Test
    fun adsFailQuietlyAndRemoveAdsStaysUnpaid() {
        // the interstitial is due (count >= 5 loads it), but the stand-in load fails: no ad, no close
        DialogUtil.getPreferences(ctx).edit().putInt("fullad_count", 6).commit()
        val c = settings()
        // Opening settings raises the count by one, to 7.
        assertEquals(7, DialogUtil.getPreferences(ctx).getInt("fullad_count", 0))
        // so the first resume arms the close-on-leave: leaving settings closes it (back to the lock)
        c.pause()
        // The failed load still arms close-on-leave, so a pause finishes settings.
        assertTrue(c.get().isFinishing)

        // home drawer header -> remove ads: billing answers with no product, the flag stays unpaid
        val home = open(ImageListHiddenActivity::class.java).get()
        val header = home.findViewById<View>(R.id.txt_text)
        // The header's click listener is set after the screen's start-up work, so this waits for
        // it.
        settleUntil { header.hasOnClickListeners() }
        header.tap()
        // Billing finds no product, so a toast reports that payment is not set up.
        assertEquals(home.getString(R.string.payment_not_setup_yet), ShadowToast.getTextOfLatestToast())
        assertFalse(DialogUtil.hasSuccessFlag(home))
        // The data3 file holds the serialized String "failed", and the success flag stays off.
        assertEquals("failed", File(home.filesDir, "data3").let { java.io.ObjectInputStream(it.inputStream()).use { s -> s.readObject() } })
    }
}
