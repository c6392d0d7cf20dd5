/*
 * Keeps an offscreen bitmap of committed strokes and copies it to the surface. Finished strokes
 * live in Ink and are drawn into that bitmap, either all at once or one at a time. The stroke
 * being drawn is painted over the bitmap only on screen. Touch input goes to the host's raw
 * handler while raw mode is live. Otherwise each gesture builds a stroke that is committed to Ink,
 * stamped into the bitmap and shown when the finger lifts.
 */
package com.fenlanex.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * SurfaceView-based drawing board.
 *
 * Owns the canonical bitmap render (rebuilt on resize) AND the in-progress
 * fallback [Stroke] drawn from ordinary touch events.
 */
class BoardView(context: Context) : SurfaceView(context), SurfaceHolder.Callback {

    var currentColor: Int = Color.BLACK
    var baseWidth: Float = 24f

    private var bitmap: Bitmap? = null
    private var bitmapCanvas: Canvas? = null
    var isSurfaceReady = false
        private set
    /**
     * Set only between a down event and the matching up or cancel; present draws it over the
     * bitmap without writing it in.
     */
    private var fallback: Stroke? = null
    var rawMode = false

    // Callbacks set by the host:
    var rawAlive: (() -> Boolean)? = null
    var feedRaw: ((MotionEvent) -> Unit)? = null
    var onStrokeDone: (() -> Unit)? = null
    var onSurfaceReady: (() -> Unit)? = null
    var onSurfaceResized: (() -> Unit)? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val dot = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        isSurfaceReady = true
        present()
        onSurfaceReady?.invoke()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
        // Bitmap.createBitmap rejects a zero or negative size, so empty sizes are skipped.
        if (w <= 0 || h <= 0) return
        val b = bitmap
        // A new bitmap starts blank, so renderAll below repaints every stroke in Ink into it.
        if (b == null || b.width != w || b.height != h) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            bitmapCanvas = Canvas(bitmap!!)
        }
        renderAll()
        onSurfaceResized?.invoke()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) { isSurfaceReady = false }

    /**
     * Example with baseWidth 24: pressure 0.5 gives 24 × 0.825 = 19.8, and pressure 1 or more
     * gives 31.2. A finger, or a pressure of 0, keeps 24.
     */
    fun widthFor(pressureNorm: Float, stylus: Boolean): Float =
        if (stylus && pressureNorm > 0f) (baseWidth * (0.35f + 0.95f * pressureNorm.coerceAtMost(1f)))
            .coerceAtLeast(1.5f) else baseWidth

    // ---- rendering ----

    @Synchronized fun renderAll() {
        // Until the first surfaceChanged there is no bitmap canvas, so nothing is drawn or shown.
        val c = bitmapCanvas ?: return
        c.drawColor(Color.WHITE)
        for (s in Ink.strokes) drawStroke(c, s)
        present()
    }

    /**
     * Draws into the bitmap only, so the caller must call present to show it.
     */
    @Synchronized fun stamp(s: Stroke) {
        val c = bitmapCanvas ?: return
        drawStroke(c, s)
    }

    /** Blit bitmap + fallback stroke to screen. Skipped while the surface
     *  isn't ready. */
    fun present() {
        if (!isSurfaceReady) return
        // lockCanvas can return null when the surface cannot be drawn on, and the frame is then
        // skipped.
        val canvas = holder.lockCanvas() ?: return
        try {
            canvas.drawColor(Color.WHITE)
            bitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
            fallback?.let { drawStroke(canvas, it) }
        } finally {
            holder.unlockCanvasAndPost(canvas)
        }
    }

    private fun drawStroke(c: Canvas, s: Stroke) {
        if (s.size == 0) return
        // A single sample is drawn as a dot whose diameter is that sample's width.
        if (s.size == 1) {
            dot.color = s.color
            c.drawCircle(s.xs[0], s.ys[0], s.ws[0] / 2f, dot)
            return
        }
        paint.color = s.color
        for (i in 1 until s.size) {
            // Each segment uses the mean width of its two ends, so widths 20 and 30 give 25.
            paint.strokeWidth = (s.ws[i - 1] + s.ws[i]) / 2f
            c.drawLine(s.xs[i - 1], s.ys[i - 1], s.xs[i], s.ys[i], paint)
        }
    }

    // ---- input ----

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // While the raw pen is live it takes the touch, so no fallback stroke commits it twice.
        if (rawMode && rawAlive?.invoke() == true) {
            feedRaw?.invoke(e)
            return true
        }
        val isStylus = e.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val st = Stroke(currentColor)
                st.add(e.x, e.y, widthFor(e.pressure, isStylus))
                fallback = st
                present()
            }
            MotionEvent.ACTION_MOVE -> {
                // A move with no stroke started by a down event is ignored.
                val st = fallback ?: return true
                // Batched historical samples are added oldest first, before the current point, so
                // the path keeps its order.
                for (i in 0 until e.historySize) {
                    st.add(e.getHistoricalX(i), e.getHistoricalY(i),
                        widthFor(e.getHistoricalPressure(i), isStylus))
                }
                st.add(e.x, e.y, widthFor(e.pressure, isStylus))
                present()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val st = fallback ?: return true
                fallback = null
                // Committing and stamping only the new stroke avoids repainting every stroke
                // through renderAll.
                Ink.commit(st)
                stamp(st)
                present()
                onStrokeDone?.invoke()
            }
        }
        return true
    }

}
