/*
 * Keeps the items, the selected index and offset, the drag in pixels not yet turned into an index
 * change. Each move adds to offset; when it passes half a row the index steps and offset drops by
 * a row, so text slides smoothly. Release zeroes offset and reports; setData and setSelected never
 * call the listener.
 */
package com.example.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A vertical picker: the selected item is drawn large in the middle with its neighbours above and
 * below; dragging up or down moves the selection one item per row height, and the listener hears
 * the item selected when the finger lifts.
 */
class PickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var items: List<String> = emptyList()
    private var selectedIndex = 0
    private var listener: ((PickerView, String) -> Unit)? = null
    private var lastY = 0f
    /**
     * At the first or last item the loops below stop, so offset can pass half a row and the list
     * is drawn dragged past its end until release.
     */
    private var offset = 0f

    private val density = resources.displayMetrics.density
    private val rowHeight = 36 * density

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textAlign = Paint.Align.CENTER
    }

    fun setData(data: List<String>) {
        items = data
        selectedIndex = 0
        invalidate()
    }

    fun setSelected(item: String) {
        val index = items.indexOf(item)
        if (index >= 0) {
            selectedIndex = index
            invalidate()
        }
    }

    fun setOnItemSelectedListener(listener: (PickerView, String) -> Unit) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastY = event.y
            MotionEvent.ACTION_MOVE -> {
                offset += event.y - lastY
                lastY = event.y
                // Dragging down shows earlier items, dragging up later ones.
                while (offset > rowHeight / 2 && selectedIndex > 0) {
                    selectedIndex--
                    offset -= rowHeight
                }
                while (offset < -rowHeight / 2 && selectedIndex < items.size - 1) {
                    selectedIndex++
                    offset += rowHeight
                }
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                offset = 0f
                invalidate()
                // This fires on every release, even a tap that moved nothing, reporting the
                // current item.
                if (items.isNotEmpty()) listener?.invoke(this, items[selectedIndex])
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (items.isEmpty()) return
        val centerX = width / 2f
        val centerY = height / 2f
        for (distance in -2..2) {
            val index = selectedIndex + distance
            if (index < 0 || index >= items.size) continue
            val y = centerY + distance * rowHeight + offset
            paint.textSize = (if (distance == 0) 22 else 16) * density
            paint.alpha = if (distance == 0) 255 else 120
            // Shifting the baseline by half of descent plus ascent centres the text vertically on
            // y.
            canvas.drawText(items[index], centerX, y - (paint.descent() + paint.ascent()) / 2, paint)
        }
    }
}
