/*
 * Draws an arc-shaped progress bar whose white stroke sweeps from a fixed start angle by twice the
 * current progress. animateProgress cancels any running animator, then moves progress linearly
 * over 500 ms and invalidates on every frame, so onDraw repaints from the latest value. onDraw
 * reconfigures the one shared strokePaint before each arc, so paint updates must stay ahead of
 * their draw calls.
 */
package com.example.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import app.util2.DensityUtils
import kotlin.math.cos
import kotlin.math.sin

class ArcProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : View(
    context,
    attrs,
    defStyleAttr,
    defStyleRes
) {
    private val strokePaint: Paint =
        Paint().apply {
            style = Paint.Style.STROKE // 空心矩形
            strokeWidth = 10F
            color = Color.RED
            strokeCap = Paint.Cap.ROUND
        }

    /**
     * Drawn sweep in degrees is progress times two, so 50 gives a 100° arc.
     */
    var progress = 0F//进度

    /**
     * Pixels removed from every edge of the view to form the arc's bounding oval.
     */
    var inset = 28F//margin

    var bitmapPaint :Paint? = null;
    init {
        bitmapPaint = Paint()
        bitmapPaint!!.isAntiAlias =true
    }

    /**
     *
     * 更新progress
     */
    fun animateProgress(from: Float, to: Float) {
        // Cancelling first stops two animators from writing progress at once.
        if (animator != null && animator!!.isRunning) {
            animator!!.cancel()
        }
        animator = ValueAnimator.ofFloat(from, to).apply {
            duration = 500
            interpolator = LinearInterpolator()
            addUpdateListener { valueAnimator ->
                progress = valueAnimator.animatedValue as Float

                // Each animated value triggers a redraw, since onDraw reads progress directly.
                invalidate()
            }
        }
        animator!!.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        //透明底弧
        strokePaint.apply {
            color = Color.TRANSPARENT
            style = Paint.Style.STROKE // 空心矩形
            strokeWidth = DensityUtils.dpToPx(18F).toFloat()
        }

        canvas?.drawArc(inset, inset, width - inset, height - inset, 180F, 180F, false, strokePaint)

        // Set again because strokePaint still holds the transparent settings from the arc above.
        strokePaint.apply {
            color = Color.WHITE
            strokeWidth = DensityUtils.dpToPx(18F).toFloat()
        }
        // Starts at 145° and sweeps clockwise, so progress 50 ends at 245°.
        canvas?.drawArc(
            inset,
            inset,
            width - inset,
            height - inset,
            145F,
            progress*2,
            false,
            strokePaint
        )

        //标点位置(只计算,不绘制)
        val outerX = (width/2 - cos(progress*Math.PI/180)*(width/2 - DensityUtils.dpToPx(8F).toFloat())).toFloat()
        val outerY = (width/2 - cos(progress*Math.PI/180)*(width/2 - DensityUtils.dpToPx(8F).toFloat())).toFloat()
        val innerX = (width/2 - sin(progress*Math.PI/180)*(width/2 - DensityUtils.dpToPx(8F).toFloat())).toFloat()
        val innerY = (width/2 - sin(progress*Math.PI/180)*(width/2 - DensityUtils.dpToPx(8F).toFloat())).toFloat()
    }


    /**
     * Kept so the next animateProgress call can cancel a still-running animation.
     */
    private var animator: ValueAnimator? = null

}
