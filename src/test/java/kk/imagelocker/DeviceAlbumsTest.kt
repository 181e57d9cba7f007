/*
 * Drives the device-album screens in a Robolectric sandbox. Before each test, the storage is fresh
 * and a MediaStandIn provider is registered under the MediaStore authority. Tests write media rows
 * with matching files, open ImageListActivity, ImageChildListActivity or LockFromGalleryActivity,
 * press dialog buttons and wait with settleUntil. A lock is checked from three sides: the
 * LockerDatabase rows, the files under .innovideolocker whose text equals the original file name,
 * and the media rows left behind. The helpers media, albums, pick, share, tile and press carry the
 * shared steps.
 */
package kk.imagelocker

import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.locker.data.ImageCache
import app.locker.data.LockerDatabase
import app.storage.StorageRoots
import app.storage.setStorageTestRoot
import app.storage.storageTestExternalUri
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
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Issue 7: device albums, pick and lock, lock from the share sheet, SD card access. */
@RunWith(DeviceStartRunner::class)
class DeviceAlbumsTest {
    /**
     * The test application; its content resolver reaches MediaStandIn once the provider is set up.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var root: File

    @Before
    fun fresh() {
        // This is the root under which media() writes files and under which the vault directory is
        // checked.
        root = freshStorage(app)
        // A new provider is made for each test, so its in-memory table starts empty.
        Robolectric.setupContentProvider(MediaStandIn::class.java, MediaStore.AUTHORITY)
    }

    @Test
    fun albumsListBucketsAndTapOpensPickerWithTargetAlbum() {
        // Bucket ids group the rows (1 for Camera, 2 for WhatsApp). Modified times 10, 30 and 20
        // make v2 the newest file.
        media("Movies/Camera/v1.mp4", 1, 10); media("Movies/Camera/v2.mp4", 1, 30); media("WhatsApp/w1.mp4", 2, 20)
        val albums = albums()
        // newest first: Camera (v2) then WhatsApp
        assertEquals("Camera", tile(albums, 0).findViewById<TextView>(R.id.card_subtitle).text)
        // card_title holds the number of videos in the bucket, and card_subtitle holds the bucket
        // name.
        assertEquals("2", tile(albums, 0).findViewById<TextView>(R.id.card_title).text)
        tile(albums, 0).findViewById<View>(R.id.image_two).performClick()
        val next = shadowOf(albums).nextStartedActivity
        assertEquals(ImageChildListActivity::class.java.name, next.component?.className)
        assertEquals("Camera", next.getStringExtra("foldername"))
        assertEquals("Main album", next.getStringExtra("outputFolder"))
        // ImageCache holds the bucket's files newest first: v2, modified at 30, comes before v1,
        // modified at 10.
        assertEquals(listOf("v2.mp4", "v1.mp4"), ImageCache.getImageList()!!.map { it.fileName })

        // Switching the display mode rebuilds the list, so the test waits for position 1 before
        // reading its label, which joins the bucket name and the count.
        shadowOf(albums).clickMenuItem(R.id.display_mode)
        settleUntil { tile(albums, 1).findViewById<View>(R.id.itemImageDate) != null }
        assertEquals("WhatsApp - 1", tile(albums, 1).findViewById<TextView>(R.id.itemImageDate).text)
    }

    @Test
    fun pickTwoAndLockMovesThemIntoTheVault() {
        // Three Camera files in bucket 1, with modified times 1, 2 and 3.
        for (i in 1..3) media("Movies/Camera/v$i.mp4", 1, i.toLong())
        val albums = albums()
        val picker = pick(albums)
        // Select all is pressed twice: the first press marks all three, and the second clears
        // them, so the title returns to the bucket name.
        shadowOf(picker).clickMenuItem(R.id.menu_select_all)
        settleUntil { title(picker) == "3 selected" }
        shadowOf(picker).clickMenuItem(R.id.menu_select_all)
        settleUntil { title(picker) == "Camera" }
        // With one item selected, Back only clears the selection and the picker stays open.
        tile(picker, 0).performClick()
        picker.onBackPressedDispatcher.onBackPressed()
        settleUntil { title(picker) == "Camera" }
        assertFalse(picker.isFinishing)

        // In newest-first order, positions 0 and 2 are v3 and v1, which is why the rows checked
        // below are v1 and v3.
        tile(picker, 0).performClick(); tile(picker, 2).performClick()
        assertEquals("2 selected", title(picker))
        // Both toolbars have an empty title; the title that shows is drawn in title_view.
        assertTrue(albums.findViewById<Toolbar>(R.id.toolbar).title.isNullOrEmpty() && picker.findViewById<Toolbar>(R.id.toolbar).title.isNullOrEmpty())
        assertEquals("Lock", (picker.findViewById<ViewGroup>(R.id.empty_container).getChildAt(0) as TextView).text)
        picker.findViewById<View>(R.id.empty_container).performClick()
        settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        press("Move 2 item(s) from the SD card?")
        // The move is given a larger wait limit than the other steps.
        settleUntil(8_000) { picker.isFinishing }
        // The picker finishes with result code 1111, which is then passed to the device albums
        // below.
        assertEquals(1111, shadowOf(picker).resultCode)
        val rows = LockerDatabase.getLockedFilesInFolder("Main album").sortedBy { it.fileName }
        assertEquals(listOf("v1.mp4", "v3.mp4"), rows.map { it.fileName })
        // Each moved file sits under .innovideolocker, named by its fileId, and its content still
        // equals the name that media() wrote.
        for (row in rows) assertEquals(row.fileName, File(root, ".innovideolocker/${row.fileId}").readText())
        assertFalse(File(root, "Movies/Camera/v1.mp4").exists() || File(root, "Movies/Camera/v3.mp4").exists())
        // Only the unselected v2 keeps a media row; the rows of the moved files are deleted.
        assertEquals(listOf("v2.mp4"), mediaNames())

        // 1111 closes the device albums too, back to the home
        shadowOf(albums).receiveResult(shadowOf(albums).nextStartedActivityForResult.intent, 1111, Intent())
        assertTrue(albums.isFinishing)
    }

    @Test
    fun shareSheetLocksIntoFromGallery() {
        val one = media("DCIM/a.mp4", 1, 1)
        val send = Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, one)
        // A single-video ACTION_SEND must resolve to exactly one activity,
        // LockFromGalleryActivity; single() fails on zero matches or on several.
        assertEquals(LockFromGalleryActivity::class.java.name, app.packageManager.queryIntentActivities(send, 0).single().activityInfo.name)
        val first = share(send)
        press("1 video(s) selected. Lock them?")
        settleUntil { first.isFinishing }
        assertEquals(app.getString(R.string.successfully_locked), ShadowToast.getTextOfLatestToast())

        // b has a media row, while c is a plain file uri with no media row, so both kinds of
        // stream go through the same lock.
        val many = arrayListOf(media("DCIM/b.mp4", 1, 2), Uri.fromFile(File(root, "DCIM/c.mp4").apply { writeText("c.mp4") }))
        val second = share(Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, many))
        press("2 video(s) selected. Lock them?")
        settleUntil { second.isFinishing }
        // one placeholder row makes the album, then a row per file
        val rows = LockerDatabase.getLockedFilesGrouped().second.single { it.folderName == "From gallery" }.images
        assertEquals(listOf("a.mp4", "b.mp4", "c.mp4"), rows.map { it.fileName }.sorted())
        assertEquals(4, LockerDatabase.getLockedFileIds().size)
        for (row in rows) assertEquals(row.fileName, File(root, ".innovideolocker/${row.fileId}").readText())
        // The media rows of both a and b are removed; c never had one.
        assertEquals(emptyList<String>(), mediaNames())
    }

    @Test
    fun unsupportedOrUnlocatedSharesGiveTheCodesMessage() {
        val txt = File(root, "Download/notes.txt").apply { parentFile!!.mkdirs(); writeText("x") }
        // Each case pairs a shared stream with the message the activity must show before it
        // finishes.
        val cases = listOf(
            FileProvider.getUriForFile(app, app.packageName, txt) to R.string.file_is_not_supported_, // no _data column
            media("Download/notes.txt", 3, 1) to R.string.cannot_locate_any_folder_, // a file of another kind
            null to R.string.file_is_not_supported_ // no stream at all
        )
        for ((uri, message) in cases) {
            val activity = share(Intent(Intent.ACTION_SEND).setType("video/*").apply { if (uri != null) putExtra(Intent.EXTRA_STREAM, uri) })
            press(app.getString(message))
            assertTrue(activity.isFinishing)
        }
        // None of the refused shares moves the text file or adds a locked row.
        assertTrue(txt.exists() && LockerDatabase.getLockedFileIds().isEmpty())
    }

    @Test
    fun fileOnUnwritableSdCardAsksForItsTreeBeforeLocking() {
        // A separate directory next to the storage root serves as the SD card.
        val sd = File(root.parentFile, "sdcard").apply { mkdirs() }
        // The static field sdcardPath is set through reflection, so StorageRoots treats this
        // directory as the card.
        StorageRoots::class.java.getDeclaredField("sdcardPath").apply { isAccessible = true }.set(null, sd.path)
        app.setStorageTestRoot(sd.path) // as StorageRoots.checkSdcardReadable records a root that failed its write probe
        media("DCIM/s.mp4", 1, 1, sd)
        val picker = pick(albums())
        tile(picker, 0).performClick()
        val lock = picker.findViewById<View>(R.id.empty_container)
        lock.performClick()
        settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The first dialog is pressed without checking its text; pressing it leads to the tree
        // request.
        press(null)

        // the primary storage is refused and asked again; the card's tree is saved
        for (tree in listOf("primary%3A", "1A2B-3C4D%3A")) {
            // Two tree requests arrive in turn. After the primary tree, press dismisses the
            // please-select-SD-card message, and the second request follows.
            val picking = shadowOf(picker).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picking.intent.action)
            val treeUri = Uri.parse("content://com.android.externalstorage.documents/tree/$tree")
            shadowOf(picker).receiveResult(picking.intent, Activity.RESULT_OK, Intent().setData(treeUri))
            settleUntil { true }
            if (tree.startsWith("primary")) press(app.getString(R.string.please_select_only_sdcard))
        }
        // The accepted card tree is the uri the app recorded for external storage.
        assertEquals("content://com.android.externalstorage.documents/tree/1A2B-3C4D%3A", app.storageTestExternalUri)

        // With the tree now saved, clicking Lock again goes straight to the move confirmation.
        lock.performClick()
        settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        press("Move 1 item(s) from the SD card?")
        settleUntil(8_000) { picker.isFinishing }
        val row = LockerDatabase.getLockedFilesInFolder("Main album").single { it.fileName == "s.mp4" }
        // The file lands in the vault directory on the card itself, not under the primary root.
        assertEquals("s.mp4", File(sd, ".innovideolocker/${row.fileId}").readText())
    }

    /** A media file on disk and its MediaStore row (bucket = its folder). */
    private fun media(path: String, bucket: Int, modified: Long, volume: File = root): Uri {
        // The file's text is its own name, which later checks compare with the vault copy.
        val file = File(volume, path).apply { parentFile!!.mkdirs(); writeText(name) }
        val values = ContentValues().apply {
            put(MediaStore.Video.Media.DATA, file.path); put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, file.parentFile!!.name); put(MediaStore.Video.Media.BUCKET_ID, bucket)
            // RELATIVE_PATH is the folder part with a trailing slash, e.g. Movies/Camera/ for
            // Movies/Camera/v1.mp4.
            put(MediaStore.Video.Media.SIZE, file.length()); put(MediaStore.Video.Media.RELATIVE_PATH, path.substringBeforeLast("/") + "/")
            put(MediaStore.Video.Media.DATE_MODIFIED, modified)
        }
        // The returned uri ends with the new row id, which where() in MediaStandIn turns into an
        // _id filter.
        return app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)!!
    }

    /**
     * Lists the display names of all remaining media rows in table order; use closes the cursor.
     */
    private fun mediaNames() = app.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(c.getColumnIndexOrThrow("_display_name")) else null }.toList() }

    /** The device albums as the home's "Main album" opens them. */
    private fun albums(): ImageListActivity {
        val intent = Intent(app, ImageListActivity::class.java).putExtra("folder", "Main album")
        val a = Robolectric.buildActivity(ImageListActivity::class.java, intent).setup().get()
        settleUntil { (a.findViewById<RecyclerView>(R.id.recycler_view).adapter?.itemCount ?: 0) > 0 }
        return a
    }

    private fun pick(albums: ImageListActivity): ImageChildListActivity {
        tile(albums, 0).findViewById<View>(R.id.image_two).performClick()
        // peekNextStartedActivity leaves the intent in the queue, so
        // pickTwoAndLockMovesThemIntoTheVault can still take it with nextStartedActivityForResult.
        val picker = Robolectric.buildActivity(ImageChildListActivity::class.java, shadowOf(albums).peekNextStartedActivity()).setup().get()
        // The picker's title is the bucket name, Camera or DCIM depending on the test's files.
        settleUntil { title(picker) == "Camera" || title(picker) == "DCIM" }
        return picker
    }

    private fun share(intent: Intent): LockFromGalleryActivity {
        // setClass sends the intent straight to LockFromGalleryActivity, and each share waits
        // until its first dialog shows.
        val a = Robolectric.buildActivity(LockFromGalleryActivity::class.java, intent.setClass(app, LockFromGalleryActivity::class.java)).setup().get()
        settleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return a
    }

    private fun title(a: Activity) = a.findViewById<TextView>(R.id.title_view).text.toString()

    private fun tile(a: Activity, pos: Int): View {
        val list = a.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits until the list has bound a holder for that position, so an item that has not been
        // laid out yet is not read as null.
        settleUntil { list.findViewHolderForAdapterPosition(pos) != null }
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Checks the showing dialog's message (unless null) and presses its positive button. */
    private fun press(message: String?) {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        if (message != null) assertEquals(message, dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // The dialog may be a platform or an AppCompat AlertDialog; the second cast throws if it
        // is neither.
        val button = (dialog as? android.app.AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)
            ?: (dialog as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
        button.performClick()
        settleUntil { true }
    }
}

/** MediaStore stand-in for these tests: one table of the columns the app reads, for every media uri (an id at the end picks that row). */
class MediaStandIn : ContentProvider() {
    /**
     * An in-memory database, made on first use. One table serves every media uri, so video rows
     * and rows of other kinds share it.
     */
    private val db by lazy {
        SQLiteDatabase.create(null).apply {
            execSQL("create table media (_id integer primary key, _data text, _display_name text, bucket_display_name text, bucket_id integer, _size integer, relative_path text, date_modified integer)")
        }
    }

    /**
     * A numeric last segment, as in .../media/5, becomes _id=5 and replaces the given selection;
     * otherwise the selection is used as it is.
     */
    private fun where(uri: Uri, selection: String?) = uri.lastPathSegment?.toLongOrNull()?.let { "_id=$it" } ?: selection

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        db.query("media", projection, where(uri, selection), args, null, null, sort)
    /**
     * The new row id is appended to the request uri, giving the item uri that the app later
     * queries or deletes.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, db.insert("media", null, values))
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = db.delete("media", where(uri, selection), args)
    /**
     * Updates change nothing and report 0 rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun getType(uri: Uri): String? = null
}
