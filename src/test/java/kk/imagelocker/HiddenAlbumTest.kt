/*
 * Drives the single-album screen ImageChildListHiddenActivity under DeviceStartRunner. Each test
 * starts from a fresh vault directory holding three locked rows: "a" and "b" in "Trip" and "c" in
 * "Other", each backed by a one-byte file named by its id. Tests open "Trip" through open() and
 * act through menu items, tile clicks and dialog buttons. They then poll with settleUntil, because
 * the activity finishes its work on the main looper or an IO dispatcher after the call returns.
 * Assertions read the activity's lists, LockerDatabase rows, files on disk and Robolectric's
 * recorded toasts, dialogs and started intents. freshStorage and settleUntil are internal so
 * HomeTest shares them.
 */
package kk.imagelocker

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.view.children
import app.locker.data.ImageBean
import app.locker.data.LockerDatabase
import app.locker.data.readCoverData
import app.locker.data.setTrashEnabled
import app.util.shareFiles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Issue 6: one hidden album (ImageChildListHiddenActivity) as the home opens it. */
@RunWith(DeviceStartRunner::class)
class HiddenAlbumTest {
    /**
     * JUnit builds a new instance for each test method, so this reads the application Robolectric
     * created for the current test, not one left from an earlier test.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the hidden ".innovideolocker" directory under the fresh storage root; unlock and
     * share paths are derived from it and from its parent.
     */
    private lateinit var vault: File

    /**
     * Runs before each test so every test sees the same three rows. Writing the id as the body
     * gives each file exactly one byte, which the list-mode test reads back as "1 B" and the
     * unlock and share tests compare with readText.
     */
    @Before
    fun fresh() {
        vault = File(freshStorage(app), ".innovideolocker").apply { mkdirs() }
        for ((id, album) in listOf("a" to "Trip", "b" to "Trip", "c" to "Other")) {
            File(vault, id).writeText(id)
            LockerDatabase.insertLockedFile(ImageBean(fileId = id, fileName = "$id.mp4", folderName = album))
        }
    }

    @Test
    fun listsAlbumAndSelectsByTapSelectAllAndBack() {
        val a = open()
        // Only the "Trip" rows are loaded, because "c" belongs to "Other". The names are sorted
        // because the load order is not part of what is checked.
        assertEquals(listOf("a.mp4", "b.mp4"), a.imageList.map { it.fileName }.sorted())
        tile(a, 0).performClick()
        // While a selection exists, the count goes into titleView and the toolbar's own title
        // stays empty.
        assertEquals("1 selected", a.binding.titleView.text.toString())
        assertTrue(a.binding.toolbar.title.isNullOrEmpty())
        assertEquals(View.VISIBLE, tile(a, 0).findViewById<View>(R.id.image_four).visibility)
        // Select all works as a toggle: the first tap selects both items and the second clears the
        // selection, leaving no item with isLocked set.
        menu(a, R.id.menu_select_all)
        assertEquals(2, a.selectedList.size)
        menu(a, R.id.menu_select_all)
        assertTrue(a.selectedList.isEmpty() && a.imageList.none { it.isLocked })
        // list mode shows names; Back first leaves the selection, then the screen
        menu(a, R.id.menu_view_toggle)
        // Waits until the adapter has rebuilt its holders as TextChildHolder; before that, tile()
        // could return a grid tile that has no caption_view.
        settleUntil { list(a).findViewHolderForAdapterPosition(0) is TextChildHolder }
        assertTrue(tile(a, 1).findViewById<TextView>(R.id.caption_view).text.endsWith(".mp4"))
        settleUntil { tile(a, 1).findViewById<TextView>(R.id.text_view).text.toString() == "1 B" } // the vault file's size
        tile(a, 1).performClick()
        // The first Back only clears the selection and puts the album name back in the title, so
        // the activity must still be running; the second Back finishes it.
        a.onBackPressedDispatcher.onBackPressed()
        settleUntil { a.selectedList.isEmpty() && a.binding.titleView.text.toString() == "Trip" }
        assertFalse(a.isFinishing)
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun unlockMovesSelectedOutOfTheVault() {
        val a = open()
        // With "b" gone, only "a" can move, so afterwards the list holds one item and "b" keeps
        // its database row.
        File(vault, "b").delete() // a move that fails keeps its row
        menu(a, R.id.menu_select_all)
        menu(a, R.id.menu_unlock)
        // The confirmation still counts both selected items, because the failure happens only
        // during the move.
        confirm("Unlock 2 item(s)?")
        // Unlocking runs on the IO dispatcher behind a progress dialog, so the wait is longer; the
        // success toast appears even though one of the two moves failed.
        settleUntil(8_000) { ShadowToast.getTextOfLatestToast() == a.getString(R.string.successfully_unlocked) }
        settleUntil { a.imageList.size == 1 && a.selectedList.isEmpty() }
        assertEquals(listOf("b"), LockerDatabase.getLockedFilesInFolder("Trip").map { it.fileId })
        assertFalse(File(vault, "a").exists())
        // The target is "VideoLocker_UnLocked_Pic/<album>/<fileName>" beside the vault, named by
        // the row's fileName rather than its id.
        val unlocked = File(vault.parentFile, "VideoLocker_UnLocked_Pic/Trip/a.mp4")
        assertEquals("a", unlocked.readText())
        // Exactly one path reaches the media scanner, the file that actually moved.
        assertEquals(setOf(unlocked.path), ShadowMediaScannerConnection.getSavedPaths())
    }

    @Test
    fun deleteGoesToTrashWhenOnElseRemovesTheFile() {
        val a = open()
        select(a, "a")
        menu(a, R.id.menu_delete)
        confirm("Delete 1 item(s)?")
        settleUntil(8_000) { a.imageList.size == 1 && ShadowToast.getTextOfLatestToast() == a.getString(R.string.successfully_deleted) }
        assertEquals(listOf("a" to "Trip"), LockerDatabase.getTrashFiles().map { it.fileId to it.folderName })
        assertTrue(File(vault, "a").exists())

        app.setTrashEnabled(false)
        select(a, "b")
        menu(a, R.id.menu_delete)
        confirm("Delete 1 item(s)?")
        settleUntil(8_000) { a.imageList.isEmpty() }
        assertEquals(listOf("a"), LockerDatabase.getTrashFiles().map { it.fileId })
        assertFalse(File(vault, "b").exists())
        assertEquals(emptyList<ImageBean>(), LockerDatabase.getLockedFilesInFolder("Trip"))
    }

    @Test
    fun moveChangesOnlyTheAlbum() {
        val a = open()
        select(a, "b")
        menu(a, R.id.menu_move)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The move dialog omits the current album, so with "Trip" and "Other" passed in, position
        // 0 is "Other".
        assertEquals(1, dialog.listView.adapter.count) // the other albums only
        dialog.listView.performItemClick(null, 0, 0)
        settleUntil { a.imageList.size == 1 }
        val moved = LockerDatabase.getLockedFilesInFolder("Other").first { it.fileId == "b" }
        assertEquals("b.mp4", moved.fileName)
        // A move changes only the row's folderName; the vault file stays where it is.
        assertTrue(File(vault, "b").exists())
    }

    @Test
    fun shareCopiesSelectedToShareFolderAndSendsProviderUris() {
        val a = open()
        menu(a, R.id.menu_select_all)
        menu(a, R.id.menu_share)
        // Copying to the share folder runs off the main thread, so the test waits until an
        // activity has been started.
        settleUntil { shadowOf(a).peekNextStartedActivity() != null }
        // The send intent is read from EXTRA_INTENT of the started intent.
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        val uris = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.map { it.toString() }.sorted()
        // The "external" segment maps the storage root set by freshStorage; the test expects
        // authority kk.imagelocker and names taken from fileName.
        assertEquals(listOf("a", "b").map { "content://kk.imagelocker/external/.innovideolocker/share/$it.mp4" }, uris)
        assertEquals("a", File(vault, "share/a.mp4").readText())
        // Sharing copies files into "share": the vault originals stay in place, and the selection
        // is cleared afterwards without closing the screen.
        assertTrue(File(vault, "a").exists())
        settleUntil { a.selectedList.isEmpty() }
        assertFalse(a.isFinishing)
        // a share by file names sends a provider URI too
        a.shareFiles(fileNames = listOf(File(vault, "share/a.mp4").path))
        val byName = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content://kk.imagelocker/external/.innovideolocker/share/a.mp4", byName.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
    }

    @Test
    fun setCoverCoverLockAndRename() {
        val a = open()
        select(a, "b")
        menu(a, R.id.menu_set_cover)
        settleUntil { a.selectedList.isEmpty() }
        // After set cover, the album's entry is a flag "1" followed by the cover's file id.
        assertEquals(arrayListOf("1", "b"), a.readCoverData()["Trip"])
        menu(a, R.id.menu_folder_lock)
        settleUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.lock_updated) }
        // Cover lock flips only the flag, to "0", and keeps the cover id.
        assertEquals(arrayListOf("0", "b"), a.readCoverData()["Trip"])

        // A name that is already an album is refused with a toast, and nothing changes.
        rename(a, "Other")
        assertEquals(a.getString(R.string.folder_already_exists), ShadowToast.getTextOfLatestToast())
        rename(a, "Holiday")
        settleUntil { a.binding.titleView.text.toString() == "Holiday" }
        assertEquals(listOf("a", "b"), LockerDatabase.getLockedFilesInFolder("Holiday").map { it.fileId }.sorted())
        // Renaming moves both rows and re-keys the cover entry, so no "Trip" key remains.
        assertEquals(mapOf("Holiday" to arrayListOf("0", "b")), a.readCoverData())
    }

    @Test
    fun capturedVideoIsAddedAfterCameraPermission() {
        val a = open()
        menu(a, R.id.menu_capture_video)
        // Robolectric only records the permission request, so the test grants the permission and
        // delivers the result itself.
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        a.onRequestPermissionsResult(2909, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val capture = shadowOf(a).nextStartedActivity
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.action)
        val out = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val name = out.lastPathSegment!!
        // The output URI's last segment is the new file id, and the file already exists in the
        // vault before the camera returns.
        assertTrue(File(vault, name).exists())
        // RESULT_OK adds a row to the open album, with fileName equal to the id plus ".mp4".
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null)
        settleUntil { a.imageList.size == 3 }
        assertTrue(LockerDatabase.getLockedFilesInFolder("Trip").any { it.fileId == name && it.fileName == "$name.mp4" })
    }

    /**
     * Passes the same extras the home screen sends. setup() runs create, start and resume. The
     * wait covers both the asynchronous load (two items) and the binding of position 1, which
     * tile() needs.
     */
    private fun open(): ImageChildListHiddenActivity {
        val intent = Intent(app, ImageChildListHiddenActivity::class.java)
            .putExtra("foldername", "Trip")
            .putStringArrayListExtra("allfolders", arrayListOf("Trip", "Other"))
        val a = Robolectric.buildActivity(ImageChildListHiddenActivity::class.java, intent).setup().get()
        settleUntil { a.imageList.size == 2 && list(a).findViewHolderForAdapterPosition(1) != null }
        return a
    }

    /**
     * Relies on adapter positions following imageList order; clicking a tile toggles its
     * selection.
     */
    private fun select(a: ImageChildListHiddenActivity, id: String) = tile(a, a.imageList.indexOfFirst { it.fileId == id }).performClick()

    private fun rename(a: ImageChildListHiddenActivity, name: String) {
        // Enters the new name in the dialog's first EditText and presses the positive button;
        // settleUntil { true } runs a single 50 ms looper pass.
        menu(a, R.id.menu_rename_folder)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        editText(dialog.window!!.decorView)!!.setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settleUntil { true }
    }

    /**
     * Searches depth first and returns the first EditText found, or null if there is none.
     */
    private fun editText(v: View): EditText? =
        v as? EditText ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull { editText(it) }

    /**
     * clickMenuItem calls the activity's menu handler; the single looper pass then runs whatever
     * the handler posted.
     */
    private fun menu(a: Activity, id: Int) {
        shadowOf(a).clickMenuItem(id)
        settleUntil { true }
    }

    private fun list(a: ImageChildListHiddenActivity) = a.binding.recyclerView

    /**
     * RecyclerView binds holders lazily during layout, so this waits until position pos has one.
     */
    private fun tile(a: ImageChildListHiddenActivity, pos: Int): View {
        settleUntil { list(a).findViewHolderForAdapterPosition(pos) != null }
        return list(a).findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Waits for a showing AlertDialog, checks that its message matches exactly, then presses the
     * positive button.
     */
    private fun confirm(message: String) {
        // some confirms come after a step on the IO dispatcher
        settleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(message, dialog.findViewById<TextView>(android.R.id.message)?.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }
}

/**
 * The external storage root is the primary root the app derives from its files dir (Robolectric
 * puts the two in different temp dirs; FileProvider's external-path reads this one). Animations
 * are off, as a device's developer option allows: under Robolectric the Lottie drawable of
 * ProgressDialog is never made visible again, so its end (and the success callback) only comes
 * at once with animations off.
 */
internal fun freshStorage(app: Application): File {
    // The root is the part of the app's external files path before "/Android/data", so the storage
    // root and the app's own path computation agree.
    val root = File(app.getExternalFilesDir("external")!!.path.substringBefore("/Android/data"))
    // This also points Environment at that root; clearing FileProvider's cached path strategies
    // afterwards stops a root from an earlier test from being reused.
    ShadowEnvironment.setExternalStorageDirectory(root.toPath())
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    return root
}

/** Runs the main looper (and lets the IO dispatcher's real-time delays pass) until [cond] holds. */
internal fun settleUntil(ms: Long = 6_000, cond: () -> Boolean) {
    // The deadline is measured in wall-clock time, because IO dispatcher work runs on real
    // threads.
    val end = System.currentTimeMillis() + ms
    do {
        // Each round advances the paused main looper's clock by 50 ms and runs every task that
        // falls due; a condition that is already true returns after a single pass.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        if (cond()) return
        // The short real sleep lets background threads make progress. Because each round sleeps at
        // least 5 ms, the default 6_000 ms allows at most about 1,200 rounds.
        Thread.sleep(5)
    } while (System.currentTimeMillis() < end)
    // One last check after the deadline, so a condition that became true during the final sleep
    // still passes; otherwise the test fails with "timed out".
    assertTrue("timed out", cond())
}
