/*
 * Extension functions for building Android paths from touch points, measuring them, hit-testing
 * them, adding arrow heads and splitting them by a region. Point lists become a Path through
 * straight lines or quadratic and cubic smoothing. getFillStrokePath turns a line into the outline
 * Paint would draw, and createRegion rasterizes that outline into a Region clipped to its bounds;
 * hit tests intersect two such regions. PathMeasure drives the length-based work: sampling each
 * contour at fixed steps, reading the start point and checking for closure, and splitByRegion
 * classifies the resampled points against a region. No state is shared between calls, but area and
 * addArrow change the receiver Path in place.
 */
package com.vallezo.android.sdk.geometry.extension

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.RegionIterator

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.extension.toRect
import com.vallezo.android.sdk.extension.toRectNonNull
import com.vallezo.android.sdk.geometry.data.PathMeasurePointResult
import com.vallezo.android.sdk.geometry.data.SplitResult
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.distanceTo
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance
import com.vallezo.android.sdk.utils.Dimens
import com.vallezo.android.sdk.utils.MathUtilsKt.atLeast
import com.vallezo.android.sdk.utils.MathUtilsKt.atMost
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/**
 * A null or empty list yields an empty Path. After moveTo, lineTo(this) also draws to the first
 * point again, which adds a zero-length segment; closed appends a segment back to the first point.
 */
fun List<TouchPoint>?.asPath(closed: Boolean = false): Path {
    val path = Path()
    if (!isNullOrEmpty()) {
        val firstPoint = first()
        path.moveTo(firstPoint.x, firstPoint.y)
        path.lineTo(this)
        if (closed) {
            path.close()
        }
    }
    return path;
}

/**
 * Null entries become empty paths and add nothing; the others are appended in argument order.
 */
fun concat(vararg paths: Path?): Path {
    val result = Path()
    for (p in paths) {
        result.addPath(p?: Path())
    }
    return result
}

/**
 * Linear interpolation: with current 10, next 20 and the default factor 0.7, the result is 17.
 */
fun getQuadToEndPos(current: Float, next: Float, factor: Float = 0.7f): Float {
    return current + (next - current) * factor
}

/**
 * The current point is the control point and the end lies 70% of the way to next, so the curve
 * bends near the samples without passing through them.
 */
fun Path.averageQuadTo(currentX: Float, currentY: Float, nextX: Float, nextY: Float) {
    val toX = getQuadToEndPos(currentX, nextX)
    val toY = getQuadToEndPos(currentY, nextY)
    quadTo(currentX, currentY, toX, toY)
}

fun Path.averageQuadTo(current: TouchPoint, next: TouchPoint) {
    averageQuadTo(current.x, current.y, next.x, next.y)
}

/**
 * At least one point is required, because iterator.next() on an empty list throws; n points give
 * n-1 curves.
 */
fun Path.averageQuadTo(points: List<TouchPoint>) {
    val iterator = points.iterator()
    var from = iterator.next()
    while (iterator.hasNext()) {
        val to = iterator.next()
        averageQuadTo(from, to)
        from = to
    }
}

fun Path.lineTo(points: List<TouchPoint>) {
    points.forEach {
        lineTo(it.x, it.y)
    }
}

/**
 * Steps i by step, using points[i+1] as the control point and the midpoint of that point and
 * points[i+3] (or points[i+2] near the end) as the end point. points[0] is never drawn, so the
 * caller must set the current point. With five points and step 2: i=0 ends at mid(p1,p3), i=2 ends
 * at mid(p3,p4), and i=4 stops.
 */
fun Path.realQuadTo(points: List<TouchPoint>, step: Int = 2) {
    if (points.isEmpty()) {
        return
    }

    for (i in 0 until points.size step step) {
        if (i + 2 >= points.size) {
            return
        }
        val contr = points[i + 1]
        val end = points.getOrNull(i + 3) ?: points[i + 2]

        val x = (contr.x + end.x) / 2
        val y = (contr.y + end.y) / 2
        quadTo(contr.x, contr.y, x, y)
    }
}

/**
 * Fewer than five points draw nothing. With a stride of 4, points[i+1] and points[i+2] are the
 * control points and the end is the midpoint of points[i+2] and points[i+4] (or points[i+3]); with
 * five points only i=0 draws.
 */
fun Path.cubicTo(points: List<TouchPoint>) {
    if (points.size < 5) {
        return
    }
    for (i in 0 until points.size step 4) {
        if (i + 3 >= points.size) {
            continue
        }
        val start = points[i + 1]
        val contr = points[i + 2]
        val end = points.getOrNull(i + 4) ?: points[i + 3]

        val x = (contr.x + end.x) / 2
        val y = (contr.y + end.y) / 2
        cubicTo(start.x, start.y, contr.x, contr.y, x, y)
    }
}

/**
 * Unlike asPath, an empty list throws from first(); a single point gives a lone moveTo.
 */
fun createPathFrom(points: List<TouchPoint>): Path {
    val path = Path()
    val firstPoint = points.first()
    path.moveTo(firstPoint.x, firstPoint.y)
    for (i in 1 until points.size) {
        path.lineTo(points[i].x, points[i].y)
    }
    return path
}

/**
 * Closes the receiver in place, rasterizes it into a Region clipped to its bounds and sums the
 * region's non-overlapping rectangles, so the result is a whole-pixel count; a 10×10 square gives
 * 100.
 */
fun Path.area(): Int {
    close()
    val region = Region()
    val bounds = computeBounds(true)
    region.setPath(this, Region(bounds.toRectNonNull()))
    val rect: Rect = Rect()
    val it: RegionIterator = RegionIterator(region)
    var area: Int = 0
    while (it.next(rect)) {
        area += rect.width() * rect.height()
    }
    return area
}

/**
 * Throws on an empty list, as createPathFrom does.
 */
fun List<TouchPoint>.area(): Int {
    val path = createPathFrom(this)
    return path.area()
}

fun Path.computeBounds(exact: Boolean = true): RectF {
    val result = RectF()
    computeBounds(result, exact)
    return result
}

/**
 * The copy is built with addPath, so transforming it leaves the receiver unchanged.
 */
fun Path.copy(): Path {
    val newPath = Path()
    newPath.addPath(this)
    return newPath
}

/**
 * Matrices are applied to the copy one after another in argument order, and null entries are
 * skipped.
 */
fun Path.concatTransform(vararg matrixs: Matrix?): Path {
    val newPath = this.copy()
    matrixs.forEach {
        it?.let {
            newPath.transform(it)
        }
    }
    return newPath
}
fun TouchPoint.createHitTestPath(hotspotRadius: Number = 1f): Path {
    val path = Path()
    path.addCircle(x, y, hotspotRadius.toFloat(), Path.Direction.CW)
    return path
}

/**
 * Stroking the polyline with twice the radius widens it by the radius on each side. The Paint
 * keeps its default cap, so the ends stay flat rather than rounded. includeFillRegion also covers
 * any area the line encloses.
 */
fun List<TouchPoint>.createHitTestPath(hotspotRadius: Number = 1f, includeFillRegion: Boolean = true): Path {
    if (isEmpty()) {
        return Path()
    }
    if (size == 1) {
        return first().createHitTestPath(hotspotRadius)
    }
    return createPathFrom(this).getFillStrokePath(hotspotRadius.toFloat() * 2, includeFillRegion)
}

/**
 * Region.op returns true when the intersection is non-empty; it changes only the fresh region
 * built from this path.
 */
fun Path.hitTestPath(other: Path): Boolean {
    return createRegion().op(other.createRegion(), Region.Op.INTERSECT)
}

/**
 * This path is widened by strokeWidth, and the points become a band twice hitTestRadius wide,
 * before the two are intersected as regions.
 */
fun Path.hitTestPath(points: List<TouchPoint>, hitTestRadius: Number = 1f, strokeWidth: Number = 0f, fillPath: Boolean = true): Boolean {
    val thisPath = this.getFillStrokePath(strokeWidth, fillPath)
    val hitTestPath = points.createHitTestPath(hitTestRadius)
    return thisPath.hitTestPath(hitTestPath)
}

/**
 * strokeWidth is the full width, half on each side of the line. FILL_AND_STROKE adds the interior
 * to the stroke band.
 */
fun Path.getFillStrokePath(strokeWidth: Number = 0f, fillPath: Boolean = false): Path {
    val strokePath = Path()
    val paint = Paint().apply {
        style = if (fillPath) Paint.Style.FILL_AND_STROKE else Paint.Style.STROKE
        this.strokeWidth = strokeWidth.toFloat()
    }
    paint.getFillPath(this, strokePath)
    return strokePath
}

/**
 * The path is measured before anything is appended, so the arrows follow the original start and
 * end. Each arrow is appended as two separate lines from the tip. A centre point sits
 * arrowSize·sin60° from the tip along the tangent angle, and the wing ends sit arrowSize·cos60° on
 * either side of it, so each wing is arrowSize long. With a size of 14, that is 12.12 along and 7
 * across.
 */
fun Path.addArrow(addStartArrow: Boolean = false, addEndArrow: Boolean = false, arrowSize: Number = Dimens.dp2PxFloat(14f), arrowStyle: Int = 0) {
    val pathLength: Float
    val pathMeasure = PathMeasure(this, false)
    pathLength = pathMeasure.length
    val pos = FloatArray(2)
    val tan = FloatArray(2)
    if (addStartArrow) {
        pathMeasure.getPosTan(0F, pos, tan)

        val pointLine = TouchPointPair(TouchPoint(0f, 0f), TouchPoint(tan[0], tan[1]))
        val tanAngle = pointLine.direction()

        val curPoint = TouchPoint(pos[0], pos[1])
        // 60 degrees
        val crossAngle = (Math.PI / 3).toFloat()
        val centerPoint = curPoint.findPointByDistance(arrowSize.toFloat() * sin(crossAngle), tanAngle)
        val arrowPoint1 = centerPoint.findPointByDistance(arrowSize.toFloat() * cos(crossAngle), tanAngle - (Math.PI / 2).toFloat())
        val arrowPoint2 = centerPoint.findPointByDistance(arrowSize.toFloat() * cos(crossAngle), tanAngle + (Math.PI / 2).toFloat())
        moveTo(curPoint.x, curPoint.y)
        lineTo(arrowPoint1.x, arrowPoint1.y)
        moveTo(curPoint.x, curPoint.y)
        lineTo(arrowPoint2.x, arrowPoint2.y)
    }
    if (addEndArrow) {
        pathMeasure.getPosTan(pathLength, pos, tan)

        val pointLine = TouchPointPair(TouchPoint(0f, 0f), TouchPoint(tan[0], tan[1]))
        val tanAngle = pointLine.direction()

        val curPoint = TouchPoint(pos[0], pos[1])
        // 60 degrees
        val crossAngle = (Math.PI / 3).toFloat()
        // Negating the distance moves the centre the opposite way along the tangent from the one
        // used for the start arrow.
        val centerPoint = curPoint.findPointByDistance(-arrowSize.toFloat() * sin(crossAngle), tanAngle)
        val arrowPoint1 = centerPoint.findPointByDistance(arrowSize.toFloat() * cos(crossAngle), tanAngle - (Math.PI / 2).toFloat())
        val arrowPoint2 = centerPoint.findPointByDistance(arrowSize.toFloat() * cos(crossAngle), tanAngle + (Math.PI / 2).toFloat())
        moveTo(curPoint.x, curPoint.y)
        lineTo(arrowPoint1.x, arrowPoint1.y)
        moveTo(curPoint.x, curPoint.y)
        lineTo(arrowPoint2.x, arrowPoint2.y)
    }
}

/**
 * An empty rectF is filled with the exact bounds, which overwrites the caller's rect. If
 * rasterizing gives an empty region, as a zero-area straight line does, the whole clip rectangle
 * is used instead.
 */
fun Path.createRegion(rectF: RectF = RectF(), useDefaultRect: Boolean = false): Region {
    if (rectF.isEmpty) {
        computeBounds(rectF, true)
    }
    val region = Region()
    val clip = Region(rectF.toRect()!!)
    region.setPath(this, clip)
    if (useDefaultRect) {
        region.set(clip)
    } else if (region.isEmpty) {
        region.set(clip)
    }
    return region
}

/**
 * Reads the position at distance 0 of the first contour; an empty path gives null.
 */
fun Path.getFirstPoint(): TouchPoint? {
    if (this.isEmpty) {
        return null
    }
    val pathMeasure = PathMeasure(this, false)
    val pos = FloatArray(2)
    pathMeasure.getPosTan(0f, pos, null)
    return TouchPoint(pos[0], pos[1])
}

/**
 * Only the first contour is measured. Samples run from its end back to its midpoint, and the
 * method returns true as soon as one lies within threshold of the start. The step is truncated to
 * an integer and kept at 1 or more, because a step of 0 would throw.
 */
fun Path.isPathClosed(step: Number = Dimens.dp2PxFloat(2f), threshold: Number = Dimens.dp2PxFloat(5f)): Boolean {
    val firstPoint = getFirstPoint()?: return false
    val pathMeasure = PathMeasure(this, false)
    val pos = FloatArray(2)
    val endSide = (pathMeasure.length / 2).toInt()
    val measureEnd = (pathMeasure.length + 1).toInt()
    // 只考虑一半的长度
    for (i in (measureEnd downTo endSide) step step.toInt().atLeast(1)) {
        // measureEnd is one past the length, so this clamp puts the first sample exactly at the
        // contour end.
        val startPos = i.atMost(pathMeasure.length.toInt())
        val startRes = pathMeasure.getPosTan(startPos.toFloat(), pos, null)
        if (!startRes) {
            continue
        }
        val curPoint = TouchPoint(pos[0], pos[1])
        if (firstPoint.distanceTo(curPoint) < threshold.toFloat()) {
            return true
        }
    }
    return false
}

/**
 * 重采样 输出点和原图路径一致
 */
fun Path.resample(step: Number = Dimens.dp2PxFloat(2f)): List<TouchPoint> {
    val points = arrayListOf<TouchPoint>()
    var curLength = 0f
    var totalLength = 0f
    val sum = PathMeasure(this, false)
    do {
        // Sums the lengths of all contours before sampling begins.
        totalLength += sum.length
    } while (sum.nextContour())
    val pathMeasure = PathMeasure(this, false)
    val pos = FloatArray(2)
    val tan = FloatArray(2)
    var segmentIndex = 0
    do {
        // The range overshoots the length by one step, and the clamp puts the last sample at the
        // contour end. With length 5 and step 2, the distances are 0, 2, 4 and 5, so both ends of
        // every contour are included. Only the point is kept from the result object.
        for (i in 0..(pathMeasure.length + step.toFloat()).toInt() step step.toInt().atLeast(1)) {
            val distance = i.toFloat().atMost(pathMeasure.length)
            curLength += distance
            val hasPos = pathMeasure.getPosTan(distance, pos, tan)
            if (hasPos) {
                val point = PathMeasurePointResult().apply {
                    this.point = TouchPoint(pos[0], pos[1])
                    this.direction = atan2(tan[1], tan[0])
                    this.currentLength = curLength
                    this.totalLength = totalLength
                    this.segmentIndex = segmentIndex
                }
                points.add(TouchPoint(point.point.x, point.point.y))
            }
        }
        ++segmentIndex
    } while (pathMeasure.nextContour())
    return points
}

/**
 * Sampling matches resample. currentLength adds the lengths of earlier contours to the distance,
 * so it grows across contours, while segmentIndex is the contour index and direction is the
 * tangent angle in radians. The consumer runs synchronously, in path order.
 */
fun Path.forEachPoint(step: Number = Dimens.dp2PxFloat(1f), consumer: (pointResult: PathMeasurePointResult)->Unit) {
    var curLength = 0f
    var totalLength = 0f
    val sum = PathMeasure(this, false)
    do {
        totalLength += sum.length
    } while (sum.nextContour())
    val pathMeasure = PathMeasure(this, false)
    val pos = FloatArray(2)
    val tan = FloatArray(2)
    var segmentIndex = 0
    do {
        for (i in 0..(pathMeasure.length + step.toFloat()).toInt() step step.toInt().atLeast(1)) {
            val distance = i.toFloat().atMost(pathMeasure.length)
            val hasPos = pathMeasure.getPosTan(distance, pos, tan)
            if (hasPos) {
                val point = PathMeasurePointResult().apply {
                    this.point = TouchPoint(pos[0], pos[1])
                    this.direction = atan2(tan[1], tan[0])
                    this.currentLength = curLength + distance
                    this.totalLength = totalLength
                    this.segmentIndex = segmentIndex
                }
                consumer.invoke(point)
            }
        }
        curLength += pathMeasure.length
        ++segmentIndex
    } while (pathMeasure.nextContour())
}

fun Path.firstSegment(): Path {
    return getSegmentByIndex(0)
}

/**
 * Returns an empty path if there are fewer than index+1 contours or the chosen contour has zero
 * length; otherwise it copies that whole contour, starting with a moveTo.
 */
fun Path.getSegmentByIndex(index: Int): Path {
    val segmentPath = Path()
    val p = PathMeasure(this, false)
    for (i in 0 until index) {
        val nextContour = p.nextContour()
        if (!nextContour) {
            return segmentPath
        }

    }
    if (p.length <= 0f) {
        return segmentPath
    }
    p.getSegment(0f, p.length, segmentPath, true)
    return segmentPath
}

fun Path.splitByPath(
    erasePath: Path,
    eraseRadius: Float = 1F,
    forceClosePath: Boolean = true
): SplitResult {
    // eraseRadius is passed as the full stroke width, and forceClosePath also fills the eraser's
    // interior.
    return this.splitByRegion(erasePath.getFillStrokePath(eraseRadius, forceClosePath).createRegion())
}

/**
 * 按区域切割
 * @param region 切割区域
 * @param minPathPoint 最小路径点数
 */
fun Path.splitByRegion(region: Region, step: Int = 2, minPathPoint: Int = 2): SplitResult {
    val splitResult = SplitResult()
    val resampleList = resample(step = step)
    if (resampleList.isEmpty()) {
        return splitResult
    }
    var segments: ArrayList<TouchPoint> = arrayListOf()
    val firstPoint = resampleList.first()
    var wasNotInRegion = !region.contains(firstPoint.x.toInt(), firstPoint.y.toInt())
    for (point in resampleList) {
        val notInRegion = !region.contains(point.x.toInt(), point.y.toInt())
        if (notInRegion != wasNotInRegion) {
            // Runs shorter than minPathPoint are discarded, so brief crossings leave no segment.
            if (segments.size >= minPathPoint) {
                if (wasNotInRegion) {
                    splitResult.addSplitSegment(segments)
                } else {
                    splitResult.addRemoveSegment(segments)
                }
            }
            segments = arrayListOf()
            wasNotInRegion = notInRegion
        } else {
            segments.add(point)
        }
    }
    // Emits the final run, which no state change closes.
    if (segments.size >= minPathPoint) {
        if (wasNotInRegion) {
            splitResult.addSplitSegment(segments)
        } else {
            splitResult.addRemoveSegment(segments)
        }
    }
    return splitResult
}
