package kk.settings

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/** The secret door's fake empty-gallery screen (SecretDoorFullViewActivity); [LoadingScreenFragment] shows another text. */
open class EmptyGalleryFragment(private val textRes: Int = R.string.empty_gallery_screen) : Fragment() {
    private var fromSettings = false

    /** Opened from the settings preview rather than at launch. */
    fun setFromSettings(fromSettings: Boolean) {
        this.fromSettings = fromSettings
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            gravity = Gravity.CENTER
            setText(textRes)
        }
}
