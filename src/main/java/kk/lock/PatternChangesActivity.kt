/*
 * Shows the pattern-creation screen from CreatePatternActivity with this app's toolbar, background
 * colour, logo and ads, and closes itself with result code 1234 once it goes to the background.
 * The finishOnPause flag controls this: onStart and onPause arm it, and onResume disarms it once
 * if onCreate just showed a full-screen ad, so the pause caused by that ad does not close the
 * screen.
 */
package kk.lock

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import app.ads.AdManager
import app.theme.ThemeHelper
import com.kk.android.lockpattern.CreatePatternActivity

class PatternChangesActivity : CreatePatternActivity() {

    private var finishOnPause: Boolean = false
    private var adsShowing: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setActionBarIconGone(supportActionBar)
        supportActionBar?.title = "Pattern change"

        val layout = findViewById<LinearLayout>(R.id.parent_relative)
        val logo = findViewById<ImageView>(R.id.imgLogo)
        layout.setBackgroundColor(ThemeHelper.resolvePrimaryColor(this))
        logo.setImageResource(R.drawable.logo)

        adsShowing = AdManager.showFullAd(this)
    }

    override fun onPause() {
        super.onPause()
        if (finishOnPause) {
            setResult(1234, Intent())
            finish()
        }
        finishOnPause = true
    }

    override fun onResume() {
        super.onResume()
        // Trace with an ad shown: the first resume sets false, the ad's pause leaves the screen
        // open and re-arms the flag, and the next resume sets true because adsShowing was cleared
        // here.
        finishOnPause = !adsShowing
        adsShowing = false
    }

    override fun onStart() {
        super.onStart()
        finishOnPause = true
        AdManager.attachBannerToContainer(findViewById<LinearLayout>(R.id.adView_container), this)
    }

    override fun onStop() {
        super.onStop()
        AdManager.clearAdContainer(findViewById<LinearLayout>(R.id.adView_container))
    }
}
