/*
 * Shows the locker's trash entries as a selectable grid and lets the user restore them to the
 * locked list or delete them permanently, along with their stored file. onStart reloads allImages
 * from LockerDatabase on the IO dispatcher. refreshView then creates TrashAdapter once, or just
 * notifies it, and shows an empty-state view when the list is empty. Selection lives in two places
 * that must stay in step: each ImageBean's isLocked flag, which drives the tile check overlays,
 * and the selectedItems list, which restore and delete iterate. Both bulk operations clear the
 * selection and reload the list once the progress dialog reports success.
 */
package kk.imagelocker

import app.util.DialogUtil
import app.util.fadeIn
import app.databinding.ProgressListBinding
import app.databinding.SquareTileBinding
import app.dialog.ProgressDialog
import app.locker.data.ImageBean
import app.locker.data.LockerDatabase
import app.locker.data.getColumnCount
import app.locker.data.loadPath
import app.storage2.StorageAccessActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import app.ads.AdManager
import app.storage.VaultFiles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TrashActivity : StorageAccessActivity() {
    private lateinit var binding: ProgressListBinding

    /**
     * Holds what AdManager.showFullAd returned in onCreate; onResume reads it once and then resets
     * it.
     */
    private var fullAdShown: Boolean = false

    /**
     * Holds the same bean objects as allImages, not copies, so each entry's isLocked flag matches
     * the tile overlay drawn for it.
     */
    private val selectedItems = ArrayList<ImageBean>()
    /**
     * Backing list for TrashAdapter; getItemCount and onBindViewHolder index into it directly.
     */
    private val allImages = ArrayList<ImageBean>()
    /**
     * Stays null until the first refresh that finds items; later refreshes only call
     * notifyDataSetChanged.
     */
    private var adapter: TrashAdapter? = null
    /**
     * Flipped only by the select-all menu item: the first tap selects everything and the next
     * clears it. Tapping single tiles does not change it.
     */
    private var selectionMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ProgressListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set up Toolbar
        val toolbar = binding.toolbar
        setSupportActionBar(toolbar)
        setActionBarIconGone(supportActionBar)
        supportActionBar?.title = getString(R.string.at_trash_can)

        // thirdImage restores the selection and firstImage deletes it permanently; both act only
        // on selectedItems.
        binding.thirdImage.setOnClickListener { onRestoreClick(this, it) }
        binding.firstImage.setOnClickListener { onDeleteClick(this, it) }
        setAdContainer(binding.adViewContainer)

        fullAdShown = AdManager.showFullAd(this)
    }
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_trash, menu)
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_all -> {
                selectionMode = !selectionMode
                selectAll(selectionMode)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun backPressed() {
        // When a selection exists, back clears it instead of leaving; a second back then leaves
        // the screen.
        if (selectedItems.size > 0) {
            selectionMode = false
            selectAll(false)
        } else {
            super.backPressed()
        }
    }

    override fun onResume() {
        super.onResume()

        // fullAdShown is read once and then reset, so only the first resume after onCreate
        // passes false to setResultPending.
        setResultPending(!fullAdShown)

        fullAdShown = false
    }
    override fun onStart() {
        super.onStart()

        // Runs on every onStart, so the list is re-read each time the screen becomes visible
        // again.
        loadTrashList()
    }
    private fun onRestoreClick(activity: TrashActivity, view: View) {
        if (selectedItems.isNotEmpty()) {
            val message = String.format(activity.getString(R.string.msg_restore_items), selectedItems.size)
            val title = activity.getString(R.string.restore)
            // restoreSelected runs only if the user confirms with the positive button.
            DialogUtil.showChoiceDialog(activity, title = title, message = message, positiveButton = title) {
                restoreSelected()
            }
        } else {
            DialogUtil.showToast(activity, activity.getString(R.string.msg_select_items_first))
        }
    }
    private fun onDeleteClick(activity: TrashActivity, view: View) {
        lifecycleScope.launch(Dispatchers.Main) {
            if (selectedItems.isEmpty()) {
                DialogUtil.showToast(activity, activity.getString(R.string.msg_select_items_first))
                return@launch
            }

            // Ask for confirmation only when the check on the first selected file fails
            val accessRequested = requestSdCardAccess(selectedItems[0].fileId)
            // When requestSdCardAccess returns true, no dialog is shown on this tap, so the user
            // must tap delete again to confirm.
            if (!accessRequested) {
                val message = String.format(getString(R.string.msg_delete_permanently), selectedItems.size)
                val title = getString(R.string.delete)

                DialogUtil.showChoiceDialog(activity, title, message, positiveButton = title) {
                    deleteSelected()
                }
            }
        }
    }
    private fun deleteSelected() {
        lifecycleScope.launch(Dispatchers.Main) {
            val dlg = ProgressDialog(this@TrashActivity)
            dlg.show()
            // For each item the progress text is posted to the main thread, then the trash row and
            // the stored file are removed. With 3 items selected, the second one shows 2 of 3,
            // from i + 1 and selectedItems.size.
            withContext(Dispatchers.IO) {
                selectedItems.forEachIndexed { i, item ->
                    withContext(Dispatchers.Main) {
                        dlg.setMessage(String.format(getString(R.string.deleting_items), i + 1, selectedItems.size))
                    }
                    LockerDatabase.deleteTrashFileById(item.fileId)

                    // The stored file lives at the root found for the fileId, under
                    // .innovideolocker, named by fileId; the thumbnail loader builds the same
                    // path.
                    VaultFiles.delete("${findRootForFile(item.fileId)}/.innovideolocker/${item.fileId}")
                }
            }
            // Show success with callback
            dlg.showSuccess {
                val message  = getString(R.string.successfully_deleted)
                DialogUtil.showToast(this@TrashActivity, message)
                selectedItems.clear()
                loadTrashList()
            }
        }
    }
    private fun loadTrashList() {
        lifecycleScope.launch(Dispatchers.Main) {
            // The list and the empty view are both hidden while the spinner shows; refreshView
            // later reveals one of them.
            binding.progressBar.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
            binding.secondImage.visibility = View.GONE

            withContext(Dispatchers.IO) {
                // The list is cleared and refilled inside the same IO block, so the grid is only
                // redrawn after the new rows are in place.
                allImages.clear()
                allImages.addAll(LockerDatabase.getTrashFiles())
            }

            binding.progressBar.visibility = View.GONE
            refreshView()
        }
    }
    private fun selectAll(select: Boolean) {
        if (select) {

            // Clearing first keeps repeated select-all from adding duplicates to selectedItems.
            selectedItems.clear()
            allImages.forEach { item -> item.isLocked = true
                selectedItems.add(item) }
        } else {
            for (item in allImages) {
                item.isLocked = false
            }
            selectedItems.clear()
        }

        // Redraws all tiles so their overlays match the new isLocked flags; with no items, only
        // the empty view is shown.
        refreshView()
    }

    private fun refreshView() {

        if (allImages.isNotEmpty()) {
            if (adapter == null) {
                // The column count is taken only when the adapter is first created; later
                // refreshes keep the same layout manager.
                val numColumns = getColumnCount(this, false)
                binding.recyclerView.layoutManager = GridLayoutManager(this, numColumns)
                adapter = TrashAdapter()
                binding.recyclerView.adapter = adapter
            } else {
                adapter?.notifyDataSetChanged()
            }
            binding.recyclerView.visibility = View.VISIBLE
            binding.secondImage.visibility = View.GONE
        } else {
            binding.recyclerView.visibility = View.GONE
            binding.secondImage.visibility = View.VISIBLE
        }

    }

    private fun restoreSelected() {
        lifecycleScope.launch(Dispatchers.Main) {
            val dlg = ProgressDialog(this@TrashActivity)
            dlg.show()

            withContext(Dispatchers.IO) {
                selectedItems.forEachIndexed { i, item ->
                    withContext(Dispatchers.Main) {
                        dlg.setMessage(String.format(getString(R.string.restoring_items), i + 1, selectedItems.size))
                    }
                    // Restore moves the database row from trash to locked files; unlike delete,
                    // the stored file is left in place.
                    LockerDatabase.deleteTrashFileById(item.fileId)
                    LockerDatabase.insertLockedFile(item)
                }
            }
            // Show success with callback
            dlg.showSuccess {
                val message  = getString(R.string.successfully_restored)
                DialogUtil.showToast(this@TrashActivity, message)
                selectedItems.clear()
                loadTrashList()
            }
        }
    }

    /**
     * Updates the flag, the list and this one tile's views directly, with no adapter notification,
     * so only the tapped tile changes.
     */
    private fun toggleSelection(item: ImageBean, bind: SquareTileBinding) {
        if (item.isLocked) {
            item.isLocked = false
            bind.fourthImage.visibility = View.GONE
            bind.firstImage.visibility = View.GONE
            selectedItems.remove(item)
        } else {
            item.isLocked = true
            bind.fourthImage.visibility = View.VISIBLE
            bind.firstImage.visibility = View.VISIBLE
            // The 300 fade-in plays only when selecting; deselecting hides the views at once.
            bind.fourthImage.fadeIn(300)
            selectedItems.add(item)
        }
    }

    inner class TrashAdapter : RecyclerView.Adapter<TrashAdapter.TrashViewHolder>() {

        inner class TrashViewHolder(val bind: SquareTileBinding) : RecyclerView.ViewHolder(bind.root) {
            init {
                // thirdImage is hidden on every trash tile when its holder is created.
                bind.thirdImage.visibility = View.GONE
            }
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrashViewHolder {
            val bind = SquareTileBinding.inflate(layoutInflater, parent, false)
            return TrashViewHolder(bind)
        }

        override fun getItemCount(): Int = allImages.size

        override fun onBindViewHolder(holder: TrashViewHolder, position: Int) {
            val bean = allImages[position]

            // load trash thumb
            lifecycleScope.launch(Dispatchers.Main) {
                // The root lookup may finish after the holder is reused for another row. In that
                // case bindingAdapterPosition no longer equals position and the load is skipped.
                val root = findRootForFileAsync(bean.fileId)
                // The holder may have been reused for another item meanwhile.
                if (holder.bindingAdapterPosition != position) return@launch

                // Clears any earlier Glide request on this recycled view, so an old image does not
                // appear over the new one.
                Glide.with(this@TrashActivity).clear(holder.bind.secondImage)

                val path = "${root}/.innovideolocker/${bean.fileId}"
                loadPath(this@TrashActivity, path, holder.bind.secondImage)
            }

            // Visibility is set on every bind because recycled holders may still show the overlays
            // of the item they held before.
            if (bean.isLocked) {
                holder.bind.fourthImage.visibility = View.VISIBLE
                holder.bind.firstImage.visibility = View.VISIBLE
            } else {
                holder.bind.fourthImage.visibility = View.GONE
                holder.bind.firstImage.visibility = View.GONE
            }

            // The listener is set again on each bind so it acts on the bean now at this position.
            holder.bind.overlay.setOnClickListener { onItemClicked(this@TrashActivity, bean, holder, it) }
        }

        private fun onItemClicked(activity: TrashActivity, bean: ImageBean, holder: TrashViewHolder, view: View) {
            toggleSelection(bean, holder.bind)
        }
    }
}
