/*
 * Redraws whenever mData is set. onDraw gives each entry an equal column of the inner width and
 * puts its point at the column centre, between a top band kept for value text and a bottom band
 * kept for labels; each point after the first is joined to the one before.
 */
package com.chartkit.view.line

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.chart.data.model.ChartEntry
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Draws the points of mData from left to right, joined by a line, each with its text above and
 * its label below; heights are scaled to the largest value.
 */
class LineChartView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var mData: List<ChartEntry> = emptyList()
        set(value) {
            field = value
            invalidate()
        }

    private val density = resources.displayMetrics.density

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * density
        color = Color.parseColor("#2D7BFF")
    }

    private val pointPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#2D7BFF")
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textSize = 11 * density
        textAlign = Paint.Align.CENTER
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mData.isEmpty()) return
        // All values zero or below would divide by zero, so max becomes 1 and such points sit on
        // the bottom line; negative values clamp there too.
        val max = mData.maxOf { it.value }.let { if (it.signum() <= 0) BigDecimal.ONE else it }
        val textHeight = textPaint.textSize + 4 * density
        val top = paddingTop + textHeight * 2
        val bottom = height - paddingBottom - textHeight * 1.5f
        // E.g. 300 px of inner width and 3 entries give step 100, points at x 50, 150 and 250.
        val step = (width - paddingLeft - paddingRight).toFloat() / mData.size
        var lastX = 0f
        var lastY = 0f
        mData.forEachIndexed { index, entry ->
            val ratio = entry.value.divide(max, 4, RoundingMode.HALF_UP).toFloat().coerceIn(0f, 1f)
            val x = paddingLeft + step * (index + 0.5f)
            // E.g. value 5 with max 10 sits halfway between bottom and top.
            val y = bottom - (bottom - top) * ratio
            if (index > 0) canvas.drawLine(lastX, lastY, x, y, linePaint)
            canvas.drawCircle(x, y, 3 * density, pointPaint)
            canvas.drawText(entry.text, x, y - textHeight / 2, textPaint)
            canvas.drawText(entry.label, x, height - paddingBottom - textHeight / 2, textPaint)
            lastX = x
            lastY = y
        }
    }
}
