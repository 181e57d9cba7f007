/*
 * Shows ten theme thumbnails and keeps the one matching the stored theme index highlighted.
 * Tapping a thumbnail marks a theme change pending in ThemeChangeState, saves its index,
 * highlights it and recreates the activity. imageViews is filled in the same order as
 * imageViewIds, so list position i corresponds to stored index i + 1. fullAdShown carries whether
 * onCreate showed a full ad into the next onResume.
 */
package kk.settings

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.ads.AdManager
import app.theme.AppFonts
import app.locker.data.ThemeChangeState
import app.storage2.BaseAdActivity
import app.theme.ThemeHelper

class ThemeSettingsActivity : BaseAdActivity() {

    private var fullAdShown = false
    private val imageViews = ArrayList<ImageView>()
    private val imageViewIds = intArrayOf(
        R.id.first_iv, R.id.second_iv, R.id.third_iv, R.id.fourth_iv,
        R.id.fifth_iv, R.id.sixth_iv, R.id.seventh_iv, R.id.eighth_iv,
        R.id.ninth_iv, R.id.theme_default_iv
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.theme_settings)

        val toolbar: Toolbar = findViewById(R.id.tool_bar)
        setSupportActionBar(toolbar)
        setActionBarIconGone(supportActionBar)

        val summary = findViewById<TextView>(R.id.textView1)
        summary.typeface = AppFonts.typeface
        summary.text = getString(R.string.app_theme_msg)

        for (i in imageViewIds.indices) {
            findViewById<ImageView>(imageViewIds[i]).apply {
                setOnClickListener {
                    ThemeChangeState.setPending(true)
                    // Stored index is 1-based: tapping theme_default_iv, at position 9, saves 10.
                    ThemeHelper.saveThemeIndex(this@ThemeSettingsActivity, i + 1)
                    highlightSelectedTheme(i)
                    setResultPending(false)
                    recreate()
                }
                imageViews.add(this)
            }
        }

        // must be called after populating imageViews array
        highlightSelectedTheme(ThemeHelper.getThemeIndex(this@ThemeSettingsActivity) - 1)

        // Read and cleared by onResume, so only the first resume after a shown ad passes false.
        fullAdShown = AdManager.showFullAd(this)
    }

    /**
     * Clears every thumbnail, then puts the selector drawable on position only; a position outside
     * 0..9, such as a stored index of 0, leaves all of them cleared.
     */
    private fun highlightSelectedTheme(position: Int) {
        for (i in imageViewIds.indices) {
            imageViews[i].setImageBitmap(null)
            if (i == position) {
                imageViews[i].setImageResource(R.drawable.theme_selector)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Passes true unless onCreate just showed a full ad.
        setResultPending(!fullAdShown)
        fullAdShown = false
    }

}
