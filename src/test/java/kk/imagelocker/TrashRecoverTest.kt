/*
 * Robolectric tests for the recycle-bin screen and the recovery scan, with native graphics so
 * RecyclerView lays out real item views. Before each test, fresh points external storage at a
 * single volume and creates the ".innovideolocker" vault folder on it. Each test writes vault
 * files named after the fileIds of rows it inserts into LockerDatabase's locked and trash tables,
 * then acts through clicks, menu items and confirmation dialogs. The list, tile and confirm
 * helpers use settleUntil to wait for views and dialogs before touching them, because the screens
 * load and act after the click returns.
 */
package kk.imagelocker

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.locker.data.ImageBean
import app.locker.data.LockerDatabase
import app.storage.StorageRoots
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Paths

/** Issue 8: the recycle bin (restore, delete permanently) and recovering vault files unknown to both tables. */
@RunWith(DeviceStartRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrashRecoverTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set again in fresh before each test, so no test depends on an earlier test's folder.
     */
    private lateinit var vault: File

    @Before
    fun fresh() {
        // oneVolume must run first, because it reconfigures Environment and returns the root the
        // vault is built under.
        vault = File(oneVolume(app), ".innovideolocker").apply { mkdirs() }
    }

    @Test
    fun trashListsSelectsRestoresAndDeletesPermanently() {
        // Three trash rows, each in "Main album", with a vault file whose name equals its fileId.
        for (id in listOf("t1", "t2", "t3")) {
            File(vault, id).writeText(id)
            LockerDatabase.insertTrashFile(ImageBean(fileId = id, fileName = "$id.mp4", folderName = "Main album"))
        }
        val trash = Robolectric.buildActivity(TrashActivity::class.java, Intent(app, TrashActivity::class.java)).setup().get()
        // The adapter fills after setup, so the test waits until it holds all three rows.
        settleUntil { list(trash).adapter?.itemCount == 3 }

        // nothing selected: both actions answer with the code's message and change nothing
        trash.findViewById<View>(R.id.progress_third_image).performClick()
        assertEquals(trash.getString(R.string.msg_select_items_first), ShadowToast.getTextOfLatestToast())
        trash.findViewById<View>(R.id.progress_first_image).performClick()
        // Waits for the second toast to be counted, so a toast posted after the click still
        // counts.
        settleUntil { ShadowToast.shownToastCount() == 2 }
        assertEquals(trash.getString(R.string.msg_select_items_first), ShadowToast.getTextOfLatestToast())

        // tap selects (tap again clears), restore asks, then moves the row back to its album
        tile(trash, 0).performClick(); tile(trash, 0).performClick(); tile(trash, 0).performClick()
        assertEquals(View.VISIBLE, tile(trash, 0).findViewById<View>(R.id.tile_fourth_image).visibility)
        trash.findViewById<View>(R.id.progress_third_image).performClick()
        // The count formatted into the confirmation is 1, the one selected row.
        confirm(String.format(trash.getString(R.string.msg_restore_items), 1))
        // Restore takes t1 out of the trash table (3 rows down to 2) and into the locked table in
        // its own folder; its vault file stays where it was.
        settleUntil { LockerDatabase.getTrashFileIds().size == 2 }
        settleUntil { ShadowToast.getTextOfLatestToast() == trash.getString(R.string.successfully_restored) }
        assertEquals(listOf("t1"), LockerDatabase.getLockedFileIds())
        assertEquals("Main album", LockerDatabase.getLockedFilesInFolder("Main album")[0].folderName)
        assertTrue(File(vault, "t1").exists())

        // menu_all selects every row; delete permanently confirms, then removes rows and vault files
        settleUntil { list(trash).adapter?.itemCount == 2 }
        // menu_all selects both remaining rows, so the delete confirmation counts 2.
        shadowOf(trash).clickMenuItem(R.id.menu_all)
        trash.findViewById<View>(R.id.progress_first_image).performClick()
        confirm(String.format(trash.getString(R.string.msg_delete_permanently), 2))
        settleUntil { ShadowToast.getTextOfLatestToast() == trash.getString(R.string.successfully_deleted) }
        assertEquals(emptyList<String>(), LockerDatabase.getTrashFileIds())
        // A permanent delete removes the vault files as well as the rows.
        assertFalse(File(vault, "t2").exists() || File(vault, "t3").exists())
        // second_image becomes visible once the last row is gone.
        settleUntil { trash.findViewById<View>(R.id.second_image).visibility == View.VISIBLE }
    }

    @Test
    fun recoverAddsOnlyVaultFilesUnknownToBothTables() {
        // "known" is in the locked table and "binned" is in the trash. "orphan", "config.dat" and
        // the "intruder" folder are in neither table, yet the count of 1 below shows that only
        // "orphan" is recovered.
        for (name in listOf("known", "binned", "orphan", "config.dat")) File(vault, name).writeText(name)
        File(vault, "intruder").mkdirs()
        LockerDatabase.insertLockedFile(ImageBean(fileId = "known", fileName = "a.mp4", folderName = "Main album"))
        LockerDatabase.insertTrashFile(ImageBean(fileId = "binned", fileName = "b.mp4", folderName = "Main album"))

        val recover = Robolectric.buildActivity(RecoverOldFilesActivity::class.java, Intent(app, RecoverOldFilesActivity::class.java)).setup().get()
        val button = recover.findViewById<TextView>(R.id.first)
        button.performClick()
        button.performClick() // a second tap while the scan runs starts no second scan
        // The scan gets a 10-second limit; the button reads "Done" once it ends.
        settleUntil(10_000) { button.text == "Done" }
        assertEquals("We have recovered 1 files from your device.", recover.findViewById<TextView>(R.id.second).text.toString())
        val rows = LockerDatabase.getLockedFilesInFolder("Recovered Files")
        // The recovered row keeps the file's name as its fileId and gets a display name with
        // ".mp4" added, in "Recovered Files".
        assertEquals(listOf("orphan" to "orphan.mp4"), rows.map { it.fileId to it.fileName })
        // the home builds its albums from this grouping
        assertTrue(LockerDatabase.getLockedFilesGrouped().first.contains("Recovered Files"))
        // Tapping the button once it reads "Done" closes the screen.
        button.performClick()
        assertTrue(recover.isFinishing)
    }

    companion object {
        /**
         * A device with one storage volume: Environment's root is the app's volume (Robolectric's
         * differs, which would make the same folder a second "SD card" root). The vault's root.
         */
        fun oneVolume(ctx: Context): String {
            // Keeps the part of the app's external files path before "/Android/data"; for example
            // ".../Android/data/<package>/files" becomes "...".
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(ctx.getExternalFilesDir(null)!!.path.substringBefore("/Android/data")))
            return StorageRoots.getInternalPath(ctx)
        }
    }

    private fun list(a: Activity) = a.findViewById<RecyclerView>(R.id.recycler_view)

    private fun tile(a: Activity, pos: Int): View {
        // A view holder exists only after layout, so the test waits for it before returning its
        // item view.
        settleUntil { list(a).findViewHolderForAdapterPosition(pos) != null }
        return list(a).findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun confirm(message: String) {
        // as? returns null for a dialog that is not an AlertDialog, so the wait keeps going
        // instead of throwing.
        settleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The message is read from android.R.id.message; a missing view makes the string "null",
        // so the assert fails with a readable mismatch.
        assertEquals(message, dialog.findViewById<TextView>(android.R.id.message)?.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

}
