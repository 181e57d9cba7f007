/*
 * Builds a dialog with no title bar that cannot be cancelled and shows it at once. It has an icon,
 * a name, a description and footer text. Its close button first dismisses the dialog and then runs
 * the event callback.
 */
package app.util

import app.R
import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class AppInfoDialog(context: Context, res: Int, appName: String, description: String, bottomText: String, event: () -> Unit) : Dialog(context){
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false)
        setContentView(R.layout.dialog_app_info)
        val layout = findViewById<LinearLayout>(R.id.dialog_root)
        val width = context.resources.displayMetrics.widthPixels
        // Makes the root 90% of the screen width; for example, 1080 px gives 1080 - 108 = 972 px,
        // with integer division rounding the margin down.
        layout.layoutParams.width = width - (width /10)
        findViewById<ImageView>(R.id.app_icon).setImageResource(res)
        findViewById<TextView>(R.id.app_name).setText(appName)
        findViewById<TextView>(R.id.description).setText(description)
        findViewById<TextView>(R.id.bottom_text).setText(bottomText)
        findViewById<TextView>(R.id.close_button).setOnClickListener { dismiss(); event() }
        // Showing happens in the constructor, so creating the object is enough to display it.
        show()
    }
}
