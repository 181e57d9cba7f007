/*
 * Shows a bottom sheet holding a native ad, loaded into the ad container as soon as the dialog is
 * built. Tapping the title only closes the sheet. Tapping the subtitle closes it and also finishes
 * the host activity.
 */
package app.dialog

import android.view.ViewGroup
import android.view.Window
import app.ads.AdManager
import app.databinding.TwoTextRowBinding
import app.util.AppLogger
import app.util.HostActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class AdDialog(private val activity: HostActivity) : BottomSheetDialog(activity) {

    private var shownTime = 0L

    private val binding = TwoTextRowBinding.inflate(layoutInflater)

    init {
        AppLogger.log("Close dialog init")
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(binding.root)
        // Forces the sheet fully open so the rows and the ad are visible without dragging.
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        binding.titleView.setOnClickListener { dismissDialog() }
        binding.subtitleView.setOnClickListener { dismissAndFinish() }
        // The ad request starts in the constructor, before show, so it can load while the dialog
        // is still hidden.
        AdManager.loadNativeAd(activity, binding.adContainer, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun show() {
        super.show()
        shownTime = System.currentTimeMillis()
    }

    private fun dismissDialog() {
        dismiss()
    }

    private fun dismissAndFinish() {
        dismiss()
        activity.finish()
    }
}
