/*
 * Loads and shows banner, interstitial, native and app open ads, and keeps the loaded banner and
 * interstitial in the singleton's fields so one activity can load them and another can attach or
 * show them. Banner and native loads run in a main-thread coroutine that first awaits
 * DialogUtil.checkSuccessAsync and stops when it returns true. The interstitial path checks
 * DialogUtil.hasSuccessFlag instead and counts calls through the activity's stored full-ad count.
 * AppOpenAdLoader keeps its own per-instance state and falls back to the login UI and biometric
 * dialog when a load fails or times out.
 */
package app.ads

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.locker.data.getFullAdCount
import app.locker.data.setFullAdCount
import app.util.AppLogger
import app.storage2.BaseAdActivity
import app.util.DialogUtil
import app.util.HostActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date

object AdManager {

    /**
     * Only setInterstitialAd assigns this field: a successful load fills it, and a dismissal, a
     * failed show or a failed load clears it.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * True from the start of an interstitial request until either load callback runs, so
     * loadFullAd does not start a second request meanwhile.
     */
    private var fullAdLoading = false
    /**
     * Holds a banner only after its load has succeeded; attachBannerToContainer adds nothing while
     * this is null.
     */
    private var bannerAdView: AdView? = null

    // Banner Ad
    fun destroyBannerAd() {
        AppLogger.log("destroyBannerAd()")
        // The view is destroyed before the reference is dropped, but it is not removed from any
        // container it was added to.
        bannerAdView?.destroy()
        bannerAdView = null
    }

    fun loadBannerAd(activity: BaseAdActivity) {
        // The await below suspends on the main thread, so the AdView is built and loaded there.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // 광고 플래그 체크
            val isAdHidden = DialogUtil.checkSuccessAsync(activity)

            // A true result means no banner is requested, and bannerAdView keeps whatever it
            // already held.
            if (isAdHidden) {
                return@launch
            }
            val bannerAd = AdView(
                activity
            )
            bannerAd.adUnitId = "YOUR_BANNER_AD_UNIT_ID"
            // The size comes from the activity at request time.
            bannerAd.setAdSize(activity.getAdSize())
            bannerAd.adListener = object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    // A failed load clears any banner stored earlier, so a later attach call adds
                    // nothing stale.
                    bannerAdView = null
                    AppLogger.log("banner ad failed: ${loadAdError.message}")
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // attachBannerToContainer can see the banner only from this point; a call that
                    // comes earlier attaches nothing.
                    bannerAdView = bannerAd
                    AppLogger.log("banner ad loaded")
                }
            }
            bannerAd.loadAd(AdRequest.Builder().build())
        }
    }

    // Interstitial Full Ad
    fun showFullAd(activity: HostActivity) : Boolean
    {
        // 광고 플래그 체크
        if(DialogUtil.hasSuccessFlag(activity))
        {
            // While the flag is set, no ad is shown and the call count is left unchanged.
            return false
        }

        // The ad is shown only when it is loaded and at least 6 calls were counted. Example: after
        // a show the count is 1. Four calls raise it 1→2, 2→3, 3→4 and 4→5, and the last of these
        // starts a load. The next call raises it 5→6, and the call after that shows the ad if it
        // has loaded.
        if(interstitialAd != null && activity.getFullAdCount() >= 6) {
            // Both ending callbacks clear the stored ad, so a later loadFullAd can pass its null
            // check.
            interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    setInterstitialAd(null)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    setInterstitialAd(null)
                }

                override fun onAdShowedFullScreenContent() {
                }
            }
            interstitialAd?.show(activity)
            // The count restarts at 1 right after show is called, even if the show later fails,
            // and true is returned at once.
            activity.setFullAdCount(1)
            return true
        }

        // This line is reached when no ad is ready or the count is below 6; with no ad the count
        // keeps rising past 6.
        activity.setFullAdCount(activity.getFullAdCount() + 1)

        // Every call from 5 onward asks for a load; loadFullAd ignores the request while one is in
        // flight or an ad is stored.
        if(activity.getFullAdCount() >= 5)
        {
            loadFullAd(activity)
        }

        return false
    }


    private fun loadFullAd(activity: HostActivity)
    {
        AppLogger.log("loadFullAd called")
        // The flag is checked again here so that no request starts while it is set.
        if(DialogUtil.hasSuccessFlag(activity))
        {
            return
        }

        // Both checks are needed: fullAdLoading covers the time a request is in flight, and
        // interstitialAd covers the time after it has succeeded.
        if(!fullAdLoading && interstitialAd == null) {
            AppLogger.log("loadFullAd processing")
            fullAdLoading = true
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                activity,
                "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        AppLogger.log("Full ad loaded")
                        setInterstitialAd(interstitialAd)
                        fullAdLoading = false
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        AppLogger.log("loadFullAd : ${adError.message}")
                        setInterstitialAd(null)
                        // fullAdLoading is cleared on failure too, so the next showFullAd call at
                        // a count of 5 or more retries the load.
                        fullAdLoading = false
                    }
                }
            )
        }
    }

    // Native Ad
    // onLoaded gets the ad view once it is in adContainer
    @JvmOverloads
    fun loadNativeAd(activity: HostActivity, adContainer: RelativeLayout, width : Int, onLoaded: ((View) -> Unit)? = null) {
        // This runs on the main thread, so the view is inflated and added to adContainer there.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val isSuccess = DialogUtil.checkSuccessAsync(activity)

            // A true result means no request is made and onLoaded is never called.
            if (isSuccess) {
                return@launch
            }
            val adLoader = AdLoader.Builder(
                activity,
                "YOUR_NATIVE_AD_UNIT_ID"
            )
                .forNativeAd { nativeAd ->
                    val adView = activity.layoutInflater.inflate(
                        R.layout.native_ad_layout, null
                    ) as NativeAdView
                    // The asset views are registered on the NativeAdView before setNativeAd is
                    // given the ad.
                    adView.mediaView = adView.findViewById<View>(R.id.ad_media) as MediaView
                    adView.headlineView = adView.findViewById(R.id.ad_headline)
                    adView.bodyView = adView.findViewById(R.id.ad_body)
                    adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
                    adView.iconView = adView.findViewById(R.id.ad_app_icon)
                    (adView.headlineView as TextView).text = nativeAd.headline
                    // A missing body keeps its space (INVISIBLE), while a missing icon below gives
                    // up its space (GONE).
                    if (nativeAd.body == null) {
                        adView.bodyView?.visibility = View.INVISIBLE
                    } else {
                        adView.bodyView?.visibility = View.VISIBLE
                        (adView.bodyView as TextView?)?.text = nativeAd.body
                    }
                    if (nativeAd.callToAction == null) {
                        adView.callToActionView?.visibility = View.INVISIBLE
                    } else {
                        adView.callToActionView?.visibility = View.VISIBLE
                        (adView.callToActionView as TextView?)?.text = nativeAd.callToAction
                    }
                    if (nativeAd.icon == null) {
                        adView.iconView?.visibility = View.GONE
                    } else {
                        (adView.iconView as ImageView?)?.setImageDrawable(
                            nativeAd.icon?.drawable
                        )
                        adView.iconView?.visibility = View.VISIBLE
                    }
                    adView.setNativeAd(nativeAd)
                    // The view was inflated with a null root, so it has no layout params until
                    // addView supplies the container's defaults; that is why the width is set only
                    // after this line.
                    adContainer.addView(adView)
                    adView.layoutParams.width = width
                    // This is called once per loaded ad, after the ad is in adContainer with its
                    // width set.
                    onLoaded?.invoke(adView)
                }
                .withAdListener(object : AdListener() {
                    // A failure is only logged: onLoaded is not called and adContainer is
                    // unchanged.
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        AppLogger.log("loadAdmobLargeNativeAd : " + loadAdError.message)
                    }
                })
                .build()
            adLoader.loadAd(AdRequest.Builder().build())
        }
    }

    fun setInterstitialAd(ad: InterstitialAd?)
    {
        interstitialAd = ad
    }
    /**
     * Adds the stored banner to adContainerView, followed by a 10-pixel empty view. It does so
     * only when a loaded banner exists, the async flag check returns false and the banner has no
     * parent yet, so repeat calls add nothing while the banner is attached anywhere.
     */
    fun attachBannerToContainer(
        adContainerView: LinearLayout,
        activity: HostActivity,
    ) {
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // This is checked before the suspending flag check, and the field is read again after
            // it.
            if (bannerAdView==null) {
                return@launch
            }
            val isAdHidden = DialogUtil.checkSuccessAsync(activity)
            if (isAdHidden) {
                return@launch
            }

            if(bannerAdView?.parent == null)
            {
                adContainerView.addView(bannerAdView)

                val div = View(activity)
                adContainerView.addView(div)
                // layoutParams exist only after addView, so the spacer's height is set after it is
                // added; the value 10 is in pixels.
                div.layoutParams.height = 10
            }

        }
    }


    fun doNothing() {
    }

    /**
     * Removes every child, including an attached banner and its spacer, which gives the banner no
     * parent so a later attachBannerToContainer can add it again.
     */
    fun clearAdContainer(adContainerView: LinearLayout)
    {
        adContainerView?.removeAllViews()
    }

    /**
     * Holds one app open ad with its load time. showAd either shows the ad or starts a load that
     * shows it once it is ready. A timed load waits 5.5 seconds, after which the login UI and
     * biometric dialog are shown instead. All guards live in the instance, so they only work when
     * callers reuse the same loader.
     */
    class AppOpenAdLoader {
        private var appOpenAd: AppOpenAd? = null
        private var loading = false
        /**
         * Milliseconds from Date().time at the last successful load, read by hasValidAd.
         */
        private var loadTime: Long = 0

        private var activity: HostActivity? = null

        /**
         * showAd sets this just before showing the ad, and either ending callback clears it; while
         * it is true, showAd only shows the login UI.
         */
        var showing = false

        /**
         * With show=true the loaded ad is shown at once and a timeout runs; with show=false the ad
         * is only preloaded.
         */
        private fun loadAd(activity: HostActivity, show : Boolean) {
            // Kept so the timeout runnable can reach the most recent activity; dropped once the load
            // ends or the timeout has run.
            this.activity = activity

            // No request is made while one is in flight or a stored ad is under 4 hours old, but
            // the activity field above is still replaced.
            if (loading || hasValidAd()) {
                return
            }

            loading = true
            val request = AdRequest.Builder().build()

            AppOpenAd.load(activity, "YOUR_APP_OPEN_AD_UNIT_ID", request, object : AppOpenAd.AppOpenAdLoadCallback() {

                override fun onAdLoaded(ad: AppOpenAd) {
                    AppLogger.log("OpenAd was loaded.")

                    // Stops the timeout so it cannot also show the login UI and biometric dialog
                    // once the ad has arrived.
                    handler.removeCallbacks(timeoutRunnable)
                    this@AppOpenAdLoader.activity = null

                    appOpenAd = ad
                    loading = false
                    loadTime = Date().time
                    // The login UI is shown on every successful load, whether or not the ad is
                    // then shown.
                    if(!activity.isDestroyed) {
                        activity.showLoginUI()
                    }
                    // After a timeout the ad is stored but not shown, and a later showAd within 4
                    // hours uses it.
                    if(show && !timedOut) {
                        showAd(activity)
                    }
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    AppLogger.log(loadAdError.message)
                    handler.removeCallbacks(timeoutRunnable)
                    this@AppOpenAdLoader.activity = null
                    loading = false
                    // A failed preload (show=false) shows nothing; a failed load meant to show
                    // displays the login UI and then the biometric dialog.
                    if(show && !activity.isDestroyed) {
                        activity.showLoginUI()
                    }
                    if(show && !activity.isDestroyed) {
                        activity.showBiometricDialog()
                    }
                }
            })

            // Only a load meant to show is timed, and timedOut is reset here so a timeout from an
            // earlier load does not block this one.
            if(show) {
                timedOut = false
                // After 5500 ms from the start of the request, timedOut stays true until the next
                // timed load.
                handler.postDelayed(timeoutRunnable, 5500)
                AppLogger.log("timeout process started")
            }
        }


        /**
         * The handler uses the main looper, so the timeout and its activity calls run on the main
         * thread.
         */
        val handler = Handler(Looper.getMainLooper())
        var timedOut = false
            private set
        val timeoutRunnable = Runnable {
            AppLogger.log("timeout called")
            timedOut = true
            // Uses the activity stored by the latest loadAd; if a load callback has already set it
            // to null, nothing is shown here.
            this.activity?.takeIf { !it.isDestroyed }?.let { it.showLoginUI(); it.showBiometricDialog() }
            this.activity = null
        }

        // an app open ad is only used within 4 hours of loading
        private fun hasValidAd(): Boolean {
            // appOpenAd is checked first, so a loadTime of 0 before any load never counts as
            // valid.
            return appOpenAd != null && isWithinHours(loadTime, 4)
        }

        fun showAd(activity: HostActivity) {
            // A second call while an ad is on screen only shows the login UI again.
            if (showing) {
                AppLogger.log("The app open ad is already showing.")
                activity.showLoginUI()
                return
            }
            if (!hasValidAd()) {
                AppLogger.log("The app open ad is not ready yet.")
                loadAd(activity, true)
                return
            }

            // Both ending callbacks clear the ad, show the biometric dialog and preload the next
            // ad without showing it.
            appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    AppLogger.log("Ad dismissed fullscreen content.")
                    appOpenAd = null
                    showing = false
                    activity.showBiometricDialog()
                    loadAd(activity, false)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    AppLogger.log(adError.message)
                    appOpenAd = null
                    showing = false
                    activity.showBiometricDialog()
                    loadAd(activity, false)
                }

                override fun onAdShowedFullScreenContent() {
                    AppLogger.log("Ad showed fullscreen content.")
                }
            }
            showing = true
            appOpenAd?.show(activity)
            // The login UI is shown right after show is called, before the ad is dismissed; the
            // biometric dialog waits for the ending callbacks.
            activity.showLoginUI()
        }
    }

    private fun isWithinHours(pastTimestamp: Long, hours: Long): Boolean {
        val currentTimestamp = Date().time
        val difference = currentTimestamp - pastTimestamp
        val millisInHour = 60 * 60 * 1000L
        // Example: with hours = 4 the limit is 14,400,000 ms, so a load made 3 h 59 min ago
        // (14,340,000 ms) is within it. A timestamp later than now gives a negative difference,
        // which also counts as within.
        return difference < hours * millisInHour
    }
}
