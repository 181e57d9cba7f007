/*
 * Drives the home screen ImageListHiddenActivity, which shows the hidden albums as tiles, using
 * the same three-row vault as the album tests. open() builds a new activity through an
 * ActivityController kept in home, so a test can pause, stop and restart it, and a second open()
 * stands for a new app start. Helpers reach album tiles through the RecyclerView, the per-album
 * popup through the window manager's root views, and dialogs through ShadowDialog. Each helper
 * ends with settleUntil so that queued main-thread and IO work has run. Assertions read the
 * toolbar total, tile texts, LockerDatabase rows, cover data, preferences and the intents the
 * activity starts.
 */
package kk.imagelocker

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.core.view.children
import androidx.drawerlayout.widget.DrawerLayout
import app.dialog.AdDialog
import app.locker.data.ImageBean
import app.locker.data.LockerDatabase
import app.locker.data.isRated
import app.locker.data.rateCount
import app.locker.data.readCoverData
import app.locker.data.saveCoverData
import app.locker.data.setNewIntruderCount
import app.locker.data.setTrashEnabled
import app.locker.data.sortOrder
import app.util.readSavedData
import com.google.android.material.navigation.NavigationView
import kk.settings.IntruderImagesActivity
import kk.settings.SettingActivity
import kk.settings.ThemeSettingsActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Issue 5: the home (hidden albums) with its drawer, as the lock screens open it. */
@RunWith(DeviceStartRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var vault: File
    /**
     * Each open() reassigns this, so after a second open it controls only the newest activity.
     */
    private lateinit var home: ActivityController<ImageListHiddenActivity>

    /**
     * Runs before each test, giving it the same three one-byte files and rows, two in "Trip" and
     * one in "Other".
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
    fun listsAlbumsWithCountsInGridOrListSortedBySavedOrder() {
        var a = open()
        // The toolbar total counts rows across all albums: 2 in "Trip" plus 1 in "Other" gives 3.
        assertEquals("Videos - 3", a.mainBinding.toolbarNext.text.toString())
        assertTrue(a.mainBinding.toolbar.title.isNullOrEmpty())
        // card_subtitle holds the album name and card_title its item count; the default order is
        // by name, so "Other" comes before "Trip".
        assertEquals(listOf("Other 1", "Trip 2"), tiles(a).map { it.text(R.id.card_subtitle) + " " + it.text(R.id.card_title) })
        menu(a, R.id.menu_display_options)
        val order = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        order.listView.performItemClick(null, 1, 1) // most items first
        // button1 is the positive button, which applies the chosen order and saves sortOrder 1.
        button(order, android.R.id.button1)
        settleUntil { tiles(a).first().text(R.id.card_subtitle) == "Trip" }
        assertEquals(1, app.sortOrder)
        menu(a, R.id.menu_switch_view)
        // Only list-mode rows contain itemImageDate, so its presence shows the switch has been
        // applied.
        settleUntil { tiles(a).first().findViewById<View>(R.id.itemImageDate) != null }
        // a new start keeps both the list view and the order
        a = open()
        // List rows show "name (count)", and the saved "most items first" order still puts "Trip"
        // with 2 items first.
        assertEquals(listOf("Trip (2)", "Other (1)"), tiles(a).map { it.text(R.id.itemImageDate) })
    }

    @Test
    fun anOldRowWithAFilePathAsAlbumGoesToThatFilesFolder() {
        // The row's folderName is a full file path, and the home groups it under the path's parent
        // directory name, "Camera", which then sorts among the other albums.
        LockerDatabase.insertLockedFile(ImageBean(fileId = "d", fileName = "d.mp4", folderName = "/storage/emulated/0/DCIM/Camera/d.mp4"))
        val a = open()
        assertEquals(listOf("Camera", "Other", "Trip"), tiles(a).map { it.text(R.id.card_subtitle) })
    }

    @Test
    fun createRefusesDuplicateNameAndRenameTakesTheCoverAlong() {
        val a = open()
        a.saveCoverData(hashMapOf("Trip" to arrayListOf("1", "b"))) // as the album's "set cover" leaves it
        menu(a, R.id.menu_create_folder)
        // "Trip" already exists, so creation is refused with a toast and no tile is added.
        type("Trip")
        assertEquals(a.getString(R.string.folder_already_exists), ShadowToast.getTextOfLatestToast())
        menu(a, R.id.menu_create_folder)
        type("New")
        settleUntil { tiles(a).map { it.text(R.id.card_subtitle) } == listOf("New", "Other", "Trip") }
        // A new album starts with no rows, so its tile shows a count of "0".
        assertEquals("0", tile(a, "New").text(R.id.card_title))
        // an empty album offers only rename and delete
        assertEquals(listOf(false, false, true, true), popup(a, "New").map { it.isEnabled })

        popup(a, "Trip", R.id.menu_rename_folder)
        type("Other")
        assertEquals(a.getString(R.string.folder_already_exists), ShadowToast.getTextOfLatestToast())
        popup(a, "Trip", R.id.menu_rename_folder)
        type("Holiday")
        settleUntil { tiles(a).map { it.text(R.id.card_subtitle) } == listOf("Holiday", "New", "Other") }
        assertEquals(listOf("a", "b"), LockerDatabase.getLockedFilesInFolder("Holiday").map { it.fileId }.sorted())
        // The cover entry moves to the new name with its value unchanged, and "New" has no entry.
        assertEquals(mapOf("Holiday" to arrayListOf("1", "b")), a.readCoverData())
    }

    @Test
    fun deleteConfirmsThenMovesToTrashOrWithTrashOffRemovesTheFiles() {
        val a = open()
        popup(a, "Trip", R.id.menu_delete_folder)
        // The expected message is the confirm_delete string formatted with the album name.
        confirm(a.getString(R.string.confirm_delete, "Trip"))
        settleUntil { tiles(a).size == 1 && a.folderNames == listOf("Other") }
        assertEquals(a.getString(R.string.successfully_deleted), ShadowToast.getTextOfLatestToast())
        // With trash on, both rows go to the trash and the vault files stay.
        assertEquals(listOf("a", "b"), LockerDatabase.getTrashFiles().map { it.fileId }.sorted())
        assertTrue(File(vault, "a").exists())

        // With trash off, deleting "Other" removes "c" from disk. The home then shows its empty
        // view, the total drops to 0, and the trash still holds only the earlier two rows.
        app.setTrashEnabled(false)
        popup(a, "Other", R.id.menu_delete_folder)
        confirm(a.getString(R.string.confirm_delete, "Other"))
        settleUntil { a.mainBinding.image.visibility == View.VISIBLE } // the empty view
        assertEquals(View.GONE, a.mainBinding.recyclerView.visibility)
        assertEquals("Videos - 0", a.mainBinding.toolbarNext.text.toString())
        assertFalse(File(vault, "c").exists())
        assertEquals(2, LockerDatabase.getTrashFiles().size)
    }

    @Test
    fun unlockConfirmsThenMovesTheFilesToTheUnlockFolder() {
        val a = open()
        popup(a, "Trip", R.id.menu_unlock_folder)
        confirm(a.getString(R.string.are_you_sure_you_want_to_unLock, "Trip"))
        // Unlocking moves files on the IO dispatcher behind a progress dialog, so this waits
        // longer than the default.
        settleUntil(10_000) { tiles(a).size == 1 && a.folderNames == listOf("Other") }
        assertEquals(a.getString(R.string.successfully_unlocked), ShadowToast.getTextOfLatestToast())
        val out = File(vault.parentFile, "VideoLocker_UnLocked_Pic/Trip")
        assertEquals("a", File(out, "a.mp4").readText())
        assertFalse(File(vault, "a").exists() || File(vault, "b").exists())
        assertEquals(listOf("c"), LockerDatabase.getLockedFileIds())
        // Both moved paths reach the media scanner; they are compared as a set because their order
        // is not fixed.
        assertEquals(setOf("$out/a.mp4", "$out/b.mp4"), ShadowMediaScannerConnection.getSavedPaths().toSet())
    }

    @Test
    fun coverLockFlagMeansTheSameInThePopupAndOnTheCover() {
        val a = open()
        // folderIcon is null until the cover has loaded, so the test waits for an explicit false
        // rather than a plain "not true".
        settleUntil { folderIcon(tile(a, "Trip")) == false }
        assertEquals(a.getString(R.string.menu_lock_folder), popup(a, "Trip", R.id.menu_folder_lock)[0].title)
        settleUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.lock_updated) && folderIcon(tile(a, "Trip")) == true }
        // Locking writes the flag "0" with cover id "a" and shows the folder icon on the cover;
        // unlocking writes "1" and shows the picture again.
        assertEquals(arrayListOf("0", "a"), a.readCoverData()["Trip"])
        assertEquals(a.getString(R.string.menu_unlock_folder), popup(a, "Trip", R.id.menu_folder_lock)[0].title)
        settleUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.unlock_updated) && folderIcon(tile(a, "Trip")) == false }
        assertEquals(arrayListOf("1", "a"), a.readCoverData()["Trip"])
    }

    @Test
    fun openAlbumAndMainAlbumStartTheirScreensAndAClosingResultClosesHome() {
        val a = open()
        // a long press opens the popup only: its release opens no album
        val cover = tile(a, "Trip").findViewById<View>(R.id.image_two)
        // The press goes down at time 0, and one second of looper time lets the long-press timeout
        // fire and open the popup before the release at 1000 ms.
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(a).nextStartedActivity)
        cover.performClick()
        val album = shadowOf(a).nextStartedActivity
        assertEquals(ImageChildListHiddenActivity::class.java.name, album.component?.className)
        assertEquals("Trip", album.getStringExtra("foldername"))
        // allfolders carries every album name, sorted, so the album screen can offer the other
        // albums as move targets.
        assertEquals(listOf("Other", "Trip"), album.getStringArrayListExtra("allfolders"))
        // Pausing and stopping for the album screen must not finish home; the controller then
        // brings it back to resumed.
        home.pause().stop()
        assertFalse(a.isFinishing) // leaving for its own screen does not close home
        home.restart().start().resume()
        menu(a, R.id.menu_main_album)
        val main = shadowOf(a).nextStartedActivity
        assertEquals(ImageListActivity::class.java.name, main.component?.className)
        assertEquals("Main album", main.getStringExtra("folder"))
        // Opening the main album creates a "Main album" folder in the database before starting
        // ImageListActivity.
        assertTrue(LockerDatabase.getLockedFolders().contains("Main album"))
        // A result with this code from the main album screen finishes home.
        shadowOf(a).receiveResult(main, 1234, null)
        assertTrue(a.isFinishing)
    }

    @Test
    fun capturedVideoIsAddedToTheCameraAlbumAfterCameraPermission() {
        val a = open()
        menu(a, R.id.menu_capture_video)
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).lastRequestedPermission.requestedPermissions[0])
        shadowOf(a).nextStartedActivity // the permission request
        // A denial shows a toast and starts no capture; the grant that follows starts the capture
        // intent.
        a.onRequestPermissionsResult(2909, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Permission required to use camera", ShadowToast.getTextOfLatestToast())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        a.onRequestPermissionsResult(2909, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        settleUntil { shadowOf(a).peekNextStartedActivity() != null }
        val capture = shadowOf(a).nextStartedActivity
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.action)
        val name = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!
        assertTrue(File(vault, name).exists())
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null)
        settleUntil { tiles(a).size == 3 }
        // The captured video goes into a "Camera" album, which is created on the spot with one
        // item, raising the total from 3 to 4.
        assertEquals("1", tile(a, "Camera").text(R.id.card_title))
        assertEquals("Videos - 4", a.mainBinding.toolbarNext.text.toString())
        assertEquals("$name.mp4", LockerDatabase.getLockedFilesInFolder("Camera").single { it.fileId == name }.fileName)
    }

    @Test
    fun drawerOpensEachScreenHeaderBuysNothingBackClosesDrawerThenAsksToExit() {
        val a = open()
        val nav = a.findViewById<NavigationView>(R.id.navigation_view)
        // The drawer items in order, each paired with the screen it should start; the theme screen
        // is fifth, so its intent is started[4].
        val screens = listOf(
            R.id.nav_lock to ImageListActivity::class.java, R.id.nav_unlock to ImageListHiddenActivity::class.java,
            R.id.nav_recycle to TrashActivity::class.java, R.id.nav_setting to SettingActivity::class.java,
            R.id.nav_theme to ThemeSettingsActivity::class.java,
        )
        // performIdentifierAction runs the drawer's handler, and each started intent is taken
        // right away so the next item's intent is read on its own.
        val started = screens.map { (id, _) ->
            nav.menu.performIdentifierAction(id, 0)
            shadowOf(a).nextStartedActivity
        }
        assertEquals(screens.map { it.second.name }, started.map { it.component?.className })
        assertEquals("Main album", started[0].getStringExtra("folder"))

        val header = nav.getHeaderView(0).findViewById<TextView>(R.id.txt_text)
        // The header's click listener is set only after asynchronous work, so the test waits for
        // it.
        settleUntil { header.hasOnClickListeners() }
        header.performClick()
        settleUntil { ShadowToast.getTextOfLatestToast() == a.getString(R.string.payment_not_setup_yet) }
        assertEquals(View.VISIBLE, header.visibility)
        // Tapping the header shows payment_not_setup_yet, keeps the header visible, and stores
        // "failed" in the saved data.
        assertEquals("failed", a.readSavedData())

        val drawer = nav.parent as DrawerLayout
        // android.R.id.home is the toolbar's navigation button, which opens the drawer on the
        // start side.
        shadowOf(a).clickMenuItem(android.R.id.home)
        // Robolectric draws no frames, so the drawer's slide is stepped as each frame would
        settleUntil { drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }
        // The first Back only closes the open drawer and shows no dialog; the second shows an
        // AdDialog and does not finish home.
        a.onBackPressedDispatcher.onBackPressed()
        settleUntil { drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.START) }
        assertNull(ShadowDialog.getLatestDialog())
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog() is AdDialog && ShadowDialog.getLatestDialog().isShowing)
        assertFalse(a.isFinishing)

        // a theme picked on the theme screen restarts home when it comes back
        home.pause().stop()
        // Builds the theme screen from the intent home recorded. Picking the first theme makes
        // home, when restarted, finish and start a new ImageListHiddenActivity.
        val theme = Robolectric.buildActivity(ThemeSettingsActivity::class.java, started[4]).setup().get()
        theme.findViewById<View>(R.id.first_iv).performClick()
        home.restart().start()
        assertTrue(a.isFinishing)
        assertEquals(ImageListHiddenActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    @Test
    fun rateAndShareItemsRatingPromptOnFifthLaunchAndIntruderPhotos() {
        // Each open adds one to rateCount, starting from 1, so the four starts take it to 5; the
        // loop waits for each increment before the next start.
        repeat(4) { open(); settleUntil { app.rateCount == it + 2 } }
        assertNull(ShadowDialog.getLatestDialog())
        val a = open()
        settleUntil { ShadowDialog.getLatestDialog() != null }
        val prompt = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals(a.getString(R.string.rating_message), prompt.findViewById<TextView>(android.R.id.message).text.toString())
        // "Remind me later" sets rateCount back to 1.
        button(prompt, android.R.id.button2) // remind me later
        assertEquals(1, app.rateCount)

        menu(a, R.id.menu_articles)
        // menu_articles opens the store page for this package and marks the app as rated.
        assertEquals("market://details?id=${app.packageName}", shadowOf(a).nextStartedActivity.dataString)
        assertTrue(app.isRated)
        menu(a, R.id.menu_rate)
        // menu_rate starts a share whose inner intent carries share_app_msg as its text.
        val share = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(a.getString(R.string.share_app_msg), share.getStringExtra(Intent.EXTRA_TEXT))

        // A pending intruder count makes the next start open IntruderImagesActivity with "from"
        // set to "home".
        app.setNewIntruderCount(1)
        val b = open()
        settleUntil { shadowOf(b).peekNextStartedActivity() != null }
        val intruders = shadowOf(b).nextStartedActivity
        assertEquals(IntruderImagesActivity::class.java.name, intruders.component?.className)
        assertEquals("home", intruders.getStringExtra("from"))
    }

    /**
     * setup() runs create, start and resume. Loading is finished once the toolbar shows the
     * "Videos" total and the progress view is gone.
     */
    private fun open(): ImageListHiddenActivity {
        home = Robolectric.buildActivity(ImageListHiddenActivity::class.java).setup()
        val a = home.get()
        settleUntil { a.mainBinding.toolbarNext.text.startsWith("Videos") && a.mainBinding.progress.visibility == View.GONE }
        return a
    }

    /**
     * Clicks the menu item and runs one 50 ms looper pass so anything the handler posted has run.
     */
    private fun menu(a: Activity, id: Int) {
        shadowOf(a).clickMenuItem(id)
        settleUntil { true }
    }

    /** The album tiles once the list shows all of them (a reload hides the list until it is done). */
    private fun tiles(a: ImageListHiddenActivity): List<View> {
        val list = a.mainBinding.recyclerView
        // Lists the item view at every adapter position, with null where no holder is bound yet.
        fun shown() = (0 until (list.adapter?.itemCount ?: 0)).map { list.findViewHolderForAdapterPosition(it)?.itemView }
        settleUntil { list.isShown && shown().all { it != null } }
        return shown().map { it!! }
    }

    /**
     * Takes the first tile whose subtitle matches; it throws if no album has that name.
     */
    private fun tile(a: ImageListHiddenActivity, album: String) = tiles(a).first { it.text(R.id.card_subtitle) == album }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Whether the cover shows the folder icon; null until the cover is loaded. */
    private fun folderIcon(tile: View) = tile.findViewById<ImageView>(R.id.image_two).drawable
        ?.let { shadowOf(it).createdFromResId == R.drawable.ic_camera_folder }

    /** Opens the album's popup with its more button, taps [id] if given; returns the popup's items. */
    private fun popup(a: ImageListHiddenActivity, album: String, id: Int? = null): List<MenuItem> {
        // image_view is the tile's more button, and the popup opens in a separate window outside
        // the activity's view tree.
        tile(a, album).findViewById<View>(R.id.image_view).performClick()
        settleUntil { true }
        // WindowManagerGlobal keeps the root view of every added window in mViews; the last entry
        // is the newest window, the popup.
        val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val roots = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
        val list = roots.last().find(ListView::class.java)!!
        // The popup's ListView adapter returns MenuItem objects, so titles and enabled flags can
        // be read directly.
        val items = (0 until list.adapter.count).map { list.adapter.getItem(it) as MenuItem }
        if (id != null) {
            // Clicks the position of the item with the given id, then lets its handler run.
            list.performItemClick(null, items.indexOfFirst { it.itemId == id }, 0)
            settleUntil { true }
        }
        return items
    }

    /**
     * Searches depth first and returns the first view of type cls, starting with the view itself.
     */
    private fun <T : View> View.find(cls: Class<T>): T? =
        if (cls.isInstance(this)) cls.cast(this) else (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.find(cls) }

    /**
     * Enters the text in the latest dialog's first EditText and presses its positive button.
     */
    private fun type(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.window!!.decorView.find(EditText::class.java)!!.setText(text)
        button(dialog, android.R.id.button1)
    }

    /**
     * Waits until the latest dialog shows exactly this message, because some confirmations appear
     * only after asynchronous work.
     */
    private fun confirm(message: String) {
        settleUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == message }
        button(ShadowDialog.getLatestDialog(), android.R.id.button1)
    }

    /**
     * Finds the button by view id in the dialog, clicks it, and runs one looper pass for its
     * handler.
     */
    private fun button(dialog: Dialog, id: Int) {
        dialog.findViewById<View>(id).performClick()
        settleUntil { true }
    }
}
