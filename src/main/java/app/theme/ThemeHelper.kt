/*
 * Reads the stored theme index through the activity's getCurrentTheme and setCurrentTheme
 * extensions and maps it to a style and a status bar colour. Indices 2 to 10 each have their own
 * colour, while 1 and any other value share purple. applyTheme and getThemeColorRes each hold the
 * same index-to-colour table, so a new theme must be added to both.
 */
package app.theme

import android.app.Activity
import android.content.Context
import android.util.TypedValue
import android.view.WindowManager
import androidx.core.content.ContextCompat
import app.locker.data.getCurrentTheme
import app.locker.data.setCurrentTheme

object ThemeHelper {

    fun resolvePrimaryColor(mContext: Context) : Int{
        val value = TypedValue()
        // A fresh TypedValue's data is 0, so no style resource is named and colorPrimary is
        // resolved from the context's theme.
        val ta = mContext.obtainStyledAttributes(value.data, intArrayOf(R.attr.colorPrimary))
        // Returns 0 when the attribute has no colour, and the array is recycled before the colour
        // is returned.
        val color: Int = ta.getColor(0, 0)
        ta.recycle()
        return color
    }

    fun getThemeIndex(activity: Activity) : Int {
        return activity.getCurrentTheme()
    }

    fun getThemeColorRes(activity: Activity): Int {
        val theme = activity.getCurrentTheme()
        // Uses the same colours as applyTheme; index 1 reaches purple through the else branch.
        return when (theme) {
            2 -> R.color.material_color_teal_500
            3 -> R.color.material_color_indigo_500
            4 -> R.color.material_color_pink_500
            5 -> R.color.material_color_blue_500
            6 -> R.color.material_color_orange_500
            7 -> R.color.material_color_green_500
            8 -> R.color.material_color_lime_500
            9 -> R.color.material_color_brown_500
            10 -> R.color.material_color_blue_grey_500
            else -> R.color.material_color_purple_500
        }
    }
    /**
     * Only stores the index; the activity's look does not change until applyTheme runs.
     */
    fun saveThemeIndex(activity: Activity, theme: Int)
    {
        activity.setCurrentTheme(theme)
    }

    /**
     * setTheme affects only views inflated after it, so views created before this call keep the
     * earlier theme.
     */
    fun applyTheme(activity: Activity)
    {
        val theme = activity.getCurrentTheme()
        val statusBarColor: Int
        // Every branch assigns statusBarColor, and the else branch leaves the activity's style
        // untouched.
        when(theme)
        {
            1 -> {
                activity.setTheme(R.style.Theme_AppLocker_Purple)
                statusBarColor = R.color.material_color_purple_500
            }
            2 -> {
                activity.setTheme(R.style.Theme_AppLocker_Teal)
                statusBarColor = R.color.material_color_teal_500
            }
            3 -> {
                activity.setTheme(R.style.Theme_AppLocker_Indigo)
                statusBarColor = R.color.material_color_indigo_500
            }
            4 -> {
                activity.setTheme(R.style.Theme_AppLocker_Pink)
                statusBarColor = R.color.material_color_pink_500
            }
            5 -> {
                activity.setTheme(R.style.Theme_AppLocker_Blue)
                statusBarColor = R.color.material_color_blue_500
            }
            6 -> {
                activity.setTheme(R.style.Theme_AppLocker_Orange)
                statusBarColor = R.color.material_color_orange_500
            }
            7 -> {
                activity.setTheme(R.style.Theme_AppLocker_Green)
                statusBarColor = R.color.material_color_green_500
            }
            8 -> {
                activity.setTheme(R.style.Theme_AppLocker_Lime)
                statusBarColor = R.color.material_color_lime_500
            }
            9 -> {
                activity.setTheme(R.style.Theme_AppLocker_Brown)
                statusBarColor = R.color.material_color_brown_500
            }
            10-> {
                activity.setTheme(R.style.Theme_AppLocker_Blue_Grey)
                statusBarColor = R.color.material_color_blue_grey_500
            }
            else -> {
                // unknown index: keep the current theme, only tint the status bar
                statusBarColor = R.color.material_color_purple_500
            }
        }

        // The window draws the status bar colour set on the next line only when this flag is set.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // ContextCompat turns the colour resource into a colour int using the activity as context.
        activity.window.statusBarColor = ContextCompat.getColor(activity, statusBarColor)
    }
}
