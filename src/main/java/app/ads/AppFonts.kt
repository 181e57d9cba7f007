package app.ads

import android.graphics.Typeface

/** The one typeface the screens set on their texts. */
object AppFonts {
    private val regular: Typeface = Typeface.create("sans-serif", Typeface.NORMAL)

    fun getTypeface(): Typeface = regular

    @get:JvmName("typefaceValue")
    val typeface: Typeface get() = regular

    val fontRobotoRegular: Typeface get() = regular
}
