/*
 * JUnit tests for the bounding-rect and grid-spacing extensions on touch point lists. They cover
 * bounds with and without a radius, including the empty case, and how thinning drops points near
 * one already kept.
 */
package com.vallezo.android.sdk.pen

import android.graphics.RectF
import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.pen.data.TouchPointList
import com.vallezo.android.sdk.pen.extension.calculateBoundingRect
import com.vallezo.android.sdk.pen.extension.filterByGridSpacing
import com.vallezo.android.sdk.pen.extension.getBoundingRect
import org.junit.Assert.assertEquals
import org.junit.Test

class TouchPointListTest {
    private val points = listOf(TouchPoint(0f, 0f), TouchPoint(1f, 1f), TouchPoint(20f, 0f), TouchPoint(21f, 0f))

    @Test
    fun boundsCoverEveryPointGrownByTheRadius() {
        // The points span x 0..21 and y 0..1, so a radius of 2 gives (−2,−2,23,3).
        assertEquals(RectF(-2f, -2f, 23f, 3f), points.calculateBoundingRect(2f))
        assertEquals(RectF(0f, 0f, 21f, 1f), TouchPointList(points).getBoundingRect())
        assertEquals(RectF(), TouchPointList().getBoundingRect())
    }

    @Test
    fun thinningDropsPointsWithinTheRadiusOfAKeptOneAndKeepsTheLast() {
        assertEquals(listOf(points[0], points[2], points[3]), points.filterByGridSpacing(5f))
        // Exactly the radius away is dropped too.
        val edge = listOf(TouchPoint(0f, 0f), TouchPoint(3f, 4f), TouchPoint(9f, 9f))
        assertEquals(listOf(edge[0], edge[2]), edge.filterByGridSpacing(5f))
    }

    @Test
    fun thinningBucketsNegativeCoordinatesLikePositiveOnes() {
        val around = listOf(TouchPoint(-2.5f, 0f), TouchPoint(2.5f, 0f), TouchPoint(-2.4f, 0.2f), TouchPoint(100f, 100f))
        // (−2.5,0) and (2.5,0) are 5 apart, beyond 4, so both stay; (−2.4,0.2) is about 0.22 from
        // (−2.5,0) and is dropped.
        assertEquals(listOf(around[0], around[1], around[3]), around.filterByGridSpacing(4f))
    }
}
