/*
 * Lists the intruder photos saved in an intruder folder under the app's storage path, newest
 * first, each with its capture time and a delete icon. onCreate builds the screen, shows and
 * resets the new-capture banner, then calls loadImages. loadImages reads the folder on the IO
 * dispatcher and refreshes the adapter on the main thread. The adapter binds rows straight from
 * the activity's allImages list. Tapping a thumbnail swaps the list for a full-size view, which
 * backPressed closes before leaving the screen, and deleting a photo reloads the whole list from
 * disk.
 */
package kk.settings

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.storage2.BaseAdActivity
import app.databinding.ItemRowBinding
import app.databinding.ListBinding
import app.theme.AppFonts
import app.storage.FileUtils
import app.locker.data.getNewIntruderCount
import app.locker.data.loadImage
import app.locker.data.loadPath
import app.locker.data.setNewIntruderCount
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IntruderImagesActivity : BaseAdActivity() {

    private lateinit var binding: ListBinding
    private var adapter: ImagesAdapter? = null
    /**
     * Shared with the adapter, which takes its row count and row data from it, so it is replaced
     * only on the main thread inside loadImages.
     */
    private val allImages = arrayListOf<IntruderItems>()
    private lateinit var dateFormat: SimpleDateFormat
    /**
     * True while the full-size image covers the list; backPressed reads it to close that image
     * instead of the screen.
     */
    private var showingFullImage = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)
        setActionBarIconGone(supportActionBar)

        binding.subtitle.typeface = AppFonts.typeface
        binding.subtitle.text = getString(R.string.lbl_all_photos)

        // The stored count is set to 0 right after it is shown, so the banner appears only on the
        // first visit after new captures: a count of 3 shows the banner with 3, and the next visit
        // hides it.
        if (getNewIntruderCount(this) >= 1) {
            binding.secondRow.visibility = View.VISIBLE
            binding.title.text =
                String.format(getString(R.string.new_intruder_selfies_captured), getNewIntruderCount(this))
            setNewIntruderCount(this, 0)
        } else {
            binding.secondRow.visibility = View.GONE
        }

        setAdContainer(binding.adViewContainer)
        // Uses the device locale for month names and the AM/PM marker; loadImages applies it to
        // each file's last-modified time.
        dateFormat = SimpleDateFormat("MMM dd yyyy, hh:mm:ss a", Locale.getDefault())
        loadImages()
    }

    private fun loadImages() {
        lifecycleScope.launch(Dispatchers.Main) {
            // Rebuilt from scratch on every load, so reloading after a delete does not
            // duplicate rows. The files are read into a list of their own off the main thread;
            // the adapter's list changes only below, on the main thread that reads it.
            val images = arrayListOf<IntruderItems>()
            withContext(Dispatchers.IO) {
                val folder = File("${FileUtils.getStoragePath(this@IntruderImagesActivity)}/.innovideolocker/intruder")
                // A missing folder, or listFiles returning null or nothing, leaves the list empty,
                // so the no-photos image is shown below.
                if (folder.exists()) {
                    val files = folder.listFiles()
                    if (files != null && files.isNotEmpty()) {
                        // Newest captures first
                        files.sortByDescending { it.lastModified() }
                        for (file in files) {
                            val item = IntruderItems()
                            item.imagepath = file.absolutePath
                            item.imagetime = dateFormat.format(Date(file.lastModified()))
                            images.add(item)
                        }
                    }
                }
            }
            allImages.clear()
            allImages.addAll(images)

            // The first load creates the adapter and layout manager; later loads reuse them and
            // only signal a full redraw.
            if (adapter == null) {
                adapter = ImagesAdapter()
                binding.recyclerView.layoutManager = LinearLayoutManager(this@IntruderImagesActivity)
                binding.recyclerView.adapter = adapter
            } else {
                adapter?.notifyDataSetChanged()
            }

            // This is the activity's secondImage, shown only when there are no photos, not the
            // close icon with the same name in each row.
            binding.secondImage.visibility = if (allImages.isNotEmpty()) View.GONE else View.VISIBLE
        }
    }

    private fun hideFullImage() {
        showingFullImage = false
        binding.fullimage1.visibility = View.GONE
        binding.recyclerView.visibility = View.VISIBLE
    }

    /**
     * The first back press while a photo is enlarged returns to the list; only a press with the
     * list showing goes to the base class.
     */
    override fun backPressed() {
        if (showingFullImage) hideFullImage() else super.backPressed()
    }

    private inner class ImagesAdapter : RecyclerView.Adapter<ImagesAdapter.ImageViewHolder>() {

        inner class ImageViewHolder(val bind: ItemRowBinding) : RecyclerView.ViewHolder(bind.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            return ImageViewHolder(
                ItemRowBinding.inflate(layoutInflater, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return allImages.size
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            // Both click listeners below capture this item, so each one acts on the photo that was
            // bound to this row at bind time.
            val currentItem = allImages[position]
            loadPath(this@IntruderImagesActivity, currentItem.imagepath, holder.bind.imagechild1)

            holder.bind.secondImage.setImageResource(R.drawable.ic_close)
            holder.bind.secondLabel.text = currentItem.imagetime

            // Uses the activity's binding, not the row's: it hides the list and banner and loads
            // the full-size photo into the shared image view.
            holder.bind.imagechild1.setOnClickListener {
                showingFullImage = true
                binding.recyclerView.visibility = View.GONE
                binding.secondRow.visibility = View.GONE
                binding.fullimage1.visibility = View.VISIBLE
                loadImage(this@IntruderImagesActivity, currentItem.imagepath, binding.fullimage1)
            }

            // Removes the file and rebuilds the list from disk instead of dropping one row, so the
            // rows follow the folder's current contents.
            holder.bind.secondImage.setOnClickListener {
                val imgFile = File(currentItem.imagepath)
                imgFile.delete()
                loadImages()
            }
        }
    }

    /**
     * One row: imagepath holds the file's absolute path and imagetime its formatted modification
     * time, both filled in loadImages.
     */
    data class IntruderItems(
        var imagepath: String = "",
        var imagetime: String = "",
        val packageName: String = ""
    )
}
