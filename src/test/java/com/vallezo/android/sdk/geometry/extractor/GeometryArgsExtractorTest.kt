/*
 * Feeds stroke outlines to the extractors returned by GeometryArgsExtractorFactory.create and
 * checks the shape arguments each one returns. These include points, size, rotation, centre,
 * radius, angles and wave measures. Outlines come from sampled, which walks straight segments
 * between corners, and onCircle, which spaces points evenly over an angle range of a circle or
 * ellipse. ResManager is initialised before every test. Points are compared with assertPoint and
 * angles with assertAngle.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryConfigurations
import com.vallezo.android.sdk.geometry.data.GeometryType
import com.vallezo.android.sdk.geometry.data.RotatedRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.distanceTo
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.getResampleSpacing
import com.vallezo.android.sdk.geometry.utils.WaveLineFeatureValidator.groupByDirection
import com.vallezo.android.sdk.utils.MathUtilsKt.atLeast
import com.vallezo.android.sdk.utils.ResManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class GeometryArgsExtractorTest {

    @Before
    fun setUp() {
        ResManager.init(RuntimeEnvironment.getApplication())
    }

    /**
     * Looks the extractor up by name and runs it on the outline.
     */
    private fun extract(name: String, outline: List<TouchPoint>) =
        GeometryArgsExtractorFactory.create(name).extractArgs(outline)

    /** Points about 2 px apart along the segments between the corners, every corner included. */
    private fun sampled(vararg corners: Pair<Float, Float>): List<TouchPoint> {
        val points = mutableListOf(TouchPoint(corners[0].first, corners[0].second))
        for (i in 1 until corners.size) {
            val (x0, y0) = corners[i - 1]
            val (x1, y1) = corners[i]
            // Each segment gets ceil(length / 2) steps. A 0, 0 to 10, 10 segment is about 14.14
            // long, so it gets 8 steps ending exactly on the corner.
            val n = ceil(TouchPoint(x0, y0).distanceTo(TouchPoint(x1, y1)) / 2f).toInt()
            for (k in 1..n) points.add(TouchPoint(x0 + (x1 - x0) * k / n, y0 + (y1 - y0) * k / n))
        }
        return points
    }

    private fun onCircle(cx: Float, cy: Float, rx: Float, ry: Float, from: Double, to: Double, count: Int) =
        (0 until count).map {
            // The range from from to to is inclusive. With 37 points over a full turn the last
            // point repeats the first, which is why the closed-shape tests drop it.
            val a = from + (to - from) * it / (count - 1)
            TouchPoint((cx + rx * cos(a)).toFloat(), (cy + ry * sin(a)).toFloat())
        }

    private fun assertPoint(x: Float, y: Float, p: TouchPoint, delta: Float = 0.01f) {
        assertEquals("x of $p", x, p.x, delta)
        assertEquals("y of $p", y, p.y, delta)
    }

    /** Angles are compared modulo a full turn: PI and -PI are the same direction. */
    private fun assertAngle(expected: Double, actual: Float) {
        // IEEEremainder brings the difference into -PI..PI, so PI against -PI gives 0.
        val d = Math.IEEEremainder(actual - expected, 2 * PI)
        assertEquals("angle $actual", 0.0, d, 1e-3)
    }

    @Test
    fun factoryPicksByNameIgnoringCaseAndFallsBackToEmpty() {
        // Lookup ignores case, so RIGHT-triangle finds the right-triangle extractor. For SECTOR,
        // the outline list itself comes back as points.
        assertSame(RightTriangleArgsExtractor, GeometryArgsExtractorFactory.create("RIGHT-triangle"))
        assertSame(PolygonArgsExtractor, GeometryArgsExtractorFactory.create(GeometryType.POLYGON))
        assertSame(PolylineArgsExtractor, GeometryArgsExtractorFactory.create(GeometryType.POLYLINE))
        val o = sampled(0f to 0f, 10f to 10f)
        assertSame(o, extract(GeometryType.SECTOR, o).points)
    }

    @Test
    fun lineSnapsNearlyHorizontalStroke() {
        // A stroke rising 2 over 100 is snapped flat: both points share y, the width is 100 and
        // the rotation is 0. Left and top equal the first point.
        val args = extract("Line", sampled(0f to 0f, 100f to 2f))
        assertEquals(2, args.points.size)
        assertEquals(args.points[0].y, args.points[1].y, 0f)
        assertEquals(100f, args.width, 0.01f)
        assertEquals(0f, args.rotation, 0f)
        assertPoint(args.points[0].x, args.points[0].y, TouchPoint(args.left, args.top), 0f)
    }

    @Test
    fun arrowKeepsTailFirstAndTipLast() {
        // Drawn right to left, the tail 100, 0 stays first and the tip 0, 0 last, so the rotation
        // is PI.
        val args = extract("Arrow", sampled(100f to 0f, 0f to 0f))
        assertPoint(100f, 0f, args.points[0])
        assertPoint(0f, 0f, args.points[1])
        assertAngle(PI, args.rotation)
    }

    @Test
    fun curveKeepsSamplesAtLeastTheSpacingApart() {
        // The outline is 200 points of one full sine period with amplitude 30. The spacing is the
        // outline's resample spacing, raised to at least pathResampleMinSpacing. The kept points
        // must be the original objects, in order and without repeats, each at least that spacing
        // from the next.
        val o = (0 until 200).map { TouchPoint(it.toFloat(), (30 * sin(it * PI / 100)).toFloat()) }
        val spacing = o.getResampleSpacing().atLeast(GeometryConfigurations.pathResampleMinSpacing)
        val points = extract("Curve", o).points
        assertSame(o.first(), points.first())
        assertTrue(points.size < o.size)
        val indices = points.map { p -> o.indexOfFirst { it === p } }
        assertEquals(indices.sorted().distinct(), indices)
        points.zipWithNext().forEach { (a, b) -> assertTrue(a.distanceTo(b) >= spacing) }
    }

    @Test
    fun parabolaTakesChordAndSignedHeight() {
        // The chord runs from 0, 0 to 100, 0 with its apex at 50, -20. x, y is the start, the
        // width is 100, the height is 20 in size and the rotation is 0. The third extra is the
        // apex.
        val args = extract("Parabola", sampled(0f to 0f, 50f to -20f, 100f to 0f))
        assertPoint(0f, 0f, TouchPoint(args.x, args.y))
        assertEquals(100f, args.width, 0.01f)
        assertEquals(20f, kotlin.math.abs(args.height), 0.01f)
        assertEquals(0f, args.rotation, 1e-4f)
        assertPoint(50f, -20f, args.extras[2])
    }

    /**
     * Six half waves, each 10 wide, between y 0 and y 10 over x 0..60.
     */
    private val zigzag = listOf(0f to 0f, 10f to 10f, 20f to 0f, 30f to 10f, 40f to 0f, 50f to 10f, 60f to 0f)

    @Test
    fun waveLineMeasuresHalfWaves() {
        // Width 60 and height 10 come from the bounds. The peak, 5, is half the height; the cycle,
        // 20, spans two half waves. The first point, 0, 5, is on the midline.
        val args = extract("Wave-Line", sampled(*zigzag.toTypedArray()))
        assertEquals(60f, args.width, 0.01f)
        assertEquals(10f, args.height, 0.01f)
        assertEquals(5f, args.peak, 0.01f)
        assertEquals(20f, args.cycle, 0.01f)
        assertPoint(0f, 5f, args.points[0])
    }

    @Test
    fun groupByDirectionSplitsAtTheExtremes() {
        val groups = with(com.vallezo.android.sdk.geometry.utils.WaveLineFeatureValidator) {
            // The rect is centred at 30, 5 and is 60x10 with no rotation. The outline splits at
            // every turn into six runs, run k starting at x 10k and spanning 10.
            sampled(*zigzag.toTypedArray()).groupByDirection(RotatedRect(TouchPoint(30f, 5f), 60f, 10f, 0f))
        }
        assertEquals(6, groups.size)
        groups.forEachIndexed { k, group ->
            assertEquals(10f, group.boundRect().width(), 1e-4f)
            assertEquals(10f * k, group.first().x, 1e-4f)
        }
    }

    @Test
    fun arcPassesThroughTheFarthestSample() {
        // A half circle of radius 50 around 100, 100, from PI to 2PI. The start is PI, the sweep
        // is +PI and the end is 2PI, which equals start plus sweep exactly. Going from PI to 0
        // instead gives a sweep of -PI.
        val upper = extract("Arc", onCircle(100f, 100f, 50f, 50f, PI, 2 * PI, 37))
        assertPoint(100f, 100f, TouchPoint(upper.cx, upper.cy))
        assertEquals(50f, upper.r, 0.01f)
        assertEquals(50f, upper.rx, 0.01f)
        assertEquals(50f, upper.ry, 0.01f)
        assertAngle(PI, upper.startAngle)
        assertEquals(PI, upper.sweepAngle.toDouble(), 1e-3)
        assertAngle(2 * PI, upper.endAngle)
        assertEquals(upper.startAngle + upper.sweepAngle, upper.endAngle, 0f)
        val lower = extract("Arc", onCircle(100f, 100f, 50f, 50f, PI, 0.0, 37))
        assertEquals(-PI, lower.sweepAngle.toDouble(), 1e-3)
        // A straight stroke gives the same points and width as the line extractor.
        val straight = extract("Arc", sampled(0f to 0f, 100f to 0f))
        val line = LineArgsExtractor.extractArgs(sampled(0f to 0f, 100f to 0f))
        assertEquals(line.points, straight.points)
        assertEquals(line.width, straight.width, 0f)
    }

    @Test
    fun circleAndEllipseFitTheSamples() {
        // A full turn of 36 distinct points gives centre 100, 100, r 50 and a 100x100 size. The
        // first point is the top-left corner, 50, 50.
        val circle = extract("Circle", onCircle(100f, 100f, 50f, 50f, 0.0, 2 * PI, 37).dropLast(1))
        assertPoint(100f, 100f, TouchPoint(circle.cx, circle.cy))
        assertEquals(50f, circle.r, 0.01f)
        assertEquals(100f, circle.width, 0.02f)
        assertEquals(100f, circle.height, 0.02f)
        assertPoint(50f, 50f, circle.points[0], 0.02f)
        // An axis-aligned ellipse gives radii 80 and 40 with rotation 0.
        val ellipse = extract("Ellipse", onCircle(100f, 100f, 80f, 40f, 0.0, 2 * PI, 37).dropLast(1))
        assertEquals(80f, ellipse.rx, 0.01f)
        assertEquals(40f, ellipse.ry, 0.01f)
        assertEquals(0f, ellipse.rotation, 1e-4f)
    }

    @Test
    fun triangleRunsAlongItsEdges() {
        // The closed outline is drawn 0,0 → 100,0 → 50,80 → 0,0. Its points come out as 0,0,
        // 50,80, 100,0.
        val args = extract("Triangle", sampled(0f to 0f, 100f to 0f, 50f to 80f, 0f to 0f))
        assertEquals(listOf(TouchPoint(0f, 0f), TouchPoint(50f, 80f), TouchPoint(100f, 0f)), args.points)
    }

    @Test
    fun isoscelesTrapezoidMirrorsTheSignedLegOffset() {
        // The second result point mirrors the first point's leg offset from the base start at 0. A
        // top-left at -2 puts the top-right at 10 + 2 = 12. A top-left at 2 puts it at 10 - 2 = 8,
        // both at y 4.
        val wideTop = extract("Isosceles-Trapezoid", listOf(TouchPoint(-2f, 4f), TouchPoint(5f, 5f), TouchPoint(10f, 0f), TouchPoint(0f, 0f)))
        assertPoint(12f, 4f, wideTop.points[1], 1e-4f)
        val narrowTop = extract("Isosceles-Trapezoid", listOf(TouchPoint(2f, 4f), TouchPoint(5f, 5f), TouchPoint(10f, 0f), TouchPoint(0f, 0f)))
        assertPoint(8f, 4f, narrowTop.points[1], 1e-4f)
    }

    @Test
    fun hexagonAndAsteriskStartAtTheFirstSample() {
        // The first sample, 50, 0, gives a start angle of 0, so the next vertex is at 60 degrees:
        // 25, 43.3.
        val hexagon = extract("Hexagon", onCircle(0f, 0f, 50f, 50f, 0.0, 2 * PI, 37).dropLast(1))
        assertPoint(0f, 0f, TouchPoint(hexagon.cx, hexagon.cy))
        assertEquals(50f, hexagon.r, 0.05f)
        assertEquals(0f, hexagon.startAngle, 1e-3f)
        assertPoint(25f, 43.3f, hexagon.points[1], 0.05f)

        // h = 50 sin 60° ≈ 43.3. Three strokes cross at 100, 100: the first is horizontal from 150
        // to 50, the others at 60-degree steps. They give six points starting at angle 0, the
        // second at 125, 143.3.
        val h = (50 * sin(PI / 3)).toFloat()
        val strokes = sampled(150f to 100f, 50f to 100f) + sampled(125f to 100f + h, 75f to 100f - h) +
            sampled(75f to 100f + h, 125f to 100f - h)
        val asterisk = extract("Asterisk", strokes)
        assertPoint(100f, 100f, TouchPoint(asterisk.cx, asterisk.cy))
        assertEquals(50f, asterisk.r, 0.01f)
        assertEquals(0f, asterisk.startAngle, 1e-4f)
        assertEquals(6, asterisk.points.size)
        assertPoint(125f, 143.3f, asterisk.points[1], 0.05f)
    }

    @Test
    fun angleMarksTheSignedTurnBetweenTheArms() {
        // The arms run from 0, 0 to 100, 0 and to 0, 100. The start angle is 0, and both sweep and
        // end are PI/2. The radius is the smaller of the default radius and 100 times the max
        // percent, 100 being the arm length.
        val args = extract("Angle", sampled(100f to 0f, 0f to 0f, 0f to 100f))
        assertPoint(0f, 0f, TouchPoint(args.cx, args.cy))
        assertEquals(listOf(TouchPoint(100f, 0f), TouchPoint(0f, 0f), TouchPoint(0f, 100f)), args.points)
        assertEquals(0f, args.startAngle, 1e-5f)
        assertEquals(PI / 2, args.sweepAngle.toDouble(), 1e-5)
        assertEquals(PI / 2, args.endAngle.toDouble(), 1e-5)
        assertEquals(min(GeometryConfigurations.angleDefaultRadius, 100f * GeometryConfigurations.angleRadiusMaxPercent), args.r, 1e-4f)
        assertEquals(GeometryConfigurations.angleDefaultStrokeWidth, args.strokeWidth, 0f)

        // The arms point at -170° and +170°. The signed turn between them is the short way through
        // PI, -20°, not 340°.
        val a = 170 * PI / 180
        val start = (100 * cos(-a)).toFloat() to (100 * sin(-a)).toFloat()
        val end = (100 * cos(a)).toFloat() to (100 * sin(a)).toFloat()
        val reflex = extract("Angle", sampled(start, 0f to 0f, end))
        assertEquals(-20 * PI / 180, reflex.sweepAngle.toDouble(), 1e-4)
    }

    @Test
    fun polylineKeepsEndsAndKneesPolygonDropsTheEnd() {
        // An L of two legs. Polyline keeps both ends and the knee; polygon keeps the start and the
        // knee but drops the final end point.
        val o = sampled(0f to 0f, 0f to 100f, 100f to 100f)
        val corners = listOf(TouchPoint(0f, 0f), TouchPoint(0f, 100f), TouchPoint(100f, 100f))
        assertEquals(corners, extract("Polyline", o).points)
        assertEquals(corners.take(2), extract("Polygon", o).points)
        // A straight stroke has no knee, so only its start is left.
        assertEquals(listOf(TouchPoint(0f, 0f)), extract("Polygon", sampled(0f to 0f, 100f to 0f)).points)
    }

    @Test
    fun curlyBracketPassesTheOutlineThrough() {
        // The outline list itself is returned as points, with width 0 and no extras.
        val o = sampled(0f to 0f, 10f to 20f, 0f to 40f)
        val args = extract("Curly-Bracket", o)
        assertSame(o, args.points)
        assertEquals(0f, args.width, 0f)
        assertTrue(args.extras.isEmpty())
    }
}
