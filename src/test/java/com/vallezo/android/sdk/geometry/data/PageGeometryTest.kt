/*
 * Each test builds its own BoxInfo, either directly or through the page fixture, and checks one
 * geometry rule by worked numbers. The page fixture copies the box into both origin rects. No
 * state is shared between tests.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.RectF
import com.vallezo.android.sdk.geometry.data.BoxInfo.Companion.getTargetRotation
import com.vallezo.android.sdk.geometry.data.BoxInfo.Companion.rotate
import com.vallezo.android.sdk.geometry.page
import com.vallezo.android.sdk.geometry.utils.BoxInfoUtils.normalizeMatrix
import com.vallezo.android.sdk.geometry.utils.BoxInfoUtils.renderMatrix
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One page: fitting with margins, rotation, table cells and page/display coordinates. */
@RunWith(RobolectricTestRunner::class)
class PageGeometryTest {

    private fun RectF.edges() = floatArrayOf(left, top, right, bottom)

    @Test
    fun fitScalesThePageAndItsMargins() {
        val boxInfo = BoxInfo().apply {
            originRectF = RectF(10f, 10f, 110f, 210f)
            originRectFWithMargin = RectF(0f, 0f, 120f, 220f)
        }
        // The 120x220 margin rect fits 240x440 exactly at scale 2. So the 10 px margin on each
        // side of the origin rect becomes 20 display pixels.
        boxInfo.scaleToViewport(RectF(0f, 0f, 240f, 440f))
        assertEquals(2f, boxInfo.actualScale)
        assertEquals(RectF(0f, 0f, 240f, 440f), boxInfo.box)
        assertArrayEquals(floatArrayOf(20f, 20f, 20f, 20f), boxInfo.getMarginDisplayPixel().edges(), 0f)
    }

    @Test
    fun rotationTurnsThePageAndSurvivesACopy() {
        val boxInfo = page("p", 100f, 200f)
        // Rotating by 90 turns a 100x200 origin into 200x100. The returned matrix sends the corner
        // 0, 0 to 200, 0.
        val matrix = boxInfo.rotate(90f)
        assertEquals(RectF(0f, 0f, 200f, 100f), boxInfo.originRectF)
        assertEquals(90f, boxInfo.rotation)
        val origin = floatArrayOf(0f, 0f).also { matrix.mapPoints(it) }
        assertArrayEquals(floatArrayOf(200f, 0f), origin, 0.001f)
        val copy = boxInfo.copy()
        assertEquals(90f, copy.rotation)
        // The copy keeps rotation 90, so turning it by another 90 targets 180.
        assertEquals(180f, copy.getTargetRotation(90f))
    }

    @Test
    fun boxesApartShareNoVisibleStrip() {
        val a = page("a", 100f, 100f)
        // b, offset by 150, is fully clear of the 100x100 a. Moving it back by 100, to 50..150,
        // leaves an overlap of 50..100 on both axes.
        val b = page("b", 100f, 100f).apply { box.offset(150f, 150f) }
        assertFalse(a.isVisibleIntersectHeight(b))
        assertFalse(a.isVisibleIntersectWidth(b))
        assertTrue(a.getIntersectRectF(b).isEmpty)
        b.box.offset(-100f, -100f)
        assertEquals(RectF(50f, 50f, 100f, 100f), a.getIntersectRectF(b))
    }

    @Test
    fun tableCellIsKeyedAndPlacedByRowAndColumn() {
        val boxInfo = page("cell", 100f, 50f).apply {
            extraInfo = BoxExtraInfo().apply { boxCellInfo = BoxCellInfo(2, 3) }
        }
        // Row 2, column 3 gives the key 2-3. With a 100x50 cell, the origin is at column * 100 =
        // 300 and row * 50 = 100.
        assertEquals("2-3", boxInfo.getCellKey())
        assertEquals(RectF(300f, 100f, 400f, 150f), boxInfo.getCellOriginRectFCopy())
    }

    @Test
    fun normalizeAndRenderMatricesAreInverse() {
        val boxInfo = BoxInfo().apply {
            actualScale = 2f
            visibleRect = RectF(100f, 0f, 340f, 440f)
            originRectFWithMargin = RectF(10f, 0f, 130f, 220f)
        }
        // At scale 2, with the visible rect starting at 100 and the margin rect at 10, display x
        // 300 maps to (300 - 100) / 2 + 10 = 110 in page units. The render matrix takes it back to
        // 300.
        val point = floatArrayOf(300f, 0f).also { boxInfo.normalizeMatrix().mapPoints(it) }
        assertEquals(110f, point[0], 0.001f)
        boxInfo.renderMatrix().mapPoints(point)
        assertEquals(300f, point[0], 0.001f)
    }
}
