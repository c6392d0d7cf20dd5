/*
 * Describes a recordable display list: draw into the canvas from beginRecording, close it with
 * endRecording, then replay it into another canvas. Setters and several operations default to
 * doing nothing.
 */
package com.vallezo.android.sdk.data.render

import android.graphics.Canvas
import android.graphics.Rect

interface BaseRenderNode {
    fun beginRecording(): Canvas

    /**
     * Receives the canvas that beginRecording returned.
     */
    fun endRecording(canvas: Canvas) = Unit

    fun drawRenderNode(canvas: Canvas) = Unit

    val height: Int

    val width: Int

    fun getTranslationX(): Float

    fun setTranslationX(x: Float) = Unit

    fun getTranslationY(): Float

    fun setTranslationY(y: Float) = Unit

    val uniqueId: Long

    fun hasDisplayList(): Boolean

    fun setClipToBounds(clipToBounds: Boolean) = Unit

    fun setPosition(rect: Rect) = Unit

    fun discardDisplayList() = Unit
}
