package com.kk.android.lockpattern

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.util.BaseActivity
import kk.imagelocker.R

/**
 * Draw a pattern, then draw it again to confirm; the result is RESULT_OK with the pattern as
 * [EXTRA_PATTERN] (char[] of the cells '0'..'8'). Fewer than 4 cells or a different confirm is
 * refused and starts over.
 */
open class CreatePatternActivity : BaseActivity() {
    companion object {
        const val ACTION_CREATE_PATTERN = "com.kk.android.lockpattern.CREATE_PATTERN"
        const val EXTRA_PATTERN = LockPatternActivity.EXTRA_PATTERN
    }

    private var firstPattern: CharArray? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lockpattern_create)
        val message = findViewById<TextView>(R.id.lockpatternMessage)
        val patternView = findViewById<PatternView>(R.id.lockpatternView)
        patternView.onPatternDrawn = { pattern ->
            val first = firstPattern
            patternView.clearPattern()
            when {
                first == null && pattern.size < 4 -> message.setText(R.string.lockpattern_too_short)
                first == null -> {
                    firstPattern = pattern
                    message.setText(R.string.lockpattern_confirm)
                }
                pattern.contentEquals(first) -> {
                    setResult(RESULT_OK, Intent().putExtra(EXTRA_PATTERN, pattern))
                    finish()
                }
                else -> {
                    firstPattern = null
                    message.setText(R.string.lockpattern_mismatch)
                }
            }
        }
    }
}
