// Stand-in for Google Mobile Ads (not served by any registry here): only the members this app calls.
// Loads always fail, asynchronously (onAdFailedToLoad is posted to the main Looper); no AppOpenAd ever exists.
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.postLoadFailure

/** An app-open ad. No instance is ever created: every load fails. */
abstract class AppOpenAd internal constructor() {
    abstract var fullScreenContentCallback: FullScreenContentCallback?

    abstract fun show(activity: Activity)

    /** Result of [load]. */
    abstract class AppOpenAdLoadCallback {
        open fun onAdLoaded(ad: AppOpenAd) {
        }

        open fun onAdFailedToLoad(loadAdError: LoadAdError) {
        }
    }

    companion object {
        /** Always reports a no-fill failure, posted to the main Looper. */
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, loadCallback: AppOpenAdLoadCallback) {
            postLoadFailure { loadCallback.onAdFailedToLoad(it) }
        }
    }
}
