package kk.settings

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/** The secret door's fake loading screen (SecretDoorFullViewActivity). */
class d_2 : Fragment() {
    private var fromSettings = false

    /** Opened from the settings preview rather than at launch. */
    fun c(fromSettings: Boolean) {
        this.fromSettings = fromSettings
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            gravity = Gravity.CENTER
            setText(R.string.loading_screen)
        }
}
