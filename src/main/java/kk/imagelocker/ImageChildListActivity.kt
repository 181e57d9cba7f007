/*
 * Shows the images of one folder, handed over through ImageCache and intent extras, as a grid or a
 * list, lets the user pick images, and moves the picked files into a hidden folder on their
 * storage root while recording each one in LockerDatabase. onCreate loads the list on the IO
 * dispatcher, then wires the lock action and builds the adapter. Taps on rows go through
 * toggleSelection, while select all and back go through toggleSelectAll and clearSelection.
 * Selection lives in two places that must agree: each ImageBean's isLocked flag, which the adapter
 * reads when drawing, and selectedList, which the title and lockItems read. The grid or list
 * choice is a shared preference that isGridDisplay reads on every adapter update, so the menu
 * toggle only flips it and rebuilds.
 */
package kk.imagelocker

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.theme.AppFonts
import app.databinding.ImageTextCardBinding
import app.databinding.ListScreenBinding
import app.databinding.SquareImageGridBinding
import app.dialog.ProgressDialog
import app.locker.data.ImageBean
import app.locker.data.ImageCache
import app.locker.data.LockerDatabase
import app.locker.data.getColumnCount
import app.locker.data.loadUri
import app.storage.FileFinder
import app.storage2.StorageAccessActivity
import app.theme.ThemeHelper
import app.util.ViewAnimator
import app.util.DialogUtil
import app.storage.VaultFiles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Relies on StorageAccessActivity for checkAndRequestSdCard, findRootForPath, setResultPending and
 * backPressed.
 */
class ImageChildListActivity : StorageAccessActivity() {

    private lateinit var binding: ListScreenBinding
    /**
     * Set in onCreateOptionsMenu and null before the menu exists, which is why every use goes
     * through a safe call.
     */
    private var viewToggleItem: MenuItem? = null

    /**
     * Replaced once in onCreate and shared by reference with the adapter, so isLocked changes made
     * here appear on the next bind.
     */
    private var imageList = ArrayList<ImageBean>()
    /**
     * Holds the same ImageBean objects as imageList whose isLocked is true; lockItems processes
     * them in this order.
     */
    private val selectedList = ArrayList<ImageBean>()
    private var adapter: ImageChildListAdapter? = null
    private var folderName = ""
    /**
     * Written as the folder of every record that lockItems inserts.
     */
    private var outputFolder = ""
    private var selectAllNext = false
    /**
     * True only between onCreate and the first onResume, and only if a full-screen ad was actually
     * shown.
     */
    private var fullAdShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setLightStatusBar(false)
        super.onCreate(savedInstanceState)
        binding = ListScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setActionBarIconGone(supportActionBar)
        binding.titleView.typeface = AppFonts.typeface
        binding.emptyContainer.setBackgroundResource(ThemeHelper.getThemeColorRes(this))
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                // Starting as true makes the first "select all" tap take the selecting branch of
                // toggleSelectAll.
                selectAllNext = true
                // Takes the cached list and then clears the cache, so the list is handed over only
                // once; a missing list gives an empty screen rather than a crash.
                imageList = ImageCache.getImageList() ?: ArrayList()
                ImageCache.setImageList(null)
                folderName = intent.getStringExtra("foldername") ?: ""
                outputFolder = intent.getStringExtra("outputFolder") ?: ""
            }
            binding.titleView.text = folderName
            // The lock action does nothing while nothing is selected.
            binding.emptyContainer.setOnClickListener {
                if (selectedList.isNotEmpty()) {
                    val firstItem = selectedList[0]
                    lifecycleScope.launch(Dispatchers.Main) {
                        val filePath = withContext(Dispatchers.IO) {
                            // Only the first selected item's path is resolved here, and it is
                            // rebuilt from its relative path, folder and file name when the stored
                            // path is empty.
                            if (firstItem.filePath.isEmpty()) {
                                FileFinder.buildAbsoluteFilePath(this@ImageChildListActivity, firstItem.relativePath, firstItem.folderName, firstItem.fileName)
                            } else {
                                firstItem.filePath
                            }
                        }
                        // Only a false result leads on to the confirmation dialog; with true,
                        // nothing further happens on this tap.
                        val needsPermission = checkAndRequestSdCard(filePath)
                        if (!needsPermission) {
                            // The format string receives the selection count, for example 4 for
                            // four selected images.
                            val message = getString(R.string.move_item_s_from_sdcard).format(selectedList.size)
                            val title = getString(R.string.lock)
                            val positiveButtonText = getString(R.string.lock)
                            DialogUtil.showChoiceDialog(this@ImageChildListActivity, title, message, positiveButtonText) {
                                lockItems()
                            }
                        }
                    }
                }
            }
            // Runs after the IO block, so the adapter is built with the loaded list rather than
            // the empty initial one.
            updateAdapter(false)
        }
        setAdContainer(binding.adViewContainer)
        fullAdShown = AdManager.showFullAd(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_image_child_list, menu)
        viewToggleItem = menu.findItem(R.id.menu_view_toggle)
        // The menu item always offers the mode that is not showing: in grid mode it reads list
        // view.
        if (isGridDisplay()) {
            viewToggleItem?.setTitle(getString(R.string.list_view))
            viewToggleItem?.setIcon(R.drawable.ic_view_list)
        } else {
            viewToggleItem?.setTitle(getString(R.string.grid_view))
            viewToggleItem?.setIcon(R.drawable.ic_grid_view)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_view_toggle -> {
                if (isGridDisplay()) {
                    saveDisplayMode(false)
                    viewToggleItem?.setTitle(getString(R.string.grid_view))
                    viewToggleItem?.setIcon(R.drawable.ic_grid_view)
                } else {
                    saveDisplayMode(true)
                    viewToggleItem?.setTitle(getString(R.string.list_view))
                    viewToggleItem?.setIcon(R.drawable.ic_view_list)
                }
                // The preference has just flipped, so updateAdapter finds a mismatched adapter and
                // builds a new one with an animation.
                updateAdapter(true)
            }
            R.id.menu_select_all -> {
                toggleSelectAll()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun backPressed() {
        // Back first clears any selection; only a second press with nothing selected leaves the
        // screen.
        if (selectedList.isEmpty()) {
            super.backPressed()
        } else {
            clearSelection()
        }
    }

    private fun isGridDisplay(): Boolean {
        val preferences = DialogUtil.getPreferences(this)
        // Defaults to true, so grid is shown until the user switches to list.
        return preferences.getBoolean("display_view_ImageChildListActivity", true)
    }

    private fun updateAdapter(animate: Boolean) {
        if (isGridDisplay()) {
            // A new layout manager and adapter are needed only when none exists or its mode
            // differs from the preference; for example, grid preference with a list adapter
            // rebuilds, while grid with a grid adapter just rebinds.
            if (adapter == null || !adapter!!.isGridMode) {
                // The column count comes from getColumnCount with false as its second argument.
                binding.recyclerView.layoutManager = GridLayoutManager(this, getColumnCount(this, false))
                adapter = ImageChildListAdapter(imageList, true)
                binding.recyclerView.adapter = adapter
            } else {
                // Same mode: the adapter is pointed at imageList again and fully redrawn so
                // changed isLocked flags show.
                adapter!!.setItems(imageList)
                adapter!!.notifyDataSetChanged()
            }
        } else {
            if (adapter == null || adapter!!.isGridMode) {
                binding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                adapter = ImageChildListAdapter(imageList, false)
                binding.recyclerView.adapter = adapter
            } else {
                adapter!!.setItems(imageList)
                adapter!!.notifyDataSetChanged()
            }
        }
        binding.recyclerView.visibility = View.VISIBLE
        if (animate) {
            // Slides in over 500 ms, used only when the mode changed through the menu.
            ViewAnimator.slideIn(binding.recyclerView, 500)
        }
    }

    private fun saveDisplayMode(isGrid: Boolean) {
        val sharedPreferences = DialogUtil.getPreferences(this)
        val editor = sharedPreferences.edit()
        editor.putBoolean("display_view_ImageChildListActivity", isGrid)
        editor.apply()
    }

    private fun clearSelection() {
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                // Resets selectAllNext so that the next select all tap selects everything again.
                selectAllNext = true
                selectedList.clear()
                for (bean in imageList) {
                    bean.isLocked = false
                }
            }
            updateAdapter(false)
            updateTitle()
        }
    }

    // Toggles between selecting every item and clearing the selection
    private fun toggleSelectAll() {
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                // With five images, the first tap marks all five and fills selectedList; the
                // second tap unmarks them and empties it.
                if (selectAllNext) {
                    selectAllNext = false
                    selectedList.clear()
                    for (bean in imageList) {
                        bean.isLocked = true
                        selectedList.add(bean)
                    }
                } else {
                    selectAllNext = true
                    selectedList.clear()
                    for (bean in imageList) {
                        bean.isLocked = false
                    }
                }
            }
            updateAdapter(false)
            updateTitle()
        }
    }

    private fun updateTitle() {
        // With three selected, the title shows the count string formatted with 3; with none, it
        // falls back to the folder name.
        val title = if (selectedList.size > 0) {
            getString(R.string.no_of_items_selected).format(selectedList.size)
        } else {
            folderName
        }
        binding.titleView.text = title
    }

    private fun lockItems() {
        // MainScope is not tied to this activity's lifecycle, so the locking loop keeps running
        // even if the activity is destroyed.
        MainScope().launch(Dispatchers.Main) {
            val progressDialog = ProgressDialog(this@ImageChildListActivity)
            progressDialog.show()
            withContext(Dispatchers.IO) {
                // Waits two seconds with the progress dialog showing before any file is touched.
                delay(2000)
                // Each selected file is moved into the hidden locker folder on its storage root and recorded
                selectedList.forEachIndexed { index, bean ->
                    withContext(Dispatchers.Main) {
                        // The message is updated on the main thread; for index 0 of five items it
                        // is formatted with 1 and 5.
                        progressDialog.setMessage(getString(R.string.locking_items).format(index + 1, selectedList.size))
                    }
                    var filePath = bean.filePath
                    if (filePath.isEmpty()) {
                        filePath = FileFinder.buildAbsoluteFilePath(this@ImageChildListActivity, bean.relativePath, bean.folderName, bean.fileName)
                    }
                    // The locker folder is placed on the storage root that findRootForPath returns
                    // for this file, so files on different roots end up in different locker
                    // folders.
                    val rootPath = findRootForPath(filePath)
                    val lockerFolder = File(rootPath + "/.innovideolocker")
                    if (!lockerFolder.exists()) {
                        VaultFiles.makeDirs(lockerFolder)
                    }
                    // Checked again because makeDirs may fail; in that case the item is skipped
                    // without a record or a move.
                    if (lockerFolder.exists()) {
                        // The id is the current time followed by the loop index as text; time 1000
                        // with index 2 gives "10002".
                        val uniqueId = "" + System.currentTimeMillis() + index
                        // The new record keeps the file name and thumbnail path but takes
                        // outputFolder as its folder.
                        val newBean = ImageBean(uniqueId, bean.fileName, outputFolder, bean.thumbnailPath)
                        LockerDatabase.insertLockedFile(newBean)
                        // The file is stored under the id, not its original name; the database
                        // record is what links the two.
                        VaultFiles.moveFile(filePath, rootPath + "/.innovideolocker/" + uniqueId)
                        // The original path is passed to DialogUtil.deleteMediaFile after the
                        // move.
                        DialogUtil.deleteMediaFile(this@ImageChildListActivity, filePath)
                    }
                }
            }
            // Runs only after every selected item has been processed, then reports RESULT_EXIT to
            // the caller and closes.
            progressDialog.showSuccess {
                DialogUtil.showToast(this@ImageChildListActivity, getString(R.string.successfully_locked))
                AdManager.clearAdContainer(binding.adViewContainer)
                setResultPending(false)
                setResult(ImageListActivity.RESULT_EXIT, Intent())
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // After the first resume that follows a shown full ad, setResultPending gets false; on
        // every later resume it gets true.
        setResultPending(!fullAdShown)
        fullAdShown = false
    }

    /**
     * Changes the visible row directly instead of rebinding it, and keeps isLocked and
     * selectedList in step.
     */
    private fun toggleSelection(bean: ImageBean, view: View, isGrid: Boolean) {
        if (isGrid) {
            // In the grid layout, imageFour is the selection mark and imageOne the dimming layer;
            // the list layout uses imageThree and imageOne plus a tinted leftContainer.
            val indicatorImg = SquareImageGridBinding.bind(view).imageFour
            val dullOverlay = SquareImageGridBinding.bind(view).imageOne
            if (bean.isLocked) {
                bean.isLocked = false
                indicatorImg.visibility = View.GONE
                dullOverlay.visibility = View.GONE
                selectedList.remove(bean)
                updateTitle()
            } else {
                bean.isLocked = true
                indicatorImg.visibility = View.VISIBLE
                dullOverlay.visibility = View.VISIBLE
                ViewAnimator.fadeIn(indicatorImg, 300)
                selectedList.add(bean)
                updateTitle()
            }
        } else {
            val leftContainer = ImageTextCardBinding.bind(view).leftContainer
            val indicatorImage = ImageTextCardBinding.bind(view).imageThree
            val dullOverlay = ImageTextCardBinding.bind(view).imageOne
            if (bean.isLocked) {
                bean.isLocked = false
                leftContainer.setBackgroundResource(android.R.color.transparent)
                indicatorImage.visibility = View.GONE
                dullOverlay.visibility = View.GONE
                selectedList.remove(bean)
                updateTitle()
            } else {
                bean.isLocked = true
                leftContainer.setBackgroundResource(R.color.selected_card_view_color_light)
                indicatorImage.visibility = View.VISIBLE
                dullOverlay.visibility = View.VISIBLE
                ViewAnimator.fadeIn(indicatorImage, 300)
                selectedList.add(bean)
                updateTitle()
            }
        }
    }

    /**
     * Its mode is fixed at construction; updateAdapter replaces the adapter rather than changing
     * its mode.
     */
    private inner class ImageChildListAdapter(
        localImageList: ArrayList<ImageBean>,
        private val isGrid: Boolean
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Swapped by setItems, which does not notify the view itself; updateAdapter calls
         * notifyDataSetChanged right after.
         */
        private var items = localImageList

        fun setItems(localImageList: ArrayList<ImageBean>) {
            items = localImageList
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (isGrid) {
                SquareViewHolder(SquareImageGridBinding.inflate(layoutInflater, parent, false))
            } else {
                ListViewHolder(ImageTextCardBinding.inflate(layoutInflater, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Every bind sets both the visible and the hidden state, because recycled views may
            // still show a previous item's selection.
            val imageBean = items[position]
            if (isGrid) {
                val squareHolder = holder as SquareViewHolder
                val uri = Uri.parse(imageBean.uriString)
                loadUri(this@ImageChildListActivity, uri, squareHolder.bind.imageTwo)
                if (imageBean.isLocked) {
                    squareHolder.bind.imageFour.visibility = View.VISIBLE
                    squareHolder.bind.imageOne.visibility = View.VISIBLE
                } else {
                    squareHolder.bind.imageFour.visibility = View.GONE
                    squareHolder.bind.imageOne.visibility = View.GONE
                }
                // The listener captures this bean, so a recycled view always toggles the item it
                // currently shows.
                squareHolder.bind.overlayContainer.setOnClickListener { v -> toggleSelection(imageBean, v, isGrid) }
            } else {
                val listHolder = holder as ListViewHolder
                listHolder.bind.captionView.text = imageBean.fileName
                listHolder.bind.captionView.isSelected = true
                listHolder.bind.textView.text = imageBean.fileSize
                val uri = Uri.parse(imageBean.uriString)
                loadUri(this@ImageChildListActivity, uri, listHolder.bind.imageTwo)
                if (imageBean.isLocked) {
                    listHolder.bind.imageThree.visibility = View.VISIBLE
                    listHolder.bind.leftContainer.setBackgroundResource(R.color.selected_card_view_color_light)
                    listHolder.bind.imageOne.visibility = View.VISIBLE
                } else {
                    listHolder.bind.imageThree.visibility = View.GONE
                    listHolder.bind.leftContainer.setBackgroundResource(android.R.color.transparent)
                    listHolder.bind.imageOne.visibility = View.GONE
                }
                listHolder.bind.leftContainer.setOnClickListener { v -> toggleSelection(imageBean, v, isGrid) }
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        val isGridMode: Boolean
            get() = isGrid

        private inner class ListViewHolder(val bind: ImageTextCardBinding) : RecyclerView.ViewHolder(bind.root)

        private inner class SquareViewHolder(val bind: SquareImageGridBinding) : RecyclerView.ViewHolder(bind.root) {
            init {
                // imageThree is hidden once when the grid cell is created, since onBindViewHolder
                // never touches it in grid mode.
                bind.imageThree.visibility = View.GONE
            }
        }
    }
}
