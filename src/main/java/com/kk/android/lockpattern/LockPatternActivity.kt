package com.kk.android.lockpattern

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.util.BaseActivity
import kk.imagelocker.R

/**
 * The pattern lock screen: each drawn pattern is compared with the intent's [EXTRA_PATTERN]
 * (cell chars '0'..'8'); a match calls [patternSuccess], anything else [patternFailed].
 */
open class LockPatternActivity : BaseActivity() {
    companion object {
        const val ACTION_COMPARE_PATTERN = "com.kk.android.lockpattern.COMPARE_PATTERN"
        const val EXTRA_PATTERN = "com.kk.android.lockpattern.EXTRA_PATTERN"
    }

    private lateinit var patternView: PatternView
    private var failedCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lockpattern_compare)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val message = findViewById<TextView>(R.id.lockpatternMessage)
        patternView = findViewById(R.id.lockpatternView)
        patternView.onPatternDrawn = { pattern ->
            if (pattern.contentEquals(intent.getCharArrayExtra(EXTRA_PATTERN))) {
                patternSuccess()
            } else {
                failedCount++
                message.setText(R.string.lockpattern_wrong)
                patternView.clearPattern()
                patternFailed(failedCount)
            }
        }
    }

    /** Takes the "make pattern visible" setting: true shows the drawn path. */
    fun setStealthMode(pathVisible: Boolean) {
        patternView.pathVisible = pathVisible
    }

    /** The right pattern was drawn. True when this screen finished. */
    open fun patternSuccess(): Boolean {
        setResult(RESULT_OK)
        finish()
        return true
    }

    /** A wrong pattern was drawn; [count] is the number of failures on this screen. */
    open fun patternFailed(count: Int) {
    }
}
