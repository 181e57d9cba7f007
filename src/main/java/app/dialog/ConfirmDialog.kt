/*
 * Shows a no-title, cancelable dialog whose value view, when tapped, dismisses the dialog and then
 * runs the given event.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.Window
import app.databinding.InfoRowBinding

class ConfirmDialog(context: Context, event: () -> Unit) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setCancelable(true)
        val binding = InfoRowBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val size: Int = context.resources.displayMetrics.widthPixels
        // Width is nine tenths of the screen, for example 1080 px gives 1080 - 108 = 972 px.
        binding.detailsContainer.layoutParams.width = size - size / 10
        binding.valueView.setOnClickListener {
            dismiss()
            event()
        }
    }
}
