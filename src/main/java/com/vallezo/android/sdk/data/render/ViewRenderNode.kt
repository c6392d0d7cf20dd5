/*
 * Stands in for a render node by recording drawing into a Picture and replaying it at a position.
 * Callers set the bounds, then begin and end recording, then draw. Drawing shifts to the bounds'
 * corner plus the translation and can clip to the size.
 */
package com.vallezo.android.sdk.data.render

import android.graphics.Canvas
import android.graphics.Picture
import android.graphics.Rect
import java.util.concurrent.atomic.AtomicLong

/**
 * Backend below API 29, where android.graphics.RenderNode is not public: the display list is a
 * [Picture] recorded at the size of the bounds given to [setPosition].
 */
class ViewRenderNode(val name: String) : BaseRenderNode {
    companion object {
        /**
         * Shared by every node and atomic, so ids stay unique across threads; the first node gets
         * 1.
         */
        private val lastId = AtomicLong()
    }

    private var picture = Picture()
    private var recorded = false
    private val bounds = Rect()
    // Clipped by default, as android.graphics.RenderNode is.
    private var clipToBounds = true
    private var translationX = 0f
    private var translationY = 0f

    /**
     * Records at the current bounds size, so setPosition must come first; otherwise the picture is
     * 0×0.
     */
    override fun beginRecording(): Canvas {
        return picture.beginRecording(width, height)
    }

    override fun endRecording(canvas: Canvas) {
        picture.endRecording()
        // Marks the picture as drawable until it is discarded.
        recorded = true
    }

    override fun drawRenderNode(canvas: Canvas) {
        // Nothing is drawn before a recording has finished.
        if (!recorded) {
            return
        }
        // Saving and restoring keeps the translation and clip from reaching the caller's later
        // drawing.
        val saveCount = canvas.save()
        // With bounds at (10, 20) and a translationX of 5, the picture is drawn from (15, 20).
        canvas.translate(bounds.left + translationX, bounds.top + translationY)
        if (clipToBounds) {
            canvas.clipRect(0, 0, width, height)
        }
        canvas.drawPicture(picture)
        canvas.restoreToCount(saveCount)
    }

    override val height: Int
        get() = bounds.height()

    override val width: Int
        get() = bounds.width()

    override fun getTranslationX(): Float {
        return translationX
    }

    override fun getTranslationY(): Float {
        return translationY
    }

    override fun setTranslationY(y: Float) {
        translationY = y
    }

    override fun setTranslationX(x: Float) {
        translationX = x
    }

    override val uniqueId: Long = lastId.incrementAndGet()

    override fun hasDisplayList(): Boolean {
        return recorded
    }

    override fun setClipToBounds(clipToBounds: Boolean) {
        this.clipToBounds = clipToBounds
    }

    override fun setPosition(rect: Rect) {
        bounds.set(rect)
    }

    override fun discardDisplayList() {
        // A fresh Picture replaces the old one, so hasDisplayList is false until the next
        // recording.
        picture = Picture()
        recorded = false
    }
}
