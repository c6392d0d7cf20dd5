/*
 * Robolectric tests that fix the geometry helpers' results on small hand-built point sets. Inputs
 * come from p and from square, and assertPoint and the float deltas absorb rounding from
 * trigonometry and matrix math. setUp hands ResManager the Robolectric application before every
 * test.
 */
package com.vallezo.android.sdk.geometry.utils

import android.graphics.Matrix
import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.algorithm.ConvexHullAlgorithm
import com.vallezo.android.sdk.geometry.algorithm.ExpectationAndVariance
import com.vallezo.android.sdk.geometry.algorithm.MinimumBoundingRectAlgorithm
import com.vallezo.android.sdk.geometry.data.AnglePoints
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.RotatedRect
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.extension.createPathFrom
import com.vallezo.android.sdk.geometry.extension.hitTestPath
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.computeRectAdjustMatrix
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.computeRectByHeight
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.correctDirection
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findAllAngles
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findAllTurningPoints
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findKneePoints
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.getSegmentsBySplitPoints
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.insideClosure
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.isAllAngleAcute
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.isAllAngleObtuse
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.isAllAngleRight
import com.vallezo.android.sdk.utils.ResManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class GeometryCoreTest {

    private fun p(x: Number, y: Number) = TouchPoint(x.toFloat(), y.toFloat())

    private fun assertPoint(x: Number, y: Number, actual: TouchPoint) {
        assertEquals(x.toFloat(), actual.x, 0.01f)
        assertEquals(y.toFloat(), actual.y, 0.01f)
    }

    /**
     * A getter, so each read builds a new corner list and no test can alter another's copy.
     */
    private val square get() = listOf(p(0, 0), p(10, 0), p(10, 10), p(0, 10))

    @Before
    fun setUp() {
        ResManager.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun convexHullKeepsTheCornersInOrder() {
        // (5,5) is inside, so the expected hull drops it and keeps square's exact order, which
        // fixes both the first corner and the direction.
        val hull = ConvexHullAlgorithm.findConvexHull(square + p(5, 5))
        assertEquals(square, hull)
    }

    @Test
    fun minimumBoundingRectFindsTheTurnedRect() {
        val center = p(50, 50)
        // A 40×20 rectangle about the origin is rotated by π/6 and moved to (50,50); for example,
        // corner (20,−10) becomes (50 + 17.32 + 5, 50 + 10 − 8.66) = (72.32, 51.34).
        val turned = listOf(p(-20, -10), p(20, -10), p(20, 10), p(-20, 10)).map {
            p(50 + it.x * cos(PI / 6) - it.y * sin(PI / 6), 50 + it.x * sin(PI / 6) + it.y * cos(PI / 6))
        }
        val rect = MinimumBoundingRectAlgorithm.findMinimumBoundingRect(turned + center)
        assertPoint(50, 50, rect.center)
        assertEquals(40f, rect.width, 0.01f)
        assertEquals(20f, rect.height, 0.01f)
        assertEquals((PI / 6).toFloat(), rect.rotationInRad, 0.001f)

        // A 3° tilt is expected to snap to exactly 0, since the delta is 0.
        val almostStraight = RotatedRect(center, 40f, 20f, GeometryUtils.degreeToRad(3f))
        assertEquals(0f, almostStraight.correctDirection().rotationInRad, 0f)
    }

    @Test
    fun statistics() {
        // For 1 and 3 the mean is 2, and the expected variance ((1−2)² + (3−2)²)/2 = 1 divides by
        // the count; dividing by count − 1 would give 2.
        val values = listOf(1f, 3f)
        assertEquals(2f, ExpectationAndVariance.getExpectation(values) { it }, 0f)
        assertEquals(1f, ExpectationAndVariance.getVariance(values) { it }, 0f)
        assertEquals(1f, ExpectationAndVariance.getStandardDeviation(values) { it }, 0f)
    }

    @Test
    fun anglesOfASquareAreRight() {
        assertEquals(4, square.findAllAngles().size)
        assertTrue(square.isAllAngleRight())
    }

    @Test
    fun angleChecksTakeTheirTolerance() {
        // A parallelogram of 85° and 95° corners.
        val slant = p(100 * cos(85 * PI / 180), 100 * sin(85 * PI / 180))
        // 100·cos85° ≈ 8.72 and 100·sin85° ≈ 99.62, so the corners in order are 85°, 95°, 85° and
        // 95°.
        val quad = listOf(p(0, 0), p(100, 0), p(100 + slant.x, slant.y), slant)
        // Both checks pass with a 9° tolerance, consistent with it moving the 90° boundary: 85° >
        // 90° − 9° counts as obtuse, and 95° < 90° + 9° counts as acute.
        assertTrue(quad.isAllAngleObtuse(mistakeRange = GeometryUtils.degreeToRad(9f)))
        assertTrue(quad.isAllAngleAcute(mistakeRange = GeometryUtils.degreeToRad(9f)))
        assertFalse(quad.isAllAngleObtuse(mistakeRange = 0))
    }

    @Test
    fun segmentLengthFollowsThePoints() {
        assertEquals(20f, FindLongestSegmentLambda(listOf(p(0, 0), p(10, 0), p(10, 10))), 0.001f)
    }

    @Test
    fun angleAcrossTheSeamStaysSigned() {
        val center = p(0, 0)
        val previous = p(100 * cos(-170 * PI / 180), 100 * sin(-170 * PI / 180))
        val next = p(100 * cos(170 * PI / 180), 100 * sin(170 * PI / 180))
        // The expected −20° is 170° − (−170°) = 340° taken the short way round, so the sign is
        // kept rather than giving 340° or +20°.
        assertEquals(GeometryUtils.degreeToRad(-20f), AnglePoints(center, previous, next).angle(), 0.001f)
    }

    @Test
    fun kneeAndTurningPoints() {
        val corner = (0..10).map { p(it * 10, 0) } + (1..10).map { p(100, it * 10) }
        assertEquals(listOf(p(100, 0)), corner.findKneePoints())

        val half = 14 * PI / 180
        val v = (3 downTo 1).map { p(it * 10 * cos(half), it * 10 * sin(half)) } + p(0, 0) +
                (1..3).map { p(it * 10 * cos(half), -it * 10 * sin(half)) }
        val turningPoints = v.findAllTurningPoints()
        assertEquals(listOf(v[3]), turningPoints)
        val segments = v.getSegmentsBySplitPoints(turningPoints)
        // Both segments keep the tip, indices 0..3 and 3..6, so a split point ends one segment and
        // starts the next.
        assertEquals(listOf(v.subList(0, 4), v.subList(3, 7)), segments)
    }

    @Test
    fun rightAngleIsCorrected() {
        // The corner at (2,1.9) is about 93°; only it moves, to (2,2), where the arms (−2,−2) and
        // (2,−2) have a dot product of 0.
        val corrected = RightAngleUtils.correctRightAngle(listOf(p(0, 0), p(2, 1.9f), p(4, 0)))
        assertPoint(0, 0, corrected[0])
        assertPoint(2, 2, corrected[1])
        assertPoint(4, 0, corrected[2])
    }

    @Test
    fun rectEditing() {
        // The expected corners lie 2 either side of the base, half the height each way, in the
        // order (0,2), (10,2), (10,−2), (0,−2).
        val corners = TouchPointPair(p(0, 0), p(10, 0)).computeRectByHeight(4)
        listOf(p(0, 2), p(10, 2), p(10, -2), p(0, -2)).forEachIndexed { i, expected ->
            assertPoint(expected.x, expected.y, corners[i])
        }

        val rect = square
        // Dragging corner (10,10) to (20,20) is expected to act like a scale of 2 anchored at the
        // opposite corner (0,0), so (5,0) goes to (10,0).
        val matrix = rect.computeRectAdjustMatrix(rect[2], p(20, 20))
        val mapped = floatArrayOf(10f, 10f, 5f, 0f)
        matrix.mapPoints(mapped)
        assertEquals(listOf(20f, 20f, 10f, 0f), mapped.map { Math.round(it * 100) / 100f })
    }

    @Test
    fun hitTesting() {
        assertEquals(3f, HitTestUtils.distance(0f, 0f, 10f, 0f, 4f, 3f), 0.001f)
        // The same distance of 3 against a limit of 3 counts as a hit, so the limit is inclusive.
        assertTrue(HitTestUtils.hitTest(0f, 0f, 10f, 0f, 4f, 3f, 3f))
        assertTrue(HitTestUtils.hitTestLine(0f, 0f, 2f, 2f, 0f, 2f, 2f, 0f))
        val crossing = LineSegmentUtils.intersectPoint(0f, 0f, 2f, 2f, 0f, 2f, 2f, 0f)
        assertNotNull(crossing)
        assertEquals(1f, crossing!!.x, 0.001f)
        assertEquals(1f, crossing.y, 0.001f)
        assertTrue(p(5, 5).insideClosure(square))
        assertFalse(p(15, 5).insideClosure(square))
        val closed = createPathFrom(square).apply { close() }
        assertTrue(closed.hitTestPath(listOf(p(5, 5))))
        assertFalse(closed.hitTestPath(listOf(p(15, 5))))
    }

    @Test
    fun bezier() {
        // B(0.5) = ¼·P0 + ½·C + ¼·P2, so the control that puts (2,1) on the curve at t = 0.5 is
        // 2·(2,1) − ((0,0) + (4,0))/2 = (2,2).
        assertPoint(2, 2, BezierUtils.getControlPointByAnyPoint(p(0, 0), p(4, 0), p(2, 1)))
        val start = p(0, 0)
        val ctrl = p(1, 2)
        val end = p(4, 0)
        // ¼·(0,0) + ½·(1,2) + ¼·(4,0) = (1.5, 1).
        assertPoint(1.5f, 1, BezierUtils.getPointByPosition(start, ctrl, end, 0.5f))
        assertEquals(0.5f, BezierUtils.getPositionByPoint(start, ctrl, end, p(1.5f, 1))!!, 0.001f)
        // Control x midway between the ends, then a vertical curve.
        assertEquals(0.5f, BezierUtils.getPositionByPoint(start, p(2, 2), end, p(2, 1))!!, 0.001f)
        // Above, control x 2 makes x(t) = 4t with no t² term; here every x is 0, so t must come
        // from y, where ½·1 + ¼·4 = 1.5 at t = 0.5.
        assertEquals(0.5f, BezierUtils.getPositionByPoint(start, p(0, 1), p(0, 4), p(0, 1.5f))!!, 0.001f)
    }

    @Test
    fun shapeArea() {
        val triangle = GeometryArgs().apply { points = listOf(p(0, 0), p(4, 0), p(0, 3)) }
        assertEquals(6f, ShapeAreaUtils.getShapeArea("Triangle", triangle), 0.001f)

        // Ten points alternating inner and outer, the tips at odd indices.
        val star = GeometryArgs().apply {
            points = (0 until 10).map {
                val radius = if (it % 2 == 1) 100.0 else 38.2
                val angle = (-90 + 36 * it) * PI / 180
                p(200 + radius * cos(angle), 200 + radius * sin(angle))
            }
        }
        // Ten triangles of ½·100·38.2·sin36° ≈ 1122.6 make about 11226, and the tolerance of 112
        // is about 1%.
        assertEquals(11226f, ShapeAreaUtils.getShapeArea("Pentagram", star), 112f)
    }

    @Test
    fun randomData() {
        val point = RandomUtils.randomPoint()
        assertTrue(point.x >= 0f && point.x < 1f && point.y >= 0f && point.y < 1f)
        assertTrue(point.pressure >= 0f && point.pressure < 1024f)
        val rect = RandomUtils.randomRectF()
        assertTrue(rect.width() >= 0f && rect.height() >= 0f)
    }

    @Test
    fun identityMatrix() {
        assertTrue(TinyMathUtils.isEmptyMatrix(null))
        assertTrue(TinyMathUtils.isEmptyMatrix(Matrix()))
        assertFalse(TinyMathUtils.isEmptyMatrix(Matrix().apply { setTranslate(1f, 0f) }))
    }
}
