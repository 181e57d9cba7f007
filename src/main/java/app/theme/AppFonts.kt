package app.theme

import android.graphics.Typeface

/** The one typeface the screens set on their texts. */
object AppFonts {
    val typeface: Typeface = Typeface.create("sans-serif", Typeface.NORMAL)
}
