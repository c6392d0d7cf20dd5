/*
 * Checks how Guideline lines, each built from two TouchPoints, are stretched, merged, moved by a
 * matrix and bounded. It also covers the parallel, near and align tests between two lines.
 * ResManager is initialised before each test.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.Matrix
import android.graphics.RectF
import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.utils.ResManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GuidelineTest {

    @Before
    fun setUp() {
        ResManager.init(RuntimeEnvironment.getApplication())
    }

    private fun line(id: String, x1: Float, y1: Float, x2: Float, y2: Float) =
        Guideline(id, TouchPoint(x1, y1), TouchPoint(x2, y2))

    @Test
    fun stretchMergeTransformAndBoundRect() {
        val g = line("a", 0f, 0f, 10f, 0f)
        g.supportVerticalAlignment = false
        // Stretching a 10-long line by 2 at each end gives a length of 14. The stretched line
        // still equals the original, so equality here does not follow the end points.
        val stretched = g.stretch(2)
        assertEquals(14f, stretched.length(), 1e-4f)
        assertEquals(g, stretched)

        val other = line("b", 5f, 0f, 20f, 0f)
        // Merging overlapping collinear lines spans from 0 to 20. The shape ids are joined with a
        // slash, and so are the ids.
        val merged = g.merge(other)
        assertEquals(TouchPoint(0f, 0f), merged.p1)
        assertEquals(TouchPoint(20f, 0f), merged.p2)
        assertEquals("a/b", merged.shapeId)
        assertEquals(g.id + "/" + other.id, merged.id)

        // Translating by 5 moves both ends. The id, shape id and both alignment flags are kept,
        // including the vertical flag that was switched off.
        val moved = g.transform(Matrix().apply { setTranslate(5f, 0f) })
        assertEquals(TouchPoint(5f, 0f), moved.p1)
        assertEquals(TouchPoint(15f, 0f), moved.p2)
        assertEquals(g.id, moved.id)
        assertEquals(g.shapeId, moved.shapeId)
        assertFalse(moved.supportVerticalAlignment)
        assertTrue(moved.supportHorizontalAlignment)

        // The moved horizontal line has a zero-height bound rect from x 5 to 15.
        assertEquals(RectF(5f, 0f, 15f, 0f), moved.boundRect())
    }

    @Test
    fun parallelNearAndAlign() {
        // Direction does not matter for being parallel: a line drawn from 10 down to 0 still
        // counts.
        assertTrue(horizontalGuideline.isParallel(line("x", 10f, 0f, 0f, 0f)))
        assertFalse(horizontalGuideline.isParallel(verticalGuideline))
        val g = line("g", 0f, 0f, 100f, 0f)
        assertTrue(g.isNear(line("n", 50f, 2f, 150f, 2f), 5))
        assertFalse(g.isNear(line("f", 50f, 8f, 150f, 8f), 5))
        assertTrue(g.isAlign(line("m", 200f, 1f, 300f, 1f)))
    }
}
