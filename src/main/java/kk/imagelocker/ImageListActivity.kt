/*
 * Shows the device's MediaStore video entries grouped into one album per bucket, as a grid or a
 * list, and opens an album's contents in ImageChildListActivity on tap. onCreate starts
 * loadImagesAsync, which queries and groups on the IO dispatcher, then on the main thread replaces
 * allImages and calls updateLayoutManager to build or refresh the adapter. The grid-or-list choice
 * is kept in shared preferences under PREF_KEY. The options menu toggles it and calls
 * updateLayoutManager again, which swaps in a new adapter whenever the mode no longer matches.
 * Opening an album hands its items over through ImageCache and then waits for the child's result
 * code.
 */
package kk.imagelocker

import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdManager
import app.theme.AppFonts
import app.databinding.ImageCardBinding
import app.databinding.ItemImageBinding
import app.databinding.ListLoadingBinding
import app.locker.data.Album
import app.locker.data.ImageBean
import app.locker.data.ImageCache
import app.locker.data.SpacingItemDecoration
import app.locker.data.getColumnCount
import app.locker.data.loadUri
import app.storage2.StorageAccessActivity
import app.util.DialogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageListActivity : StorageAccessActivity() {
    private lateinit var binding: ListLoadingBinding
    /**
     * Null until updateLayoutManager first runs. Its grid flag is fixed, so a mode change replaces
     * the whole adapter rather than altering it.
     */
    private var adapter: ImageAdapter? = null
    /**
     * Albums backing the adapter, in the order built by loadImagesAsync; written only on the main
     * thread after a load.
     */
    private val allImages = ArrayList<Album>()
    /**
     * Null until onCreateOptionsMenu runs; every update to it goes through a null-checked call.
     */
    private var displayModeItem: MenuItem? = null
    /**
     * Holds the result of showFullAd in onCreate; the first onResume reads it and then resets it.
     */
    private var fullAdShown = false

    /**
     * Taken from the launching intent's "folder" extra and forwarded unchanged to each child
     * screen as "outputFolder"; empty when the extra is absent.
     */
    private var outputFolder = ""

    /**
     * Grid is the default: when PREF_KEY has never been written, this returns true.
     */
    private fun isGridDisplay(): Boolean {
        return DialogUtil.getPreferences(this)
            .getBoolean(PREF_KEY, true)
    }

    private fun openFolder(data: Album, view: View) {
        setResultPending(false)
        // The child screen gets this album's items through the cache, so they are set before it
        // starts.
        ImageCache.setImageList(data.images)

        val intent = Intent(this, ImageChildListActivity::class.java)
        intent.putExtra("foldername", data.folderName)
        intent.putExtra("outputFolder", outputFolder)
        // The child screen scales up from the tapped view, because the start rectangle is the
        // view's own bounds, from its top-left corner at 0,0 to its width and height.
        val options = ActivityOptionsCompat.makeScaleUpAnimation(
            view,
            0,
            0,
            view.width,
            view.height
        )
        // RESULT_EXIT from the child closes this list as well. Any other result code is passed on
        // to handleRequestResult.
        startActivityForResult(intent, options) {
            if (it.resultCode == RESULT_EXIT) {
                setResultPending(false)
                finish()
            } else {
                handleRequestResult(it.resultCode)
            }

        }
    }

    /**
     * apply updates the in-memory preferences at once, so an isGridDisplay call made right after
     * sees the new value even though the disk write happens later.
     */
    private fun saveDisplayMode(displayModeType: Boolean) {
        val preferences = DialogUtil.getPreferences(this)
        val editor = preferences.edit()
        editor.putBoolean(PREF_KEY, displayModeType)
        editor.apply()
    }

    /**
     * Queries the video collection with the most recently modified rows first and turns each row
     * into an ImageBean. Each row's bucket id is also added to mediaTypes, so an insertion-ordered
     * set passed in keeps the buckets in first-seen order. Returns an empty list if the query
     * yields no cursor.
     */
    private fun queryImages(mediaTypes: MutableSet<Int>): ArrayList<ImageBean> {
        val list = ArrayList<ImageBean>()
        val projection: Array<String>
        val selectionArgs: Array<String>? = null
        val selection: String? = null

        val sortBy = MediaStore.Video.Media.DATE_MODIFIED + " desc"

        // RELATIVE_PATH is requested only on Android 10 or higher. The column lookup and the read
        // below are gated by the same check, so the -1 index is never read.
        if (DialogUtil.isAndroid10OrHigher(this)) {
            projection = arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.RELATIVE_PATH
            )
        } else {
            projection = arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.SIZE
            )
        }

        val cursor = contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            sortBy
        )
        if (cursor != null) {
            // getColumnIndexOrThrow throws if a column is missing from the projection, so these
            // lookups must match the projection chosen above.
            val indexId = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
            val indexPath = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
            val indexDisplayName =
                cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)
            val indexBucket =
                cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)
            val indexBucketId = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID)
            val indexSize = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE)

            val indexRelPath = if (DialogUtil.isAndroid10OrHigher(this)) {
                cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RELATIVE_PATH)
            } else {
                -1
            }

            while (cursor.moveToNext()) {
                val data = ImageBean()
                val id = cursor.getLong(indexId)
                val contentUri = ContentUris.withAppendedId(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    id
                )
                data.uriString = contentUri.toString()
                // Null text columns become empty strings, so later string use never meets null.
                data.filePath = cursor.getString(indexPath) ?: ""
                data.fileName = cursor.getString(indexDisplayName) ?: ""
                // mediaType holds the bucket id, not a media kind, and the grouping in
                // loadImagesAsync keys albums on it.
                data.mediaType = cursor.getInt(indexBucketId)
                data.folderName = cursor.getString(indexBucket) ?: ""


                val fileSize = cursor.getLong(indexSize)
                // The size is formatted once here, so each ImageBean carries display text rather
                // than a byte count.
                val formatSize = DialogUtil.formatSize(this, fileSize)
                data.fileSize = formatSize

                if (DialogUtil.isAndroid10OrHigher(this)) {
                    val relativePath = cursor.getString(indexRelPath) ?: ""
                    data.relativePath = relativePath
                }
                list.add(data)
                mediaTypes.add(data.mediaType)
            }
            cursor.close()
        }
        return list
    }

    private fun loadImagesAsync() {
        lifecycleScope.launch(Dispatchers.Main) {
            binding.progressBar.isVisible = true

            // The local allImages shadows the field, so the IO thread builds its own list and
            // never touches the list the adapter reads.
            val albums = withContext(Dispatchers.IO) {
                val mediaType = LinkedHashSet<Int>()
                val allImages = queryImages(mediaType)


                // one album per bucket id, in first-seen order
                val albums = ArrayList<Album>()
                // Because the cursor is sorted newest first, the album whose bucket holds the most
                // recently modified item comes first.
                mediaType.forEach { _ ->
                    val data = Album()
                    data.images = ArrayList()
                    albums.add(data)
                }


                // Each item goes to the album at its bucket's position in the set. Example: rows A
                // in bucket 7, B in bucket 3 and C in bucket 7 give the set {7, 3}, so A and C
                // land in album 0 and B in album 1. folderName is rewritten for each item, so an
                // album keeps its last item's bucket name.
                allImages.forEach { data ->
                    val hashIndex = mediaType.indexOf(data.mediaType)
                    val childList = albums[hashIndex].images
                    albums[hashIndex].folderName = data.folderName
                    childList.add(data)
                }
                albums
            }

            // This runs on the main thread after the IO block ends, so the adapter is created or
            // refreshed only once the albums are complete; the adapter's list changes only here.
            allImages.clear()
            allImages.addAll(albums)
            binding.progressBar.isVisible = false

            updateLayoutManager()
        }
    }

    /**
     * Grid cell: the subtitle shows the album name and the title shows the item count, and the
     * imageView is hidden in every cell.
     */
    private inner class GridViewHolder(val binding: ImageCardBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            binding.subtitleView.typeface = AppFonts.typeface
            binding.imageView.visibility = View.GONE
        }
    }

    /**
     * List row with the action view hidden; the date text field is reused for the name and count.
     */
    private inner class ListViewHolder(val binding: ItemImageBinding) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            binding.itemImageDate.typeface = AppFonts.typeface
            binding.itemImageAction.visibility = View.GONE
        }
    }


    /**
     * The mode is fixed at construction and decides which holder type is inflated.
     * onBindViewHolder casts on the same flag, so one adapter never mixes holder types.
     */
    private inner class ImageAdapter(private val gridModeType: Boolean) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {


        override fun getItemCount(): Int {
            return allImages.size
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder
            if (gridModeType) {
                holder = GridViewHolder(ImageCardBinding.inflate(layoutInflater, viewGroup, false))
            } else {
                holder = ListViewHolder(ItemImageBinding.inflate(layoutInflater, viewGroup, false))
            }
            return holder
        }

        /**
         * Click listeners are set on each bind to capture the album at that position, so a
         * recycled holder opens the album it now shows.
         */
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val data = allImages[position]
            if (gridModeType) {
                val holder = viewHolder as GridViewHolder

                holder.binding.subtitleView.text = data.folderName
                holder.binding.titleView.text = data.images.size.toString()

                loadFolderThumbnail(data, holder.binding.squareImage)
                holder.binding.squareImage.setOnClickListener { v ->
                    onGridItemClick(data, v)
                }
            } else {
                val holder = viewHolder as ListViewHolder
                // For example, an album named Camera with 12 items reads "Camera - 12".
                holder.binding.itemImageDate.text = data.folderName + " - " + data.images.size

                loadFolderThumbnail(data, holder.binding.itemImageThumb)

                holder.binding.itemRoot.setOnClickListener { v ->
                    onListItemClick(data, v)
                }
            }
        }

        /**
         * Uses the album's first item, which is its most recently modified one given the query
         * order; an empty album shows the folder icon instead.
         */
        private fun loadFolderThumbnail(data: Album, imageView: ImageView) {
            if (data.images.size >= 1) {
                val uri = Uri.parse(data.images[0].uriString)
                loadUri(this@ImageListActivity, uri, imageView)
            } else {
                imageView.setImageResource(app.R.drawable.ic_folder)
            }
        }

        private fun onGridItemClick(data: Album, v: View) {
            openFolder(data, v)
        }

        private fun onListItemClick(data: Album, v: View) {
            openFolder(data, v)
        }

        /**
         * Lets updateLayoutManager compare this adapter's fixed mode with the stored preference.
         */
        fun isGridMode(): Boolean {
            return gridModeType
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListLoadingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        setActionBarIconGone(supportActionBar)

        binding.titleView.typeface = AppFonts.typeface
        binding.titleView.text = getString(R.string.path)


        binding.recyclerView.addItemDecoration(SpacingItemDecoration(5))


        // Read before any album can be opened, since openFolder forwards it.
        outputFolder = intent.getStringExtra("folder") ?: ""


        loadImagesAsync()

        fullAdShown = AdManager.showFullAd(this)

    }

    /**
     * Rebuilds the layout manager and adapter only when there is no adapter yet or its mode
     * differs from the stored preference. Otherwise the existing adapter is told to rebind
     * everything, which is the path taken after a reload in the same mode.
     */
    private fun updateLayoutManager() {
        if (isGridDisplay()) {
            if (adapter == null || !adapter!!.isGridMode()) {
                binding.recyclerView.layoutManager =
                    GridLayoutManager(this, getColumnCount(this, true))
                adapter = ImageAdapter(true)
                binding.recyclerView.adapter = adapter
            } else {
                adapter?.notifyDataSetChanged()
            }

        } else {
            if (adapter == null || adapter!!.isGridMode()) {
                binding.recyclerView.layoutManager = LinearLayoutManager(
                    this, RecyclerView.VERTICAL, false
                )
                adapter = ImageAdapter(false)
                binding.recyclerView.adapter = adapter
            } else {
                adapter?.notifyDataSetChanged()
            }
        }
    }


    companion object {
        /**
         * Key for the stored grid-or-list choice; true means grid.
         */
        private const val PREF_KEY = "display_view_ImageListActivity"

        // result code from the child list that closes this screen too
        const val RESULT_EXIT = 1111
    }


    /**
     * The icon and title reflect the stored mode when the menu is built, so they match the layout
     * after a restart.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.actionbar, menu)
        displayModeItem = menu.findItem(R.id.display_mode)

        if (isGridDisplay()) {
            displayModeItem?.title = getString(R.string.grid_view)
            displayModeItem?.setIcon(app.R.drawable.ic_grid)
        } else {
            displayModeItem?.title = getString(R.string.list_view)
            displayModeItem?.setIcon(app.R.drawable.ic_list)
        }
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.display_mode -> {
                // The preference is saved before updateLayoutManager, which reads it back to
                // decide the new layout.
                if (isGridDisplay()) {
                    saveDisplayMode(false)
                    displayModeItem?.title = getString(R.string.list_view)
                    displayModeItem?.setIcon(app.R.drawable.ic_list)
                } else {
                    saveDisplayMode(true)
                    displayModeItem?.title = getString(R.string.grid_view)
                    displayModeItem?.setIcon(app.R.drawable.ic_grid)
                }
                updateLayoutManager()

            }
        }
        // Returns the superclass result for every item, including the display-mode toggle.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // fullAdShown is true only if showFullAd returned true in onCreate. So only the first
        // resume after that passes false, and every later resume passes true.
        setResultPending(!fullAdShown)
        fullAdShown = false
    }
}
