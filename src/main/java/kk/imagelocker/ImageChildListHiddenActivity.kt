/*
 * Shows the locked items of one hidden album and lets the user act on a selection of them.
 * onCreate loads the cover map on the IO dispatcher and takes the album's lock state from the
 * first element of its entry. reload then fills imageList from LockerDatabase, and showList binds
 * that list to a grid or list adapter. Each tap flips an item's isLocked flag and keeps
 * selectedList in step. Several menu actions do their file or database work under Dispatchers.IO,
 * then clear the selection and redraw; the top-level extension functions hold those steps, and the
 * companion gives task classes the selection, the album name and reload.
 */
package kk.imagelocker

import android.net.Uri
import androidx.core.content.FileProvider
import app.dialog.ProgressDialog
import app.locker.data.ImageBean
import app.locker.data.LockerDatabase
import app.locker.data.saveCoverData
import app.storage.FileUtils
import app.util.AppLogger
import app.util.FileNameEncoder
import app.storage.VaultFiles
import app.util.DialogUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.AppFonts
import app.databinding.ImageTextCardBinding
import app.databinding.ListScreenBinding
import app.databinding.SquareImageGridBinding
import app.locker.data.getColumnCount
import app.locker.data.readCoverData
import app.storage2.StorageAccessActivity
import kotlinx.coroutines.launch

/**
 * Runs the transfer on the IO dispatcher, then back on the caller's context clears the selection,
 * refills and redraws the list, and shows the success toast. items and which come straight from
 * the move dialog, so which indexes that filtered array, not allFolders.
 */
suspend fun ImageChildListHiddenActivity.moveSelected(items: Array<CharSequence>, which: Int) {
    withContext(Dispatchers.IO) {
        transferSelected(items, which)
    }

    refreshAfterMove()
    DialogUtil.showToast(this, R.string.unlock_success)
}

suspend fun ImageChildListHiddenActivity.reloadFolderFiles(): Boolean {
    // Pauses 300 ms, then clears imageList and refills it with the rows whose folder matches the
    // encoded album name. The result is that of addAll, so it is false when the album has no rows.
    delay(300)
    imageList.clear()
    return imageList.addAll(
        LockerDatabase.getLockedFilesInFolder(FileNameEncoder.encode(folderPath))
    )
}

// A cover entry holds a state flag followed by the id of the cover file.
suspend fun ImageChildListHiddenActivity.setFirstSelectedAsCover() {
    // Replaces any existing entry with state "1" and the id of the first selected item, so the
    // earliest tap of the selection picks the cover. setCover checks beforehand that selectedList
    // is not empty.
    coverMap[folderPath] = arrayListOf("1", selectedList[0].fileId)
    saveCoverData(coverMap)
}

/**
 * The in-memory state flips before the entry is written. An existing entry keeps its cover id and
 * only its state becomes "1". Otherwise a new entry takes the first item of imageList, which
 * throws on an empty album; toggleFolderLock returns early in exactly that case.
 */
suspend fun ImageChildListHiddenActivity.markFolderUnlocked() {
    setLockedState(false)
    val existing = coverMap[folderPath]
    if (existing != null) {
        existing[0] = "1"
    } else {
        coverMap[folderPath] = arrayListOf("1", imageList.first().fileId)
    }
    saveCoverData(coverMap)
}

/**
 * Mirror of markFolderUnlocked with state "0", which onCreate reads back as locked the next time
 * the screen opens.
 */
suspend fun ImageChildListHiddenActivity.markFolderLocked() {
    setLockedState(true)
    val existing = coverMap[folderPath]
    if (existing != null) {
        existing[0] = "0"
    } else {
        coverMap[folderPath] = arrayListOf("0", imageList.first().fileId)
    }
    saveCoverData(coverMap)
}

/**
 * Renames the album's rows in the database first, then moves the cover entry from the old key to
 * the new one and saves it. folderPath still holds the old name here, because updateFolderName
 * runs only after this returns. Returns the moved entry, or null when the album had no cover
 * entry; in that case nothing is saved.
 */
suspend fun ImageChildListHiddenActivity.renameCoverFolder(newName: String): ArrayList<String>? {
    LockerDatabase.renameFolder(newName, FileNameEncoder.encode(folderPath))
    val existing = coverMap[folderPath]
    if (existing != null) {
        AppLogger.log("Cover image available have to change")
        // The same list object goes under the new key before the old key is removed, so the state
        // flag and cover id carry over unchanged.
        coverMap[newName] = existing
        coverMap.remove(folderPath)
        saveCoverData(coverMap)
    }
    return existing
}

/**
 * The order matters: the IO step needs the old folderPath as its key, and only afterwards are
 * allFolders and folderPath switched and the title redrawn.
 */
suspend fun ImageChildListHiddenActivity.applyRename(newName: String) {
    withContext(Dispatchers.IO) {
        renameCoverFolder(newName)
    }
    updateFolderName(newName)
    binding.titleView.text = folderPath
}

/**
 * When every item is selected, this clears the selection; an empty album counts as all selected,
 * since 0 == 0. Otherwise it rebuilds selectedList from imageList in list order, so a partial
 * selection becomes a full one instead of being cleared.
 */
suspend fun ImageChildListHiddenActivity.toggleAllSelection() {
    if (isAllSelected()) {
        selectedList.clear()
        for (item in imageList) {
            item.isLocked = false
        }
    } else {
        selectedList.clear()
        for (item in imageList) {
            item.isLocked = true
            selectedList.add(item)
        }
    }
}

/**
 * For each selected item, copies the vault file, named by its fileId under the root found for it,
 * into a share folder under the name fileName. It then makes a FileProvider URI for the copy,
 * using the package name as the authority. Two selected items with the same fileName map to one
 * path, so both URIs point at the same file.
 */
suspend fun ImageChildListHiddenActivity.buildShareUris(): ArrayList<Uri> {
    val shareUris = ArrayList<Uri>()
    for (item in selectedList) {
        val root = rootPathOf(item.fileId)
        val shareFile = File(FileUtils.getStoragePath(this) + "/.innovideolocker/share")
        // Called on every pass of the loop; mkdirs only returns false when the folder already
        // exists, so repeating it does no harm.
        shareFile.mkdirs()
        VaultFiles.copyFile(root + "/.innovideolocker/" + item.fileId, shareFile.absolutePath + "/" + item.fileName)
        shareUris.add(FileProvider.getUriForFile(this@buildShareUris, packageName, File(shareFile.absolutePath + "/" + item.fileName)))
    }
    return shareUris
}

/**
 * setSelectionMode(false) only queues the deselect and redraw on Main, so the share sheet is
 * requested before the selection is actually cleared.
 */
fun ImageChildListHiddenActivity.openShareSheet(shareUris: ArrayList<Uri>) {
    setSelectionMode(false)
    DialogUtil.showShareSheet(this, uris = shareUris)
}

suspend fun ImageChildListHiddenActivity.deselectAll() {
    selectedList.clear()
    for (item in imageList) {
        item.isLocked = false
    }
}

/**
 * Shows the 1-based position over the size of the selection; for index 0 with 3 items selected,
 * the arguments are 1 and 3.
 */
suspend fun ImageChildListHiddenActivity.showUnlockProgress(unlockDialog: ProgressDialog, index: Int) {
    val msg = String.format(
        getString(R.string.unlocking_items),
        index + 1,
        selectedList.size
    )
    unlockDialog.setMessage(msg)
}

/** The progress text of UnlockImagesTask, for the item at index. */
suspend fun updateUnlockProgress(unlockDialog: ProgressDialog, activity: ImageChildListHiddenActivity, index: Int) =
    activity.showUnlockProgress(unlockDialog, index)

/**
 * Holds a grid cell binding; HiddenListAdapter creates it when isGrid is true.
 */
class ChildHolder(val bind: SquareImageGridBinding) : RecyclerView.ViewHolder(bind.root)

/**
 * Holds a list row binding; HiddenListAdapter creates it when isGrid is false.
 */
class TextChildHolder(val bind: ImageTextCardBinding) : RecyclerView.ViewHolder(bind.root)

/**
 * One hidden album ("foldername"): its locked items in a grid or a list. A tap selects an item
 * (isLocked marks it, as in ImageChildListActivity); the menu unlocks, deletes, moves to another
 * album of "allfolders", shares or sets the cover from the selection, and renames, cover-locks or
 * records a video into the album.
 */
class ImageChildListHiddenActivity : StorageAccessActivity() {

    // Set in onCreate before any other use; applyRename also writes its title.
    lateinit var binding: ListScreenBinding
    // The rows of this album, refilled by reloadFolderFiles; the adapter reads it directly by
    // position.
    val imageList = ArrayList<ImageBean>()
    // Selected items in tap order. They are the same ImageBean objects as in imageList, which is
    // why their isLocked flag doubles as the selection mark.
    val selectedList = ArrayList<ImageBean>()
    // The album name. It is the key into coverMap and, once encoded, the folder used in database
    // queries; a rename replaces it.
    var folderPath = ""
    // Maps an album name to a state flag and a cover file id. It is loaded in onCreate and written
    // whole by saveCoverData after each change.
    var coverMap = HashMap<String, ArrayList<String>>()
    // Names of all albums from the intent; they supply the move targets and reject a rename to a
    // name already taken.
    private var allFolders = ArrayList<String>()
    // Recreated whenever the display mode changes; otherwise it is kept and only notified.
    private var adapter: HiddenListAdapter? = null
    private var viewToggleItem: MenuItem? = null
    // Cover state "0" of this album, see markFolderLocked
    private var isLocked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setActionBarIconGone(supportActionBar)
        binding.titleView.typeface = AppFonts.typeface
        // The actions are in the menu; the bottom button is ImageChildListActivity's lock button.
        binding.emptyContainer.visibility = View.GONE
        setAdContainer(binding.adViewContainer)
        // Missing extras fall back to an empty name and an empty list.
        folderPath = intent.getStringExtra("foldername") ?: ""
        allFolders = intent.getStringArrayListExtra("allfolders") ?: ArrayList()
        binding.titleView.text = folderPath
        // A single coroutine keeps the order: the cover map loads first, then the lock state and
        // menu title are set, then the list is loaded.
        lifecycleScope.launch(Dispatchers.Main) {
            coverMap = withContext(Dispatchers.IO) { readCoverData() }
            // An album without a cover entry yields null, which is not "0", so it counts as
            // unlocked.
            setLockedState(coverMap[folderPath]?.get(0) == "0")
            invalidateOptionsMenu()
            reload()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_image_child_hidden, menu)
        viewToggleItem = menu.findItem(R.id.menu_view_toggle)
        // The title names the mode the tap would switch to, not the current one.
        viewToggleItem?.setTitle(if (isGridDisplay()) R.string.list_view else R.string.grid_view)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // invalidateOptionsMenu leads here, so this label always follows the current isLocked.
        menu.findItem(R.id.menu_folder_lock)?.setTitle(
            if (isLocked) R.string.menu_unlock_folder else R.string.menu_lock_folder
        )
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_view_toggle -> {
                // The flipped mode is saved first, so isGridDisplay below and in showList already
                // read the new value. showList then sees that adapter.isGrid differs and rebuilds
                // the adapter.
                saveDisplayMode(!isGridDisplay())
                viewToggleItem?.setTitle(if (isGridDisplay()) R.string.list_view else R.string.grid_view)
                showList()
            }
            R.id.menu_select_all -> lifecycleScope.launch(Dispatchers.Main) {
                toggleAllSelection()
                showList()
            }
            R.id.menu_unlock -> lifecycleScope.launch(Dispatchers.Main) {
                UnlockConfirmTask(this@ImageChildListHiddenActivity).run()
            }
            R.id.menu_delete -> lifecycleScope.launch(Dispatchers.Main) {
                DeleteConfirmTask(this@ImageChildListHiddenActivity).run()
            }
            R.id.menu_move -> showMoveDialog()
            R.id.menu_share -> shareSelected()
            R.id.menu_set_cover -> setCover()
            R.id.menu_rename_folder -> showRenameDialog()
            R.id.menu_folder_lock -> toggleFolderLock()
            R.id.menu_capture_video -> captureVideo()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun backPressed() {
        // With items selected, Back clears the selection instead of leaving the screen.
        if (selectedList.isEmpty()) {
            super.backPressed()
        } else {
            setSelectionMode(false)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 2909 is the request code that captureVideo passes. After a grant, the capture starts
        // again from the top.
        if (requestCode == 2909 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            captureVideo()
        }
    }

    fun setLockedState(locked: Boolean) {
        isLocked = locked
    }

    fun updateFolderName(newName: String) {
        // If the old name is in allFolders, its slot gets the new name; folderPath changes in
        // either case.
        val index = allFolders.indexOf(folderPath)
        if (index >= 0) {
            allFolders[index] = newName
        }
        folderPath = newName
    }

    // Compares counts only.
    fun isAllSelected(): Boolean = selectedList.size == imageList.size

    // The coroutine form, used by buildShareUris for each selected item.
    suspend fun rootPathOf(fileId: String): String = findRootForFileAsync(fileId)

    fun storageRootOf(fileId: String): String = findRootForFile(fileId)

    /** Leaving selection mode clears the selection; the first tap enters it. */
    fun setSelectionMode(enabled: Boolean) {
        // Only the false case does anything; passing true has no effect here.
        if (!enabled) {
            lifecycleScope.launch(Dispatchers.Main) {
                deselectAll()
                showList()
            }
        }
    }

    // Called only from moveSelected, which runs it inside Dispatchers.IO.
    fun transferSelected(items: Array<CharSequence>, which: Int) {
        ItemTransferTask(this, items, which).run()
    }

    // The selection is cleared before the refill, so the title shows the album name again once
    // showList runs.
    suspend fun refreshAfterMove() {
        selectedList.clear()
        reloadFolderFiles()
        showList()
    }

    private fun reload() {
        lifecycleScope.launch(Dispatchers.Main) {
            reloadFolderFiles()
            showList()
        }
    }

    // Stored under this screen's own key; grid is the default until the user switches.
    private fun isGridDisplay(): Boolean =
        DialogUtil.getPreferences(this).getBoolean("display_view_ImageChildListHiddenActivity", true)

    private fun saveDisplayMode(isGrid: Boolean) {
        DialogUtil.getPreferences(this).edit().putBoolean("display_view_ImageChildListHiddenActivity", isGrid).apply()
    }

    private fun showList() {
        val isGrid = isGridDisplay()
        // A new adapter and layout manager are made only on first display or after a mode change.
        // Otherwise the existing adapter just redraws every row.
        if (adapter == null || adapter!!.isGrid != isGrid) {
            binding.recyclerView.layoutManager = if (isGrid) {
                GridLayoutManager(this, getColumnCount(false))
            } else {
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            }
            adapter = HiddenListAdapter(isGrid)
            binding.recyclerView.adapter = adapter
        } else {
            adapter!!.notifyDataSetChanged()
        }
        updateTitle()
    }

    private fun updateTitle() {
        binding.titleView.text = if (selectedList.isNotEmpty()) {
            // While items are selected, the title shows their count in place of the album name.
            getString(R.string.no_of_items_selected).format(selectedList.size)
        } else {
            folderPath
        }
    }

    // Flips the item's mark and adds it to or removes it from selectedList to match. It then
    // redraws just that row and the title, so the first tap starts a selection.
    private fun toggleSelection(item: ImageBean, position: Int) {
        item.isLocked = !item.isLocked
        if (item.isLocked) {
            selectedList.add(item)
        } else {
            selectedList.remove(item)
        }
        adapter?.notifyItemChanged(position)
        updateTitle()
    }

    private fun showMoveDialog() {
        if (selectedList.isEmpty()) return
        // The current album is left out of the targets. The same filtered array is passed on to
        // moveSelected, so which indexes it.
        val items = allFolders.filter { it != folderPath }.toTypedArray<CharSequence>()
        AlertDialog.Builder(this)
            .setTitle(R.string.album_move)
            .setItems(items) { _, which ->
                lifecycleScope.launch(Dispatchers.Main) { moveSelected(items, which) }
            }
            .setNegativeButton(R.string.cmn_cancel, null)
            .show()
    }

    private fun shareSelected() {
        if (selectedList.isEmpty()) return
        // Copying and URI building run on IO; the sheet opens back on Main.
        lifecycleScope.launch(Dispatchers.Main) {
            val shareUris = withContext(Dispatchers.IO) { buildShareUris() }
            // The share sheet pauses this screen, which must not close it.
            setResultPending(false)
            openShareSheet(shareUris)
        }
    }

    private fun setCover() {
        if (selectedList.isEmpty()) return
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) { setFirstSelectedAsCover() }
            // The cover entry now has state "1".
            setLockedState(false)
            // Rebuilds the lock menu title from the new state.
            invalidateOptionsMenu()
            setSelectionMode(false)
        }
    }

    private fun showRenameDialog() {
        val input = EditText(this)
        input.setText(folderPath)
        AlertDialog.Builder(this)
            .setTitle(R.string.title_rename)
            .setView(input)
            .setPositiveButton(R.string.cmn_ok) { _, _ ->
                val newName = input.text.toString().trim()
                // Blank names and the unchanged name are ignored silently. A name already in
                // allFolders gets a toast, and nothing is renamed.
                if (newName.isNotEmpty() && newName != folderPath) {
                    if (allFolders.contains(newName)) {
                        DialogUtil.showToast(this, R.string.folder_already_exists)
                    } else {
                        lifecycleScope.launch(Dispatchers.Main) { applyRename(newName) }
                    }
                }
            }
            .setNegativeButton(R.string.cmn_cancel, null)
            .show()
    }

    private fun toggleFolderLock() {
        // Without a cover entry one is made from the first item (see markFolderLocked).
        if (coverMap[folderPath] == null && imageList.isEmpty()) return
        // The IO step flips isLocked through setLockedState, so the toast reads the new state:
        // lock_updated after locking, unlock_updated after unlocking.
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                if (isLocked) markFolderUnlocked() else markFolderLocked()
            }
            invalidateOptionsMenu()
            DialogUtil.showToast(
                this@ImageChildListHiddenActivity,
                if (isLocked) R.string.lock_updated else R.string.unlock_updated
            )
        }
    }

    private fun captureVideo() {
        setResultPending(false)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Returns here; onRequestPermissionsResult calls captureVideo again after a grant.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 2909)
            return
        }
        // The time in milliseconds names both the vault file and the row AddVideoTask adds.
        val fileName = System.currentTimeMillis().toString()
        val folderFile = File(FileUtils.getStoragePath(this) + "/.innovideolocker")
        folderFile.mkdirs()
        val videoFile = File(folderFile, fileName)
        // The empty file exists before the camera app writes to it through the FileProvider URI.
        videoFile.createNewFile()
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, packageName, videoFile))
        // Only a RESULT_OK reply adds the row. The lambda captures fileName, so the task gets the
        // same name as the file.
        startActivityForResult(intent) {
            if (it.resultCode == RESULT_OK) {
                lifecycleScope.launch(Dispatchers.Main) {
                    AddVideoTask(this@ImageChildListHiddenActivity, fileName).run()
                }
            }
        }
    }

    private inner class HiddenListAdapter(val isGrid: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = imageList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (isGrid) {
                ChildHolder(SquareImageGridBinding.inflate(layoutInflater, parent, false))
            } else {
                TextChildHolder(ImageTextCardBinding.inflate(layoutInflater, parent, false))
            }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = imageList[position]
            if (holder is ChildHolder) {
                // Selected cells show both overlay images and unselected cells hide them, so a
                // recycled holder does not keep an old mark.
                holder.bind.imageOne.isVisible = item.isLocked
                holder.bind.imageFour.isVisible = item.isLocked
                // The click reads bindingAdapterPosition at tap time rather than the position
                // bound here, so it stays correct after rows shift.
                holder.bind.root.setOnClickListener { toggleSelection(item, holder.bindingAdapterPosition) }
                // A thumbnail load is launched on each bind, tied to the activity's lifecycle.
                lifecycleScope.launch(Dispatchers.Main) {
                    ThumbnailLoader(this@ImageChildListHiddenActivity, item, holder).load()
                }
            } else if (holder is TextChildHolder) {
                holder.bind.captionView.text = item.fileName
                holder.bind.captionView.isSelected = true
                holder.bind.imageOne.isVisible = item.isLocked
                holder.bind.imageThree.isVisible = item.isLocked
                // The selected state also tints the left container, which goes back to transparent
                // when the row is deselected or recycled.
                holder.bind.leftContainer.setBackgroundResource(
                    if (item.isLocked) R.color.selected_card_view_color_light else android.R.color.transparent
                )
                holder.bind.root.setOnClickListener { toggleSelection(item, holder.bindingAdapterPosition) }
                lifecycleScope.launch(Dispatchers.Main) {
                    ThumbnailTextLoader(this@ImageChildListHiddenActivity, item, holder).load()
                }
            }
        }
    }

    companion object {
        /**
         * Returns the activity's live list, not a copy, so task classes see and change the real
         * selection.
         */
        fun getSelectedItems(activity: ImageChildListHiddenActivity): ArrayList<ImageBean> = activity.selectedList

        /** The album the rows of AddVideoTask go to (lockedfiles.filepath holds the album name). */
        fun getAlbumName(activity: ImageChildListHiddenActivity): String = activity.folderPath

        fun onStartReload(activity: ImageChildListHiddenActivity) = activity.reload()

        /**
         * Same as onStartReload: a delayed refill followed by a redraw.
         */
        fun refreshList(activity: ImageChildListHiddenActivity) = activity.reload()

        /**
         * Shows the progress dialog on Main, runs the unlock on IO, then hands the dialog a
         * success action once the run returns.
         */
        fun startUnlockTask(activity: ImageChildListHiddenActivity) {
            activity.lifecycleScope.launch(Dispatchers.Main) {
                val unlockDialog = ProgressDialog(activity)
                unlockDialog.show()
                withContext(Dispatchers.IO) { UnlockImagesTask(activity, unlockDialog).run() }
                unlockDialog.showSuccess(UnlockSuccessAction(activity))
            }
        }

        /**
         * The same sequence as startUnlockTask, for deleting the selection.
         */
        fun startDeleteTask(activity: ImageChildListHiddenActivity) {
            activity.lifecycleScope.launch(Dispatchers.Main) {
                val deleteDialog = ProgressDialog(activity)
                deleteDialog.show()
                withContext(Dispatchers.IO) { DeleteItemsTask(activity, deleteDialog).run() }
                deleteDialog.showSuccess(DeleteCompleteCallback(activity))
            }
        }
    }
}
