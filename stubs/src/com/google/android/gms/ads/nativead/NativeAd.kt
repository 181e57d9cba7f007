// Stand-in for Google Mobile Ads (not served by any registry here): only the members this app calls.
// No NativeAd ever exists (every load fails); the views are plain FrameLayouts so layouts can inflate them.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** A native ad's assets. No instance is ever created: every load fails. */
abstract class NativeAd internal constructor() {
    abstract val headline: String?
    abstract val body: String?
    abstract val callToAction: String?
    abstract val icon: Image?

    /** An image asset. */
    abstract class Image internal constructor() {
        abstract val drawable: Drawable?
    }

    /** Receives a loaded native ad (AdLoader.Builder.forNativeAd). */
    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}

/** Container of a native ad's asset views. */
class NativeAdView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    var mediaView: MediaView? = null
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null

    /** Would register the asset views with [nativeAd]; no ad is served, so there is nothing to track. */
    fun setNativeAd(nativeAd: NativeAd) {
    }
}

/** Shows a native ad's main image or video; stays empty here. */
class MediaView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
