/*
 * Keeps one touch's ordered list of hit cells and its latest point, and draws the dots, lines
 * between hit cells and a trailing line to the finger. Touch points go through cellAt, which
 * counts a hit only inside a circle around a dot. On lift the cells go to onPatternDrawn as chars,
 * and the owner calls clearPattern to reset.
 */
package com.kk.android.lockpattern

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.min

/**
 * A 3x3 grid of dots, cells 0..8 row by row. A touch that goes down, moves over the dots and
 * lifts reports the cells it passed, in order, as the chars '0'..'8'.
 */
class PatternView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /** Whether the drawn path is shown. */
    var pathVisible = true
        set(value) {
            field = value
            // Redraws at once, because onDraw enlarges hit dots and draws lines only while the
            // path is visible.
            invalidate()
        }

    /**
     * Called only on lift, only if a cell was hit, and with a new array each time.
     */
    var onPatternDrawn: ((CharArray) -> Unit)? = null

    private val cells = ArrayList<Int>()
    /**
     * A touchX of -1 means no finger is down, so onDraw skips the trailing line.
     */
    private var touchX = -1f
    private var touchY = -1f
    private val density = resources.displayMetrics.density
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val pathPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        alpha = 160
        style = Paint.Style.STROKE
        strokeWidth = 6 * density
        strokeCap = Paint.Cap.ROUND
    }

    fun clearPattern() {
        cells.clear()
        touchX = -1f
        invalidate()
    }

    private fun cellCenterX(cell: Int) = (cell % 3 + 0.5f) * width / 3f
    private fun cellCenterY(cell: Int) = (cell / 3 + 0.5f) * height / 3f

    /** The cell whose dot area holds the point, or -1. */
    private fun cellAt(x: Float, y: Float): Int {
        val col = (x * 3 / width).toInt()
        val row = (y * 3 / height).toInt()
        // Tested after dividing: the right or bottom edge gives 3, and toInt turns a small
        // negative such as -0.01 into 0, so x and y are checked directly.
        if (x < 0 || y < 0 || col > 2 || row > 2) return -1
        val cell = row * 3 + col
        val dx = x - cellCenterX(cell)
        val dy = y - cellCenterY(cell)
        // 40% of a cell's side: in a 300 px view a cell is 100 px, so a hit must be within 40 px
        // of the cell's centre.
        val radius = min(width, height) / 3f * 0.4f
        return if (dx * dx + dy * dy <= radius * radius) cell else -1
    }

    private fun addCellAt(x: Float, y: Float) {
        val cell = cellAt(x, y)
        // A cell is added only once; crossing it again adds nothing.
        if (cell >= 0 && cell !in cells) cells.add(cell)
        touchX = x
        touchY = y
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                cells.clear()
                addCellAt(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> {
                // Replays the batched points, so a fast swipe does not jump past a cell.
                for (i in 0 until event.historySize) addCellAt(event.getHistoricalX(i), event.getHistoricalY(i))
                addCellAt(event.x, event.y)
            }
            MotionEvent.ACTION_UP -> {
                addCellAt(event.x, event.y)
                // Clears only the trailing line; the cells stay drawn until clearPattern.
                touchX = -1f
                if (cells.isNotEmpty()) onPatternDrawn?.invoke(CharArray(cells.size) { '0' + cells[it] })
            }
            MotionEvent.ACTION_CANCEL -> clearPattern()
        }
        invalidate()
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The smaller side is used for both dimensions, which keeps the cells square.
        val side = min(measuredWidth, measuredHeight)
        setMeasuredDimension(side, side)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val dotRadius = min(width, height) / 3f * 0.08f
        for (cell in 0..8) {
            val selected = pathVisible && cell in cells
            canvas.drawCircle(cellCenterX(cell), cellCenterY(cell), if (selected) dotRadius * 2 else dotRadius, dotPaint)
        }
        if (!pathVisible || cells.isEmpty()) return
        for (i in 1 until cells.size) {
            canvas.drawLine(cellCenterX(cells[i - 1]), cellCenterY(cells[i - 1]), cellCenterX(cells[i]), cellCenterY(cells[i]), pathPaint)
        }
        if (touchX >= 0) canvas.drawLine(cellCenterX(cells.last()), cellCenterY(cells.last()), touchX, touchY, pathPaint)
    }
}
