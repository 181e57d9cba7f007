/*
 * Runs the hidden locker's home screen. It loads every album on an IO thread, shows the albums in
 * a grid or list RecyclerView, and sends each album's popup-menu choices (open, rename, delete,
 * lock, unlock) to helper functions. loadFolders is the central refresh: it rebuilds folderNames
 * and videoCount off the main thread, then hands the albums to displayFolders, which reuses the
 * adapter only when the adapter's fixed mode matches the saved view preference. onStart reloads on
 * each return to the screen unless a camera launch set skipReload. Lock toggles, view switches and
 * sort changes call loadFolders directly. On creation the screen also sets up purchases and the
 * banner ad, then either opens new intruder photos or counts toward a rating prompt.
 */
package kk.imagelocker

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.locker.data.LockerDatabase
import app.locker.data.Album as FolderBean
import app.locker.data.getColumnCount
import app.locker.data.InAppPurchaseManager as IapHelper
import app.locker.data.ImageBean as ImageEntity
import app.locker.data.getRateCount
import app.locker.data.getSortOrder
import app.locker.data.isRated
import app.locker.data.setHomeVisited
import app.locker.data.setRateCount
import app.locker.data.setRated
import app.locker.data.setSortOrder
import app.locker.data.ThemeChangeState as RecreateFlag
import app.locker.data.SpacingItemDecoration as SpacingDecoration

import app.databinding.ImageCardBinding as FolderGridItemBinding
import app.databinding.ItemImageBinding as FolderListItemBinding

import app.dialog.AdDialog
import app.dialog.ProgressDialog as LoadingDialog

import app.ads.AdManager
import app.theme.AppFonts

import java.io.File
import java.io.IOException

import kk.settings.IntruderImagesActivity
import kk.settings.SettingActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.storage.deleteRecursively
import app.storage.getStoragePath

import app.util.AppLogger as Logger
import app.common.AppActions as RatingHelper

import app.util.DialogUtil as AppUtils

class ImageListHiddenActivity : DrawerActivity() {

    /**
     * Built in onCreate. Its finish callback shows the drawer header, loads the banner ad and
     * builds the exit dialog, and onDrawerHeaderTap starts its purchase flow.
     */
    private var adHelper: IapHelper? = null

    /**
     * Set only when the options menu is inflated and null before that, hence the safe calls. Its
     * title names the view a tap switches to, not the current view.
     */
    private var toggleViewItem: MenuItem? = null

    /**
     * Null until the first non-empty load. It is replaced, not updated, whenever the saved view
     * mode differs from the mode it was built with.
     */
    private var adapter: ImageListAdapter? = null

    /**
     * Rebuilt on every loadFolders. The create and rename dialogs check it for duplicate names,
     * and openFolder passes it on as "allfolders". Names are compared exactly, so "Trip" and
     * "trip" count as different albums.
     */
    val folderNames: ArrayList<String> = arrayListOf()

    // Folder name -> stored folder flags; the first entry is "0" or another state
    var folderSettings: HashMap<String, ArrayList<String>> = HashMap()

    /**
     * Total item count over all albums from the last load. displayFolders shows it in the toolbar
     * as "Videos - N".
     */
    var videoCount = 0

    /**
     * Set only when captureVideo gets past the permission check, so the onStart after the camera
     * returns does not reload. onStart clears it after a single use.
     */
    private var skipReload = false

    /**
     * Posts the delayed intruder-screen launch from onCreate.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Shows a progress dialog, runs folderUnlocker on the IO dispatcher with that dialog, then
     * switches the dialog to its success state. MainScope is not tied to this activity's
     * lifecycle, so the coroutine is not cancelled when the activity is destroyed.
     */
    fun unlockImages(list: ArrayList<ImageEntity>) {
        MainScope().launch(Dispatchers.Main) {
            val dialog = LoadingDialog(this@ImageListHiddenActivity)
            dialog.show()
            withContext(Dispatchers.IO) {
                folderUnlocker(this@ImageListHiddenActivity, list, dialog)
            }
            dialog.showSuccess(UnlockSuccessNotifier(this@ImageListHiddenActivity))
        }
    }

    /**
     * Example: with grid preferred and a grid adapter already set, the new list is swapped in and
     * redrawn. After a switch to list, the list adapter fails the mode check, so a
     * LinearLayoutManager and a new list adapter are installed.
     */
    private fun displayFolders(list: ArrayList<FolderBean>) {

        // An empty result shows the empty-folder image in place of the list.
        if (list.size <= 0) {
            mainBinding.image.visibility = View.VISIBLE
            mainBinding.recyclerView.visibility = View.GONE
        } else {
            // Reusing the adapter keeps the current layout manager. A mode change needs both a new
            // layout manager and a new adapter, because the adapter's mode is fixed at
            // construction.
            if (isGridView() && adapter != null && adapter!!.isGridMode()) {
                adapter!!.setItems(list)
                adapter!!.notifyDataSetChanged()
            } else if (isGridView()) {
                val layoutManager = GridLayoutManager(this, getColumnCount(this, true))
                mainBinding.recyclerView.layoutManager = layoutManager
                adapter = ImageListAdapter(list, true)
                mainBinding.recyclerView.adapter = adapter
            } else if (!isGridView() && adapter != null && !adapter!!.isGridMode()) {
                adapter!!.setItems(list)
                adapter!!.notifyDataSetChanged()
            } else {

                val layoutManager =
                    LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                mainBinding.recyclerView.layoutManager = layoutManager
                adapter = ImageListAdapter(list, false)
                mainBinding.recyclerView.adapter = adapter
            }
            mainBinding.image.visibility = View.GONE
            mainBinding.recyclerView.visibility = View.VISIBLE
        }
        // Runs on both branches, so the count is refreshed even when no albums are shown.
        mainBinding.toolbarNext.text = "Videos - $videoCount"
    }

    /**
     * Inserts a timestamp-id entry named "Main album" only when the last load did not list it.
     * Once a later load lists it, further taps insert nothing.
     */
    private fun openMainAlbum() {
        if (!folderNames.contains("Main album")) {
            LockerDatabase.insertLockedFile(
                ImageEntity(
                    System.currentTimeMillis().toString(),
                    folderName = "Main album",
                )
            )
        }
        setResultPending(false)
        val intent = Intent(this, ImageListActivity::class.java)
        intent.putExtra("folder", "Main album")
        // The result code from the album screen goes to handleRequestResult, as for every other
        // screen opened here.
        startActivityForResult(intent) { handleRequestResult(it.resultCode) }
    }

    /**
     * checkCameraPermission returns true when it had to ask. The camera therefore starts only when
     * permission is already held or runtime permissions are not in use, and
     * onRequestPermissionsResult calls this method again after a grant.
     */
    private fun captureVideo() {
        if (!checkCameraPermission()) {
            setResultPending(false)
            skipReload = true
            // The current millisecond time names the file, and the same name is later passed to
            // addCameraVideo.
            val fileName = System.currentTimeMillis().toString()
            val folderFile = File(getStoragePath() + "/.innovideolocker")
            folderFile.mkdirs()
            val videoFile = File(folderFile, fileName)
            videoFile.createNewFile()
            val videoUri: Uri
            // The authority passed is packageName, so a FileProvider must be declared with that
            // authority and a path covering this folder. Otherwise getUriForFile throws.
            videoUri = FileProvider.getUriForFile(this, packageName, videoFile)
            try {
                val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                // Only RESULT_OK passes the file name on to addCameraVideo. The launch itself
                // happens after the camera-screen checks above.
                startActivityForResult(intent) {
                    if (it.resultCode == RESULT_OK) {

                        lifecycleScope.launch(Dispatchers.Main) {
                            addCameraVideo(this@ImageListHiddenActivity, fileName)
                        }
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Example: an album whose first stored flag is "0" arrives with isLocked true, and
     * setLockState receives false. The list reloads only after the IO write finishes.
     */
    private fun toggleFolderLock(isLocked: Boolean, folder: FolderBean) {

        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                setLockState(this@ImageListHiddenActivity, folder, !isLocked)
            }
            loadFolders()
        }
    }

    /**
     * Returns true only when it has just started a permission request. It returns false when
     * permission is held or the check does not apply.
     */
    private fun checkCameraPermission(): Boolean {
        if (AppUtils.supportsRuntimePermissions(this)) {
            val permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            if (permission != PackageManager.PERMISSION_GRANTED) {
                setResultPending(false)
                // The code 2909 is matched in onRequestPermissionsResult to resume the capture.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CAMERA),
                    2909,
                )
                return true
            }
        }
        return false
    }

    /**
     * Starts the purchase flow unless hasSuccessFlag reports a finished purchase, in which case an
     * information dialog is shown instead. adHelper can still be null here, and then the tap does
     * nothing.
     */
    override fun onDrawerHeaderTap() {
        if (!AppUtils.hasSuccessFlag(this)) {
            setResultPending(false)

            adHelper?.launchPurchaseFlow()
        } else {
            AppUtils.showMessageDialog(
                this,
                getString(R.string.message),
                getString(R.string.you_have_already_purchased),
            )
        }
    }

    /**
     * Follows the same progress, work and success sequence as unlockImages, but on lifecycleScope,
     * so the coroutine is cancelled with the activity.
     */
    fun deleteFolder(files: ArrayList<ImageEntity>, folderName: String) {

        lifecycleScope.launch(Dispatchers.Main) {
            val dialog = LoadingDialog(this@ImageListHiddenActivity)
            dialog.show()
            withContext(Dispatchers.IO) {
                deleteItems(this@ImageListHiddenActivity, files, folderName, dialog)
            }
            dialog.showSuccess(DeleteCompleteAction(this@ImageListHiddenActivity))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_menu)
        val titleView = mainBinding.toolbarTitle
        titleView.typeface = AppFonts.typeface
        titleView.text = getString(R.string.cmn_released)

        mainBinding.image.setImageResource(R.drawable.empty_folder)
        // Added once here because item decorations accumulate. Adding it in displayFolders would
        // stack the spacing on every adapter rebuild.
        mainBinding.recyclerView.addItemDecoration(SpacingDecoration(5))
        adHelper = IapHelper(this) {
            Logger.log("IAPLocalHelper finished")
            updateHeaderVisibility()
            AdManager.loadBannerAd(this@ImageListHiddenActivity)
            exitDialog = AdDialog(this@ImageListHiddenActivity)
        }

        // The intruder count is read on the IO dispatcher. setHomeVisited runs straight after,
        // before the 500 ms delayed launch fires.
        lifecycleScope.launch(Dispatchers.Main) {
            val intruderCount = withContext(Dispatchers.IO) {
                newIntruderCount(this@ImageListHiddenActivity)
            }
            // Show captured intruder photos first, otherwise maybe ask for a rating
            if (intruderCount >= 1) {
                // The intruder screen opens after a 500 ms delay, and its result goes through
                // handleRequestResult.
                mainHandler.postDelayed({
                    setResultPending(false)
                    val intent = AppUtils.createIntent(this@ImageListHiddenActivity, IntruderImagesActivity::class.java)
                    intent.putExtra("from", "home")
                    startActivityForResult(intent) { handleRequestResult(it.resultCode) }
                }, 500L)
            } else {
                showRatingPrompt()
            }
            setHomeVisited(this@ImageListHiddenActivity, true)
        }
    }

    /**
     * The toggle item's title names the other view: "list" while the grid is shown, and "grid"
     * while the list is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_image_list, menu)
        toggleViewItem = menu.findItem(R.id.menu_switch_view)
        val title = if (isGridView()) {
            getString(R.string.cmn_list_view)
        } else {
            getString(R.string.cmn_grid_view)
        }
        toggleViewItem?.title = title
        return true
    }

    override fun onDestroy() {
        super.onDestroy()

        // lifecycleScope is already cancelled at this point, so cleanup of the share folder runs
        // on MainScope so that it is not dropped.
        MainScope().launch(Dispatchers.IO) {
            deleteRecursively(
                getStoragePath() + "/.innovideolocker/share",
                false,
            )
        }

        AdManager.destroyBannerAd()
    }

    /**
     * Returns true for every id, including ones not listed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                toggleDrawer()
            }

            // Opens the rating flow and marks the app as rated, so showRatingPrompt no longer
            // asks.
            R.id.menu_articles -> {
                setResultPending(false)
                RatingHelper.rateApp(this)
                setRated(this, true)
            }

            R.id.menu_settings -> {
                setResultPending(false)
                startActivityForResult(
                    AppUtils.createIntent(
                        this,
                        SettingActivity::class.java,
                    ),
                ) { handleRequestResult(it.resultCode) }
            }

            // Opens a share of the app message text.
            R.id.menu_rate -> {
                setResultPending(false)
                RatingHelper.shareText(this, getString(R.string.share_app_msg))
            }

            R.id.menu_create_folder -> {
                showCreateFolderDialog()
            }

            // The preference is written before loadFolders, so displayFolders sees the new mode
            // and builds a matching adapter.
            R.id.menu_switch_view -> {
                if (isGridView()) {
                    setGridViewPref(false)
                    toggleViewItem?.title = getString(R.string.cmn_grid_view)
                    loadFolders()
                } else {
                    setGridViewPref(true)
                    toggleViewItem?.title = getString(R.string.cmn_list_view)
                    loadFolders()
                }
            }

            R.id.menu_display_options -> {
                showDisplayOptions()
            }

            R.id.menu_main_album -> {
                openMainAlbum()
            }

            R.id.menu_capture_video -> {
                captureVideo()
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 2909) {
            // An empty grantResults, as happens when the request is cancelled, is treated as a
            // denial.
            if (grantResults.isNotEmpty() && grantResults.get(0) == PackageManager.PERMISSION_GRANTED) {
                Logger.log("Permission Granted")
                // After 500 ms captureVideo runs again. This time checkCameraPermission returns
                // false, so the file is created and the camera opens.
                Handler(Looper.getMainLooper()).postDelayed(
                    { captureVideo() },
                    500L,
                )

            } else {
                Logger.log("Permission Denied")
                AppUtils.showToast(this@ImageListHiddenActivity, "Permission required to use camera")

            }
        }
    }

    /**
     * When RecreateFlag is pending, this activity is replaced by a new instance and nothing is
     * loaded. Otherwise the list reloads on each start except the one right after a camera launch.
     */
    override fun onStart() {
        super.onStart()

        // A pending recreate restarts this screen instead of reloading it
        if (RecreateFlag.isPending()) {
            RecreateFlag.setPending(false)
            val intent = Intent(this, ImageListHiddenActivity::class.java)
            startActivity(intent)
            finish()
            return
        }
        if (!skipReload) {
            loadFolders()
        }
        skipReload = false
    }

    /**
     * Action strings must match exactly those sent by showItemMenu. Any other string does nothing.
     */
    private fun handleFolderAction(action: String, folder: FolderBean) {
        when (action) {
            "Rename" -> {
                // The dialog is prefilled with the current name, and the cursor is placed at its
                // end.
                val input = EditText(this)
                input.inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                input.setText(folder.folderName)
                input.setSelection(folder.folderName.length)
                val builder = AlertDialog.Builder(this)
                    .setTitle(getString(R.string.title_rename))
                    .setView(input)
                builder.setPositiveButton(getString(R.string.cmn_ok)) { _, _ ->

                    val title = input.text?.toString()?.trim() ?: ""
                    if (title.isNotEmpty()) {
                        if (folderNames.contains(title)) {
                            AppUtils.showToast(
                                this@ImageListHiddenActivity,
                                getString(R.string.folder_already_exists),
                            )
                        } else {
                            lifecycleScope.launch(Dispatchers.Main) {
                                renameAlbum(this@ImageListHiddenActivity, title, folder)
                            }
                        }
                    }
                }
                builder.setNegativeButton(getString(R.string.cmn_cancel), null)
                val dialog = builder.create()
                dialog.show()
                // The window flags are cleared after show() so the EditText can take focus, and
                // the keyboard is then forced visible.
                dialog.getWindow()?.clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                )
                dialog.getWindow()
                    ?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                input.requestFocus()
            }

            "Delete" -> {
                // confirmDelete handles the confirmation and the deletion.
                lifecycleScope.launch(Dispatchers.Main) {
                    confirmDelete(this@ImageListHiddenActivity, folder)
                }
            }

            "UnLock Folder" -> {
                lifecycleScope.launch(Dispatchers.Main) {
                    // The unlock menu item is disabled for folders with no images, so index 0
                    // exists whenever this action is reached. Only the first image is checked
                    // before the confirmation is shown.
                    if (requestSdCardAccess(folder.images[0].fileId)) {
                        return@launch
                    }
                    // The album name fills the placeholder in the localized confirmation text.
                    // AlbumUnlockAction runs only on "yes".
                    val message = String.format(
                        getString(R.string.are_you_sure_you_want_to_unLock),
                        folder.folderName,
                    )
                    AppUtils.showChoiceDialog(
                        this@ImageListHiddenActivity,
                        getString(R.string.warning),
                        message,
                        getString(R.string.yes),
                        AlbumUnlockAction(folder, this@ImageListHiddenActivity),
                    )
                }
            }
        }
    }

    /**
     * Applies the same trim, blank and duplicate checks as rename before addFolder creates the
     * album.
     */
    private fun showCreateFolderDialog() {
        val input = EditText(this)
        input.hint = "Title"
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        val builder = AlertDialog.Builder(this)
            .setTitle(getString(R.string.title_create_folder))
            .setView(input)
        builder.setPositiveButton(getString(R.string.cmn_create)) { _, _ ->

            val title = input.text?.toString()?.trim() ?: ""
            if (title.isNotEmpty()) {
                if (folderNames.contains(title)) {
                    AppUtils.showToast(
                        this@ImageListHiddenActivity,
                        getString(R.string.folder_already_exists),
                    )
                } else {
                    lifecycleScope.launch(Dispatchers.Main) {
                        addFolder(this@ImageListHiddenActivity, title)
                    }
                }
            }
        }
        builder.setNegativeButton(getString(R.string.cmn_cancel), null)
        val dialog = builder.create()
        dialog.show()
        dialog.getWindow()?.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        dialog.getWindow()
            ?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        input.requestFocus()
    }

    /**
     * Option index 0 is alphabetical and index 1 is positional. The stored sort order is that
     * index.
     */
    private fun showDisplayOptions() {
        val options = arrayOf(
            getString(R.string.cl_articles_display_alphabetical),
            getString(R.string.cl_articles_display_positional),
        )

        // The choice listener is null, so the selection is read from the list view only when OK is
        // pressed. Example: picking the second item stores 1 and reloads the list.
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.cl_chapters_display_title))
            .setSingleChoiceItems(options, getSortOrder(this), null)
            .setPositiveButton(getString(R.string.cmn_ok)) { dialogInterface, _ ->
                setSortOrder(this, (dialogInterface as AlertDialog).listView.checkedItemPosition)
                loadFolders()
            }
            .setNegativeButton(getString(R.string.cmn_cancel), null)
            .create()
            .show()
    }

    /**
     * A missing preference means grid view. The key is specific to this screen.
     */
    private fun isGridView(): Boolean {
        return AppUtils.getPreferences(this).getBoolean(
            "display_view_ImageListHiddenActivity",
            true,
        )
    }

    private fun setGridViewPref(isGrid: Boolean) {
        val editor = AppUtils.getPreferences(this).edit()
        editor.putBoolean(
            "display_view_ImageListHiddenActivity",
            isGrid,
        )
        editor.apply()
    }

    /**
     * Passes the album name and all loaded names to the child screen, and its result goes through
     * handleRequestResult.
     */
    private fun openFolder(folder: FolderBean, view: View) {
        setResultPending(false)
        val intent = Intent(this, ImageChildListHiddenActivity::class.java)
        intent.putExtra("foldername", folder.folderName)
        intent.putStringArrayListExtra("allfolders", folderNames)
        // The new screen scales up from the tapped view's full bounds.
        val options = ActivityOptionsCompat.makeScaleUpAnimation(
            view,
            0,
            0,
            view.width,
            view.height,
        )
        startActivityForResult(intent, options) { handleRequestResult(it.resultCode) }
    }

    /**
     * Hides both the list and the empty image while the progress indicator shows, so stale content
     * is never visible during a load.
     */
    fun loadFolders() {
        lifecycleScope.launch(Dispatchers.Main) {
            mainBinding.image.visibility = View.GONE
            mainBinding.recyclerView.visibility = View.GONE
            mainBinding.progress.visibility = View.VISIBLE

            val list = withContext(Dispatchers.IO) {
                val folders = loadAlbums(this@ImageListHiddenActivity)
                folderNames.clear()
                for (folder in folders) {
                    folderNames.add(folder.folderName)
                }
                // Example: albums holding 3 and 2 items give videoCount 5, shown as "Videos - 5".
                videoCount = folders.sumOf { it.images.size }
                folders
            }

            mainBinding.progress.visibility = View.GONE
            displayFolders(list)
        }
    }

    /**
     * Each call without a rating raises the count by one until it equals 5. Example: 4 becomes 5,
     * and the next call shows the dialog.
     */
    private fun showRatingPrompt() {
        if (!isRated(this@ImageListHiddenActivity)) {
            val count = getRateCount(this@ImageListHiddenActivity)
            // At exactly 5 the count is not raised. If the dialog is dismissed with neither
            // button, it appears again on the next call.
            if (count == 5) {
                AlertDialog.Builder(this@ImageListHiddenActivity)
                    .setMessage(getString(R.string.rating_message))
                    .setPositiveButton(getString(R.string.yes)) {
                            _, _ ->
                        setResultPending(false)
                        RatingHelper.rateApp(this@ImageListHiddenActivity)
                        setRated(
                            this@ImageListHiddenActivity,
                            true,
                        )
                    }
                    .setNegativeButton(getString(R.string.rating_remind_me_later)) {
                            // "Remind me later" resets the count to 1, so four more calls pass
                            // before the dialog reappears.
                            _, _ ->
                        setRateCount(
                            this@ImageListHiddenActivity,
                            1,
                        )
                    }.show()
            } else {
                setRateCount(
                    this@ImageListHiddenActivity,
                    count + 1,
                )
            }
        }
    }

    /**
     * Lock and unlock are enabled only for albums with items. Rename and delete are always
     * available.
     */
    private fun showItemMenu(view: View, folder: FolderBean) {
        val popup = PopupMenu(this@ImageListHiddenActivity, view)
        popup.menuInflater.inflate(R.menu.menu_item_image_list, popup.menu)

        val lockerItem = popup.menu.findItem(R.id.menu_folder_lock)
        val unlockItem = popup.menu.findItem(R.id.menu_unlock_folder)

        if (folder.images.isNotEmpty()) {
            lockerItem.isEnabled = true
            unlockItem.isEnabled = true
        } else {
            lockerItem.isEnabled = false
            unlockItem.isEnabled = false
        }

        // An album with no entry in folderSettings counts as unlocked. Its first stored flag equal
        // to "0" means locked and sets the title to unlock.
        var isLockedItem = false
        val savedSettings = folderSettings[folder.folderName]
        if (savedSettings != null) {
            isLockedItem = savedSettings[0] == "0"
        }
        lockerItem.setTitle(
            if (isLockedItem) R.string.menu_unlock_folder else R.string.menu_lock_folder
        )

        // isLockedItem is captured when the menu opens, so the toggle uses the state that was
        // shown to the user.
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_delete_folder -> {
                    handleFolderAction("Delete", folder)
                }

                R.id.menu_folder_lock -> {
                    toggleFolderLock(isLockedItem, folder)
                }

                R.id.menu_rename_folder -> {
                    handleFolderAction("Rename", folder)
                }

                R.id.menu_unlock_folder -> {
                    handleFolderAction("UnLock Folder", folder)
                }
            }
            true
        }
        popup.show()
    }

    /**
     * Renders albums in one fixed mode chosen at construction. displayFolders builds a new adapter
     * when the mode changes instead of flipping this one.
     */
    inner class ImageListAdapter(items: ArrayList<FolderBean>, gridMode: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var items = items
        private var gridMode = gridMode

        fun isGridMode(): Boolean {
            return gridMode
        }

        /**
         * viewType is ignored. gridMode alone chooses the item layout, so all rows share one
         * holder type.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (gridMode) {
                val gridBinding = FolderGridItemBinding.inflate(layoutInflater, parent, false)
                GridViewHolder(gridBinding)
            } else {
                val listBinding = FolderListItemBinding.inflate(layoutInflater, parent, false)
                ListViewHolder(listBinding)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val folder = items[position]
            if (gridMode) {
                val gvh = holder as GridViewHolder
                gvh.binding.subtitleView.text = folder.folderName
                // The title view shows the album's item count, and the subtitle shows its name.
                gvh.binding.titleView.text = folder.images.size.toString()

                loadThumbnail(folder, gvh.binding.squareImage)

                gvh.binding.squareImage.setOnClickListener { openFolder(folder, it) }
                gvh.binding.squareImage.setOnLongClickListener {
                    showItemMenu(it, folder)
                    // Consumed, so the release after the long press does not open the folder too.
                    true
                }
                // The small image view opens the same popup menu as a long press.
                gvh.binding.imageView.setOnClickListener { showItemMenu(it, folder) }
            } else {
                val lvh = holder as ListViewHolder
                // Example: "Trip" holding 3 items reads "Trip (3)".
                lvh.binding.itemImageDate.text = folder.folderName + " (" + folder.images.size + ")"
                loadThumbnail(folder, lvh.binding.itemImageThumb)

                lvh.binding.itemRoot.setOnClickListener { openFolder(folder, it) }
                lvh.binding.itemRoot.setOnLongClickListener {
                    showItemMenu(it, folder)
                    true
                }
                lvh.binding.itemImageAction.setOnClickListener { showItemMenu(it, folder) }
            }
        }

        /**
         * Shows the folder's cover: the saved cover or the first file, or the folder icon for an
         * empty or cover-locked folder.
         */
        private fun loadThumbnail(folder: FolderBean, view: ImageView) {

            // Each bind starts its own coroutine, which loads the cover on the main thread through
            // loadCover.
            lifecycleScope.launch(Dispatchers.Main) {
                loadCover(this@ImageListHiddenActivity, view, folder)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * Replaces only the reference. The caller must call notifyDataSetChanged, as
         * displayFolders does.
         */
        fun setItems(items: ArrayList<FolderBean>) {
            this.items = items
        }

        private inner class GridViewHolder(bind: FolderGridItemBinding) : RecyclerView.ViewHolder(bind.root) {
            val binding = bind
        }

        private inner class ListViewHolder(bind: FolderListItemBinding) : RecyclerView.ViewHolder(bind.root) {
            val binding = bind
        }

    }
}
