// Stand-in for Google Mobile Ads (not served by any registry here): only the members this app calls.
// Loads always fail, asynchronously (onAdFailedToLoad is posted to the main Looper); nothing is ever shown.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.google.android.gms.ads.nativead.NativeAd

/** SDK entry point. Initialisation has nothing to set up: there is no ad server. */
object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {
    }
}

/** An ad request. It carries nothing: every load fails whatever is asked. */
class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

/** A banner size in dp. */
class AdSize private constructor(private val widthDp: Int, private val heightDp: Int) {

    override fun toString(): String = "${widthDp}x$heightDp"

    companion object {
        /**
         * An anchored adaptive banner size for [width] dp: the height is 15 % of the screen
         * height in dp, kept between 50 and 90 dp.
         */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize {
            val metrics = context.resources.displayMetrics
            val screenHeightDp = (metrics.heightPixels / metrics.density).toInt()
            val height = (screenHeightDp * 15 / 100).coerceIn(50, 90)
            return AdSize(width, height)
        }
    }
}

/** An error reported by the SDK. */
open class AdError(private val code: Int, val message: String, private val domain: String) {
    override fun toString(): String = "AdError(code=$code, domain=$domain, message=$message)"
}

/** The error handed to onAdFailedToLoad. */
class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

/** Load events of a banner or a native ad loader. */
open class AdListener {
    open fun onAdLoaded() {
    }

    open fun onAdFailedToLoad(loadAdError: LoadAdError) {
    }
}

/** Events of a full-screen (app-open or interstitial) ad. */
open class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {
    }

    open fun onAdFailedToShowFullScreenContent(adError: AdError) {
    }

    open fun onAdShowedFullScreenContent() {
    }
}

/** A banner view. It stays empty: every load fails. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    private var adSize: AdSize? = null
    private var destroyed = false

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
    }

    fun loadAd(adRequest: AdRequest) {
        postLoadFailure {
            // A destroyed view reports nothing.
            if (!destroyed) adListener?.onAdFailedToLoad(it)
        }
    }

    fun destroy() {
        destroyed = true
    }
}

/** Loads native ads. No ad is ever served: the listener set with withAdListener gets the failure. */
class AdLoader private constructor(private val adListener: AdListener?) {
    fun loadAd(adRequest: AdRequest) {
        postLoadFailure { adListener?.onAdFailedToLoad(it) }
    }

    class Builder(context: Context, adUnitId: String) {
        private var adListener: AdListener? = null

        /** The listener would receive a loaded ad; none ever loads, so it is not kept. */
        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener): Builder = this

        fun withAdListener(listener: AdListener): Builder {
            adListener = listener
            return this
        }

        fun build(): AdLoader = AdLoader(adListener)
    }
}

/** Public SDK value for "the request succeeded but no ad was returned". */
private const val ERROR_CODE_NO_FILL = 3

/**
 * Posts [deliver] with a no-fill [LoadAdError] to the main Looper, so the failure always arrives
 * after the load call has returned, on the main thread. Used by every load in this stand-in.
 */
internal fun postLoadFailure(deliver: (LoadAdError) -> Unit) {
    val error = LoadAdError(ERROR_CODE_NO_FILL, "no ad: stand-in", "com.google.android.gms.ads")
    Handler(Looper.getMainLooper()).post { deliver(error) }
}
