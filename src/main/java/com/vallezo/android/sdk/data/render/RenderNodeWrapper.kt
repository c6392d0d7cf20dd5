/*
 * Gives callers one render-node type whose backing implementation is chosen by API level, then
 * forwards every call to that implementation unchanged. The usual flow is to call beginRecording,
 * draw into the returned canvas, pass that canvas to endRecording, and then call drawRenderNode.
 */
package com.vallezo.android.sdk.data.render

import android.graphics.Canvas
import android.graphics.Rect
import android.os.Build

import com.vallezo.android.sdk.api.utils.CompatibilityUtil

class RenderNodeWrapper(val name: String) {
    /**
     * Chosen once at construction. GraphicsRenderNode is used when
     * CompatibilityUtil.isApiLevelAbove(P) returns true, otherwise ViewRenderNode, and the
     * delegate is never swapped afterward.
     */
    private var delegate: BaseRenderNode =
        if (CompatibilityUtil.isApiLevelAbove(Build.VERSION_CODES.P)) GraphicsRenderNode(name) else ViewRenderNode(name)

    fun beginRecording(): Canvas {
        return delegate.beginRecording()
    }

    /**
     * Pass the same canvas that beginRecording returned.
     */
    fun endRecording(canvas: Canvas) {
        delegate.endRecording(canvas)
    }

    fun drawRenderNode(canvas: Canvas) {
        delegate.drawRenderNode(canvas)
    }

    val height: Int
        get() = delegate.height

    val width: Int
        get() = delegate.width

    fun getTranslationX(): Float {
        return delegate.getTranslationX()
    }

    fun getTranslationY(): Float {
        return delegate.getTranslationY()
    }

    fun setTranslationY(y: Float) {
        delegate.setTranslationY(y)
    }

    fun setTranslationX(x: Float) {
        delegate.setTranslationX(x)
    }

    /**
     * This value comes from the delegate, so it differs between instances built with the same
     * name.
     */
    val uniqueId: Long
        get() = delegate.uniqueId

    fun hasDisplayList(): Boolean {
        return delegate.hasDisplayList()
    }

    fun setClipToBounds(clipToBounds: Boolean) {
        delegate.setClipToBounds(clipToBounds)
    }

    fun setPosition(rect: Rect) {
        delegate.setPosition(rect)
    }

    fun discardDisplayList() {
        delegate.discardDisplayList()
    }
}
