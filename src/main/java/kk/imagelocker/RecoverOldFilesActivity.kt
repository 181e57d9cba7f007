/*
 * Scans a hidden locker folder on each storage root for files that the locker database does not
 * list as locked or trashed, and registers each one as a recovered entry. The action button's tag
 * acts as a small state machine: 1 starts the scan, 0 while it runs, 2 closes the screen.
 * startRecovery runs the scan on the IO dispatcher, where recordRecoveredFile and updateStatusText
 * share recoveredCount and lastFilePath and switch to Main for each text change. onCreate must set
 * binding and thumbSize before a tap can start a scan.
 */
package kk.imagelocker

import android.os.Bundle
import android.view.animation.AnimationUtils
import android.view.View
import app.ads.AdManager
import app.theme.AppFonts
import app.databinding.ItemHeaderBinding
import app.locker.data.ImageBean
import app.locker.data.LockerDatabase
import app.locker.data.getColumnCount
import app.locker.data.loadPath
import app.util.AppLogger
import app.storage.StorageRoots
import app.storage2.BaseAdActivity
import androidx.lifecycle.lifecycleScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RecoverOldFilesActivity : BaseAdActivity() {

    private lateinit var binding: ItemHeaderBinding
    /**
     * Written on the IO dispatcher during the scan and read on Main once withContext returns.
     */
    private var recoveredCount = 0
    private var thumbSize: Int = 0
    /**
     * Only read when recoveredCount is above zero, so it then holds the path of the last file
     * recorded.
     */
    private var lastFilePath: String = ""
    /**
     * Set in onCreate and read once by the next onResume.
     */
    private var fullAdShown: Boolean = false

    /**
     * Increments the count before inserting, so the status text set at the end already includes
     * this file.
     */
    private suspend fun recordRecoveredFile(encryptedFile: File) {
        recoveredCount++

        val bean = ImageBean(
            fileId = encryptedFile.name,
            fileName = "${encryptedFile.name}.mp4",
            folderName = "Recovered Files"
        )

        LockerDatabase.insertLockedFile(bean)
        AppLogger.log("Image - ${encryptedFile.absolutePath}")
        lastFilePath = encryptedFile.absolutePath
        // Sent after every file, so the on-screen count rises during the scan.
        updateStatusText("3")
    }

    /**
     * Switches to Main because the scan calls this from IO; a step other than "1", "2" or "3"
     * leaves the text unchanged.
     */
    private suspend fun updateStatusText(step: String) {
        withContext(Dispatchers.Main) {
            when (step) {
                "1" -> binding.second.text = "Getting files..."
                "2" -> binding.second.text = "Finalizing recovery..."
                "3" -> binding.second.text = "You have successfully recovered $recoveredCount file(s)"
            }
        }
    }

    private fun startRecovery() {
        lifecycleScope.launch(Dispatchers.Main) {
            val anim = AnimationUtils.loadAnimation(this@RecoverOldFilesActivity, R.anim.config_rotate)
            binding.loadingImg.startAnimation(anim)
            binding.second.text = "Preparing recovery..."

            withContext(Dispatchers.IO) {
                try {
                    delay(2000)
                    updateStatusText("1")

                    val lockedIds = LockerDatabase.getLockedFileIds()
                    // Trash ids are merged in so that trashed files are not recovered again.
                    lockedIds.addAll(LockerDatabase.getTrashFileIds())

                    StorageRoots.getStorageRoots(this@RecoverOldFilesActivity).forEach { root ->
                        val hiddenDir = File("$root/.innovideolocker")
                        if (hiddenDir.exists()) {
                            // listFiles can return null, and the safe call then skips this root.
                            hiddenDir.listFiles()?.forEach { file ->
                                if (!file.isDirectory &&
                                    file.name != "config.dat" &&
                                    (lockedIds.isEmpty() || !lockedIds.contains(file.name))
                                ) {
                                    // Example: with locked ids {a, b}, the files a, c and
                                    // config.dat record only c.
                                    recordRecoveredFile(file)
                                }
                            }
                        }
                    }

                    updateStatusText("2")
                    delay(2000)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            binding.second.text = "We have recovered $recoveredCount files from your device."
            // Tag 2 makes the next tap finish the activity.
            binding.first.tag = 2
            binding.first.text = "Done"
            binding.loadingImg.clearAnimation()

            if (recoveredCount > 0) {
                // Resizes the image view from the loading icon to a thumbnail before the last
                // recovered file is loaded into it.
                binding.loadingImg.layoutParams.width = thumbSize
                binding.loadingImg.layoutParams.height = thumbSize
                loadPath(this@RecoverOldFilesActivity, lastFilePath, binding.loadingImg)
                binding.label.visibility = View.VISIBLE
                binding.label.text = "Recovered files - $recoveredCount"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ItemHeaderBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.itemToolbar)
        setActionBarIconGone(supportActionBar)

        binding.caption.typeface = AppFonts.typeface
        binding.caption.text = getString(R.string.recover_title)
        binding.second.typeface = AppFonts.typeface
        binding.first.typeface = AppFonts.typeface
        setAdContainer(binding.adViewContainer)

        // Initial UI setup
        binding.label.visibility = View.INVISIBLE
        binding.loadingImg.setImageResource(R.drawable.missing)
        binding.second.text = "Files are missing? No worries. Just tap the 'Restore' button to recover your missing files from your phone."

        binding.first.tag = 1
        binding.first.setOnClickListener { view ->
            if (view.tag.toString().toInt() == 1) {
                // Tag 0 while the scan runs, so a second tap starts no second scan.
                view.tag = 0
                startRecovery()
            } else if (view.tag.toString().toInt() == 2) {
                finish()
            }
        }

        // Calculate thumbnail size
        val screenWidth = resources.displayMetrics.widthPixels
        val columnWidth = screenWidth / getColumnCount(this,true)
        // Uses integer division, e.g. width 1080 with 3 columns gives 360 - (60 / 3) = 340.
        thumbSize = columnWidth - (columnWidth / 6) / 3

        fullAdShown = AdManager.showFullAd(this)
    }

    override fun onResume() {
        super.onResume()
        // The first onResume after onCreate passes false if the full ad was shown, and later
        // resumes pass true because the flag is cleared.
        setResultPending(!fullAdShown)
        fullAdShown = false
    }
}
