// Stand-in for Google Mobile Ads (not served by any registry here): only the members this app calls.
// Loads always fail, asynchronously (onAdFailedToLoad is posted to the main Looper); no InterstitialAd ever exists.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.postLoadFailure

/** An interstitial ad. No instance is ever created: every load fails. */
abstract class InterstitialAd internal constructor() {
    abstract var fullScreenContentCallback: FullScreenContentCallback?

    abstract fun show(activity: Activity)

    companion object {
        /** Always reports a no-fill failure, posted to the main Looper. */
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: InterstitialAdLoadCallback) {
            postLoadFailure { loadCallback.onAdFailedToLoad(it) }
        }
    }
}

/** Result of [InterstitialAd.load]. */
abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {
    }

    open fun onAdFailedToLoad(adError: LoadAdError) {
    }
}
