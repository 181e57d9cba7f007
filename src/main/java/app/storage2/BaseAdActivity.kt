package app.storage2

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.LinearLayout
import app.ads.AdManager
import app.util.BaseActivity
import app.util.DialogUtil
import com.google.android.gms.ads.AdSize

/**
 * Base activity providing common ad lifecycle management.
 *
 *
 * Call [setAdContainer] before onStart to tie ad banner
 * load/destroy to the activity lifecycle.
 */
abstract class BaseAdActivity : BaseActivity() {
    private var adContainer: LinearLayout? = null
    private var resultPending: Boolean = false
    private var adsEnabled: Boolean = true

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setAdsEnabled must be called before super.onCreate for the ads to be skipped; after that
        // the flag has no effect on initialisation.
        if (adsEnabled) {
            AdManager.loadBannerAd(this)
        }
    }

    /**
     * A pause while resultPending is set finishes the activity with result 1234, so leaving the
     * screen closes it unless the flag was cleared first.
     */
    override fun onPause() {
        super.onPause()
        if (resultPending) {
            setResult(1234, Intent())
            finish()
        }
        // Cleared via setResultPending(false) before the storage access picker is launched
        resultPending = true
    }

    override fun onStart() {
        super.onStart()
        // Set on every start, so returning from the picker re-arms the close-on-pause behaviour.
        resultPending = true
        val container = adContainer
        if (container != null) {
            AdManager.attachBannerToContainer(container, this)
        }
    }

    override fun onStop() {
        super.onStop()
        val container = adContainer
        if (container != null) {
            AdManager.clearAdContainer(container)
        }
    }

    /**
     * Store the ad container so that onStart/onStop
     * automatically load and destroy the banner.
     */
    fun setAdContainer(container: LinearLayout) {
        adContainer = container
    }

    /**
     * Tablets read the real display metrics, including system decorations; phones use the default
     * display's app-area metrics.
     */
    fun getAdSize(): AdSize {
        val outMetrics = DisplayMetrics()
        if (DialogUtil.isTablet(this)) {
            // use this for tablet
            val display = getDisplay()
            // With no display attached, outMetrics keeps its default values.
            if (display != null) {
                display.getRealMetrics(outMetrics)
            }
        } else {
            // Use this for phones
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics)
        }

        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density

        // Converts pixels to dp for the adaptive banner, e.g. 1080 px at density 2.625 gives 411
        // dp.
        val adWidth = (widthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    // Set the result if activity has to be closed
    fun handleRequestResult(resultCode: Int) {
        // Only result code 1234 closes the activity; all others are ignored.
        if (resultCode == 1234) {
            setResult(1234, Intent())
            finish()
        }
    }

    fun setResultPending(resultPending: Boolean) {
        this.resultPending = resultPending
    }

    fun setAdsEnabled(adsEnabled: Boolean) {
        this.adsEnabled = adsEnabled
    }
}
