package com.fenlanex.app

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import com.vallezo.android.sdk.api.device.epd.EpdController
import com.vallezo.android.sdk.api.device.epd.UpdateMode
import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.pen.RawInputCallback
import com.vallezo.android.sdk.pen.TouchHelper
import com.vallezo.android.sdk.pen.data.TouchPointList

/**
 * Onyx hardware ink. TouchHelper renders raw pen strokes directly onto the
 * BoardView while it is in raw mode (BoardView.rawMode).
 *
 * Every SDK call is best-effort: a throw is swallowed so it never kills the draw.
 */
class OnyxInk(
    private val view: BoardView,
    private val onStroke: (Stroke) -> Unit,   // fired on pen up
) {

    /** Diagnostic: number of strokes begun. */
    @Volatile var strokesSeen = 0
    @Volatile var status = "created"           // "open5" once start() succeeded

    private var open = false
    private var maxPressure = 1.0f
    private var pending: Stroke? = null        // single in-flight stroke

    // Pressure relative to the highest pressure seen so far.
    private fun norm(p: Float): Float {
        // maxPressure starts at 1 and only grows, so the result never exceeds 1. After a reading
        // of 4096 has been seen, 2048 maps to 0.5. The same raw pressure therefore maps lower
        // later in the session.
        if (p > maxPressure) maxPressure = p
        return p / maxPressure
    }

    private val callback = object : RawInputCallback() {
        override fun onBeginRawDrawing(b: Boolean, p: TouchPoint) {
            strokesSeen++
            pending = Stroke(view.currentColor).apply {
                add(p.x, p.y, view.widthFor(norm(p.pressure), true))
            }
        }
        override fun onRawDrawingTouchPointMoveReceived(p: TouchPoint) {
            pending?.add(p.x, p.y, view.widthFor(norm(p.pressure), true))
        }
        override fun onRawDrawingTouchPointListReceived(list: TouchPointList) {
            val cur = pending ?: return
            // The batched list replaces the move-built stroke only when it has more points, so a
            // shorter batch never discards points already collected.
            if (list.points.size > cur.size) {
                val s = Stroke(view.currentColor)
                for (tp in list.points) s.add(tp.x, tp.y, view.widthFor(norm(tp.pressure), true))
                pending = s
            }
        }
        override fun onEndRawDrawing(b: Boolean, p: TouchPoint) {
            // Each stroke reaches onStroke once. Clearing it makes later list callbacks return
            // early until the next pen-down.
            pending?.let { onStroke(it) }
            pending = null
        }
        // Eraser input is ignored and produces no stroke.
        override fun onBeginRawErasing(b: Boolean, p: TouchPoint) {}
        override fun onEndRawErasing(b: Boolean, p: TouchPoint) {}
        override fun onRawErasingTouchPointListReceived(list: TouchPointList) {}
        override fun onRawErasingTouchPointMoveReceived(p: TouchPoint) {}
    }

    private val helper: TouchHelper = TouchHelper.create(view, 6, callback)

    /**
     * Open raw drawing (only the first time) and apply stroke style and color.
     * On failure the exception type is recorded in [status].
     */
    fun start(width: Float, color: Int) {
        runCatching {
            // Raw drawing is opened once per open/stop cycle. Later calls only restyle and
            // re-enable it.
            if (!open) {
                helper.setLimitRect(Rect(0, 0, view.width, view.height), emptyList())
                    .setStrokeWidth(width)
                    .openRawDrawing()
                open = true
            }
            helper.setStrokeStyle(0)
            helper.setStrokeColor(color)
            // reassert swallows its own failures, so a failure there does not stop start from
            // reaching rawMode.
            reassert()
            view.rawMode = true
            status = "open5"
        }.onFailure { status = "start failed: ${it.javaClass.simpleName}" }
    }

    fun reassert() {
        runCatching {
            helper.setRawInputReaderEnable(true)
            helper.setRawDrawingEnabled(true)
            helper.forceSetRawDrawingEnabled(true)
            helper.setRawDrawingRenderEnabled(true)
        }
    }

    fun updateLimit() {
        runCatching {
            // Before open this does nothing, because start sets the rect itself when opening.
            if (open) helper.setLimitRect(Rect(0, 0, view.width, view.height), emptyList())
        }
    }

    /** Forward a touch event to the helper. Returns whether the helper consumed it. */
    fun feed(e: MotionEvent): Boolean = runCatching { helper.onTouchEvent(e) }.getOrDefault(false)

    /** Live SDK state for the diagnostic chip: "c=<created> i=<inputEnabled>". */
    fun liveStatus(): String = runCatching {
        "c=${helper.isRawDrawingCreated} i=${helper.isRawDrawingInputEnabled}"
    }.getOrDefault("?")

    /** Keep the hardware pen in sync with color/width changes after open. */
    fun setColor(c: Int) {
        runCatching { helper.setStrokeColor(c) }
    }
    fun setWidth(w: Float) {
        runCatching { helper.setStrokeWidth(w) }
    }

    fun pause() {
        runCatching { helper.setRawDrawingEnabled(false) }
    }
    fun resume() = reassert()

    /** Fast GU refresh of a single view. */
    fun cleanRefresh(v: View) {
        runCatching { EpdController.invalidate(v, UpdateMode.GU_FAST) }
    }

    /** Full GC refresh of the whole screen. */
    fun fullRefresh() {
        runCatching { EpdController.repaintEveryThing(UpdateMode.GC) }
    }

    fun stop() {
        runCatching {
            helper.setRawDrawingEnabled(false)
            helper.closeRawDrawing()
        }
        // These run even if closing throws, so the next start reopens raw drawing.
        open = false
        view.rawMode = false
    }
}
