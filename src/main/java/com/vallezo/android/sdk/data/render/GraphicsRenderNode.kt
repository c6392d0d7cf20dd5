/*
 * Implements the recording surface directly on android.graphics.RenderNode, forwarding every call
 * to one node owned by the instance. A caller records with beginRecording and endRecording,
 * positions the node, and then replays it with drawRenderNode.
 */
package com.vallezo.android.sdk.data.render

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RenderNode

class GraphicsRenderNode(val name: String) : BaseRenderNode {
    /**
     * Created once per instance with the constructor name and never replaced, so uniqueId stays
     * stable for this object's lifetime.
     */
    private var renderNode: RenderNode =
        RenderNode(name)

    override fun beginRecording(): Canvas {
        return renderNode.beginRecording()
    }

    /**
     * The canvas argument is ignored because RenderNode.endRecording takes none; it closes
     * whichever recording beginRecording opened, so the two calls must be paired.
     */
    override fun endRecording(canvas: Canvas) {
        renderNode.endRecording()
    }

    /**
     * RenderNode drawing is supported only on hardware-accelerated canvases.
     */
    override fun drawRenderNode(canvas: Canvas) {
        canvas.drawRenderNode(renderNode)
    }

    /**
     * Derived from the bounds set by setPosition: for example, Rect(10, 20, 110, 70) gives a
     * height of 50 and a width of 100, and both are 0 until a position is set.
     */
    override val height: Int
        get() = renderNode.height

    override val width: Int
        get() = renderNode.width

    override fun getTranslationX(): Float {
        return renderNode.getTranslationX()
    }

    override fun getTranslationY(): Float {
        return renderNode.getTranslationY()
    }

    override fun setTranslationY(y: Float) {
        renderNode.setTranslationY(y)
    }

    override fun setTranslationX(x: Float) {
        renderNode.setTranslationX(x)
    }

    override val uniqueId: Long
        get() = renderNode.uniqueId

    override fun hasDisplayList(): Boolean {
        return renderNode.hasDisplayList()
    }

    override fun setClipToBounds(clipToBounds: Boolean) {
        renderNode.setClipToBounds(clipToBounds)
    }

    override fun setPosition(rect: Rect) {
        renderNode.setPosition(rect)
    }

    override fun discardDisplayList() {
        renderNode.discardDisplayList()
    }
}
