package com.garbeno.abssstations.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A level meter: bars from the bottom up to the level, the full height being the maximal value. */
class VUView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint().apply { color = Color.GREEN }
    private var maximalValue = 100
    private var value = 100

    fun setMaximalValue(maximalValue: Int) {
        this.maximalValue = maximalValue
        value = value.coerceAtMost(maximalValue)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (maximalValue <= 0) return
        val top = height - height * value.toFloat() / maximalValue
        canvas.drawRect(0f, top, width.toFloat(), height.toFloat(), paint)
    }
}
