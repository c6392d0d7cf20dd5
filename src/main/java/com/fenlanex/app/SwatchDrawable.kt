/*
 * Paints a palette chip as an opaque rectangle filling its bounds and, after setOn(true), an inset
 * stroked ring whose color contrasts with the fill.
 */
package com.fenlanex.app

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * Draws a swatch chip: a colored rectangle with an inset contrasting selection ring.
 */
class SwatchDrawable(ink: Int, private val dp: Float) : Drawable() {
    private val fill = Paint().apply { color = ink }
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f * dp
        // Pure yellow gets a mostly opaque black ring; every other ink gets a near-opaque white
        // ring.
        color = if (ink == Color.YELLOW) Color.argb(217, 0, 0, 0) else Color.argb(235, 255, 255, 255)
    }
    private var on = false
    /**
     * Only a real state change calls invalidateSelf, so repeated calls with the same value cause
     * no redraw.
     */
    fun setOn(v: Boolean) { if (on != v) { on = v; invalidateSelf() } }
    override fun draw(canvas: Canvas) {
        canvas.drawRect(bounds.left.toFloat(), bounds.top.toFloat(),
            bounds.right.toFloat(), bounds.bottom.toFloat(), fill)
        if (on) {
            val inset = 5.5f * dp
            // The stroke is centered on the inset, so with the 3dp width the ring covers 4dp to
            // 7dp inside each edge.
            canvas.drawRect(bounds.left + inset, bounds.top + inset,
                bounds.right - inset, bounds.bottom - inset, ring)
        }
    }
    override fun setAlpha(a: Int) {}
    override fun setColorFilter(cf: ColorFilter?) = Unit
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.OPAQUE
}
