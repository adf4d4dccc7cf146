/*
 * Draws one green rectangle over the whole view whenever the maximal value is positive, and blanks
 * it otherwise; setting a new value schedules a redraw.
 */
package com.garbeno.abssstations.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A level meter, drawn at its full scale: nothing feeds it a lower level. */
class VUView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint().apply { color = Color.GREEN }
    /**
     * Starts at 100, so the rectangle shows before any value is set.
     */
    private var maximalValue = 100

    /**
     * Zero or a negative value leaves the view blank from the next draw on.
     */
    fun setMaximalValue(maximalValue: Int) {
        this.maximalValue = maximalValue
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (maximalValue > 0) canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }
}
