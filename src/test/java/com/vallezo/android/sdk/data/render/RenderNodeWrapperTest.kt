/*
 * Checks that both render-node backends record a display list on a canvas, report the width set by
 * setPosition, and drop the list on discard. Both tests follow the same order before
 * hasDisplayList turns true: setPosition, beginRecording, draw, then endRecording with the same
 * canvas. The second test also draws the ViewRenderNode into a bitmap to check that the
 * translation is applied. It then reads single pixels to see where the node landed.
 */
package com.vallezo.android.sdk.data.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Runs on SDK 35, where the wrapper takes GraphicsRenderNode; the backend below API 29, ViewRenderNode,
 * is driven directly.
 */
@RunWith(RobolectricTestRunner::class)
class RenderNodeWrapperTest {
    @Test
    fun wrapperRecordsAndDiscardsThroughRenderNode() {
        val node = RenderNodeWrapper("test")
        node.setPosition(Rect(0, 0, 10, 10))
        val canvas = node.beginRecording()
        canvas.drawColor(Color.RED)
        node.endRecording(canvas)
        assertEquals(10, node.width)
        assertTrue(node.hasDisplayList())
        node.discardDisplayList()
        assertFalse(node.hasDisplayList())
    }

    @Test
    fun viewRenderNodeRecordsDrawsAndDiscards() {
        val node = ViewRenderNode("test")
        node.setPosition(Rect(0, 0, 10, 10))
        val canvas = node.beginRecording()
        canvas.drawColor(Color.RED)
        node.endRecording(canvas)
        assertEquals(10, node.width)
        assertTrue(node.hasDisplayList())
        // The bitmap is 20x20, twice the node's size, so pixels both inside and outside the
        // shifted node can be read.
        val bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)
        node.setTranslationX(5f)
        node.drawRenderNode(Canvas(bitmap))
        // With translationX 5, the 10x10 red node covers x 5 to 14 and y 0 to 9. So (14, 9) is
        // red, while (4, 9) to its left and (15, 10) just past its corner stay transparent, which
        // reads as 0.
        assertEquals(Color.RED, bitmap.getPixel(14, 9))
        assertEquals(0, bitmap.getPixel(4, 9))
        assertEquals(0, bitmap.getPixel(15, 10))
        node.discardDisplayList()
        assertFalse(node.hasDisplayList())
    }
}
