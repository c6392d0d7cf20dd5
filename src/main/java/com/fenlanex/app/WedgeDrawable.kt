/*
 * Fills a path from an apex at the left-middle of the bounds to a half-disc 18dp across whose
 * rightmost point touches the right edge; setColor recolors it and requests a redraw.
 */
package com.fenlanex.app

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * Draws a filled "wedge" from an apex at the left-middle of the bounds to a
 * half-disc at the right edge.
 */
class WedgeDrawable(private val dp: Float) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
    private val path = Path()
    fun setColor(c: Int) { paint.color = c; invalidateSelf() }
    override fun draw(canvas: Canvas) {
        val b = bounds
        // An empty or negative-width area draws nothing.
        if (b.width() <= 0) return
        val cy = b.exactCenterY()
        val r = 18f * dp / 2f
        // The radius is 9dp, and the center sits one radius inside the right edge; for example, dp
        // = 2 gives r = 18 and cx = right - 18.
        val cx = b.right - r
        path.reset()
        path.moveTo(b.left.toFloat(), cy)
        path.lineTo(cx, cy - r)
        // The arc starts at the top (-90°), exactly where the previous line ended, and sweeps 180°
        // through the rightmost point to the bottom.
        path.arcTo(cx - r, cy - r, cx + r, cy + r, -90f, 180f, false)
        path.lineTo(b.left.toFloat(), cy)
        path.close()
        canvas.drawPath(path, paint)
    }
    override fun setAlpha(a: Int) { paint.alpha = a }
    override fun setColorFilter(cf: ColorFilter?) { paint.colorFilter = cf }
    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
