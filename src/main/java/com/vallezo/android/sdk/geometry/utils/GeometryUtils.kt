/*
 * Holds stateless geometry helpers for touch-point lists, point pairs, rectangles and angles, used
 * to analyse hand-drawn strokes. Basic measures such as distance, direction deltas, rotation and
 * bounds feed the stroke analysis. findAllAngles builds center/previous/next triples, and a vertex
 * whose absoluteAngle falls below a threshold counts as a turning point. findKneePoints marks
 * local peaks of direction change. Either set of points can cut a list into segments through
 * getSegmentsBySplitPoints, and those segments are then tested for straightness or measured for
 * length. Default tolerances come from GeometryConfigurations, and several helpers find points by
 * indexOf or by reference identity, so callers must pass instances taken from the same list.
 */
package com.vallezo.android.sdk.geometry.utils

import android.graphics.Matrix
import android.graphics.RectF

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.extension.resample
import com.vallezo.android.sdk.extension.contains
import com.vallezo.android.sdk.extension.getOrElse
import com.vallezo.android.sdk.extension.intersected
import com.vallezo.android.sdk.extension.max
import com.vallezo.android.sdk.extension.maxBy
import com.vallezo.android.sdk.extension.min
import com.vallezo.android.sdk.extension.safelySubList
import com.vallezo.android.sdk.extension.shorterSize
import com.vallezo.android.sdk.extension.takeIfTrue
import com.vallezo.android.sdk.geometry.data.AnglePoints
import com.vallezo.android.sdk.geometry.data.BoundCollision
import com.vallezo.android.sdk.geometry.data.GeometryConfigurations
import com.vallezo.android.sdk.geometry.data.RotatedRect
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.createPathFrom
import com.vallezo.android.sdk.utils.MathUtilsKt.atMost
import com.vallezo.android.sdk.utils.MathUtilsKt.inRange
import com.vallezo.android.sdk.utils.MathUtilsKt.signFactor
import com.vallezo.android.sdk.utils.TouchPoints.concatTransform

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sign
import kotlin.math.sin
import kotlin.math.sqrt

object GeometryUtils {
    const val LITTLE_PIXEL_SIZE = 0.1f

    fun List<TouchPoint>.copy(): List<TouchPoint> {
        return map { it.clone() }
    }

    /**
     * Returns the smallest unsigned angle between two directions, always in [0, π]. For example,
     * 0.1 and 6.2 differ by 6.1, which is above π, so the result is 2π − 6.1 ≈ 0.18.
     */
    fun deltaRad(rad1: Float, rad2: Float) : Float {
        val delta = abs(rad2 - rad1) % (2 * Math.PI.toFloat())
        return if (delta > Math.PI.toFloat()) 2 * Math.PI.toFloat() - delta else delta
    }

    /**
     * Works like deltaRad but in degrees, with a result in [0, 180]. For example, 10 and 350
     * differ by 340, so the result is 360 − 340 = 20.
     */
    fun deltaDegree(degree1: Float, degree2: Float): Float {
        val delta = abs(degree2 - degree1) % 360
        return if (delta > 180.0f) 360.0f - delta else delta
    }

    fun center(p1: TouchPoint, p2: TouchPoint): TouchPoint {
        val result = TouchPoint()
        result.x = (p1.x + p2.x) / 2
        result.y = (p1.y + p2.y) / 2
        return result
    }

    fun distance(p1: TouchPoint, p2: TouchPoint): Float {
        return sqrt((p1.x - p2.x).pow(2) + (p1.y - p2.y).pow(2))
    }

    /**
     * A vertical segment gets half of Float.MAX_VALUE, carrying the sign of dy, so the result
     * stays finite instead of infinite. A zero-length segment gives sign(0) = 0 and therefore a
     * slope of 0.
     */
    fun slope(startPoint: TouchPoint, endPoint: TouchPoint): Float {
        val dx = endPoint.x - startPoint.x
        val dy = endPoint.y - startPoint.y
        if (dx == 0f) {
            return sign(dy) * (Float.MAX_VALUE / 2)
        }
        return dy / dx
    }

    /**
     * On equal lengths b is returned.
     */
    fun longer(a: TouchPointPair, b: TouchPointPair) : TouchPointPair {
        return if (a.length() > b.length()) a else b
    }

    // angle predicate
    fun isClockwise(startDir: TouchPointPair, endDir: TouchPointPair): Boolean {
        var angle = endDir.direction() - startDir.direction()
        if (angle > PI.toFloat()) { angle -= 2 * PI.toFloat() }
        else if (angle < -PI.toFloat()) { angle += 2 * PI.toFloat() }
        return angle > 0.0f
    }

    /**
     * Each test compares a single coordinate with one edge line, so a point far outside the
     * rectangle still returns true if it lines up with an edge's x or y.
     */
    fun nearBoundRect(point: TouchPoint, bound: RectF, dxThreshold: Float, dyThreshold: Float): Boolean {
        if (abs(point.x - bound.left) < dxThreshold)
            return true
        if (abs(point.x - bound.right) < dxThreshold)
            return true
        if (abs(point.y - bound.top) < dyThreshold)
            return true
        if (abs(point.y - bound.bottom) < dyThreshold)
            return true
        return false
    }

    /**
     * An empty list divides 0 by 0 and returns NaN.
     */
    fun TouchPoint.averageDistance(points: List<TouchPoint>): Float {
        var sum = 0f
        points.forEach {
            sum += distance(this, it)
        }
        return sum / points.size
    }

    /**
     * Applies the standard 2D rotation about center, so (1,0) rotated about the origin by π/2
     * becomes (0,1). Only timestamp and pressure are carried over; every other field keeps the
     * default of TouchPoint().
     */
    fun TouchPoint.rotationTransform(center: TouchPoint, rotationInRad: Float): TouchPoint {
        val result = TouchPoint()
        result.x = (x - center.x) * cos(rotationInRad) - (y - center.y) * sin(rotationInRad) + center.x
        result.y = (y - center.y) * cos(rotationInRad) + (x - center.x) * sin(rotationInRad) + center.y
        result.timestamp = timestamp
        result.pressure = pressure
        return result
    }

    fun TouchPoint.boundRectFromCenter(rx: Float, ry: Float): RectF {
        val result = RectF()
        result.left = x - rx
        result.right = x + rx
        result.top = y - ry
        result.bottom = y + ry
        return result
    }

    /**
     * Sums the lengths of consecutive segments of the open polyline, so fewer than two points give
     * 0.
     */
    fun List<TouchPoint>.length(): Float {
        val count = size
        var sum = 0f
        for (i in 1 until count) {
            sum += (TouchPointPair(this[i - 1], this[i]).length())
        }
        return sum
    }

    fun List<TouchPoint>.rotationTransform(center: TouchPoint, rotationInRad: Float): List<TouchPoint> {
        return map { it.rotationTransform(center, rotationInRad) }
    }

    /**
     * Compares every ordered pair, which costs O(n²), and keeps the pair that is strictly farthest
     * apart, ordered so that p1 has the smaller x. An empty list throws at this[0]. If all points
     * coincide, the result pairs the first point with itself.
     */
    fun List<TouchPoint>.farthestPointPair(): TouchPointPair {
        var maxDistance = 0f
        var p1 = this[0]
        var p2 = this[0]
        forEach { point1 ->
            forEach { point2 ->
                val tmpDistance = distance(point1, point2)
                if (tmpDistance > maxDistance) {
                    if (point1.x < point2.x) {
                        p1 = point1
                        p2 = point2
                    } else {
                        p1 = point2
                        p2 = point1
                    }
                    maxDistance = tmpDistance
                }
            }
        }
        return TouchPointPair(p1, p2)
    }

    fun List<TouchPoint>.boundRect(): RectF {
        return TouchPoint.getPointRectF(this)
    }

    /**
     * Uses exact float equality, so only points lying exactly on an edge value are collected, such
     * as points taken from this list's own boundRect. Because of the else-if chain, a corner point
     * lands only in the first matching list, checked in the order left, right, top, bottom.
     */
    fun List<TouchPoint>.getBoundCollision(bound: RectF): BoundCollision {
        val leftPoints = mutableListOf<TouchPoint>()
        val rightPoints = mutableListOf<TouchPoint>()
        val topPoints = mutableListOf<TouchPoint>()
        val bottomPoints = mutableListOf<TouchPoint>()
        forEach {
            if (it.x == bound.left)
                leftPoints.add(it)
            else if (it.x == bound.right)
                rightPoints.add(it)
            else if (it.y == bound.top)
                topPoints.add(it)
            else if (it.y == bound.bottom)
                bottomPoints.add(it)
        }
        return BoundCollision(leftPoints, rightPoints, topPoints, bottomPoints)
    }

    /**
     * Appends the first point so the list is treated as a closed polygon, which lets the closing
     * edge compete as well. If every edge has zero length, two fresh default points are returned.
     * An empty list throws.
     */
    fun List<TouchPoint>.getLongestEdge() : TouchPointPair {
        val newPoints = toMutableList()
        var maxEdgeLength = 0f
        var longestEdgeStart = TouchPoint()
        var longestEdgeEnd = TouchPoint()
        newPoints.add(newPoints[0])
        for (i in 0 until newPoints.size - 1) {
            val edgeLength = distance(newPoints[i], newPoints[i + 1])
            if (edgeLength > maxEdgeLength) {
                maxEdgeLength = edgeLength
                longestEdgeStart = newPoints[i]
                longestEdgeEnd = newPoints[i + 1]
            }
        }
        return TouchPointPair(longestEdgeStart, longestEdgeEnd)
    }

    /**
     * Each point is measured against the last kept anchor, not against its direct predecessor. For
     * example, with threshold 5 and x values 0, 3, 6, 8: 3 is dropped, 6 is kept and becomes the
     * anchor, and 8 is dropped, leaving 0 and 6. The final filter removes dropped points by
     * reference identity.
     */
    fun List<TouchPoint>.cleanClosePoints(threshold: Number): List<TouchPoint> {
        if (isEmpty()) return this
        val cloneList = toMutableList()
        val cleanList = mutableListOf<TouchPoint>()
        var lastPoint = cloneList.first()
        for (i in 1 until cloneList.size) {
            val point = cloneList[i]
            if (distance(lastPoint, point) < threshold.toFloat()) {
                cleanList.add(point)
            } else {
                lastPoint = point
            }
        }
        return cloneList.filter { point -> !cleanList.any { it === point } }
    }

    /**
     * Builds a Path from the points, resamples it at the given spacing, and copies each resampled
     * point into a new TouchPoint. The default spacing is computed from this same list.
     */
    fun List<TouchPoint>.resample(spacing: Number = getResampleSpacing()): List<TouchPoint> {
        val path = createPathFrom(this)
        return path.resample(spacing).map { TouchPoint().also { point -> point.set(it) } }.toList()
    }

    /**
     * Trims a fraction of points from both ends. For example, 100 points with percent 0.1 become
     * safelySubList(10, 90). Lists smaller than minSize are returned as they are.
     */
    fun List<TouchPoint>.cleanEdgePoints(
        percent: Float = GeometryConfigurations.pointCleanDefaultPercent, minSize: Int = GeometryConfigurations.pointCleanMinSize): List<TouchPoint> {
        if (size < minSize) return this
        return safelySubList(
            (size * percent).toInt(), (size * (1 - percent)).toInt())
    }

    /**
     * Returns the first point at the greatest distance; an empty list gives a new default point.
     */
    fun List<TouchPoint>.findFarthestPoint(point: TouchPoint): TouchPoint {
        if (isEmpty()) return TouchPoint()
        return maxByOrNull { distance(point, it) } ?: last()
    }

    /**
     * Builds deltaDegrees aligned with point indices, where entry i is the turn at point i and
     * both end entries are 0. It then keeps each i whose turn exceeds the threshold and is a
     * strict peak over neighbours up to two indices away. For example, deltas [0,5,10,50,12,4,0]
     * with threshold 30 mark only point 3. Because i starts at 2 and stops before size−2, the
     * first two and the last two points are never knee points.
     */
    fun List<TouchPoint>.findKneePoints(kneePointDeltaDegree: Number = GeometryConfigurations.kneePointDeltaDegreeDefault,
                                        cleanClosePoint: Boolean = true): List<TouchPoint> {
        val kneePoints = mutableListOf<TouchPoint>()
        val directions = mutableListOf<Float>()
        val deltaDegrees = mutableListOf<Float>()
        directions.add(0f)
        deltaDegrees.add(0f)
        for (i in 1 until (size - 1)) {
            val startPoint = this[i-1]
            val targetPoint = this[i]
            val endPoint = this[i+1]
            val pointDiff = TouchPointPair(startPoint, targetPoint)
            val nextPointDiff = TouchPointPair(targetPoint, endPoint)
            val startDirectionInDegree = radToDegree(pointDiff.direction())
            val endDirectionInDegree = radToDegree(nextPointDiff.direction())
            // deltaDegree is unsigned, so left and right turns of the same size count equally.
            val deltaDegree = deltaDegree(startDirectionInDegree, endDirectionInDegree)
            directions.add(startDirectionInDegree)
            deltaDegrees.add(deltaDegree)
        }
        directions.add(0f)
        deltaDegrees.add(0f)
        for (i in 2 until (deltaDegrees.size - 2)) {
            if (deltaDegrees[i] > kneePointDeltaDegree.toFloat() &&
                deltaDegrees[i - 1] < deltaDegrees[i] && deltaDegrees[i + 1] < deltaDegrees[i] &&
                (i == 2 || deltaDegrees[i - 2] < deltaDegrees[i]) &&
                (i == deltaDegrees.size - 2 || deltaDegrees[i + 2] < deltaDegrees[i])
            ) {
                kneePoints.add(this[i])
            }
        }
        if (!cleanClosePoint) return kneePoints
        val rect = kneePoints.boundRect()
        // The spacing used to merge knee points is the geometric mean of their bounds' width and
        // height. When the knee points line up horizontally or vertically it becomes 0, and then
        // no knee point is removed.
        val areaSize = sqrt(rect.width() * rect.height())
        return kneePoints.cleanClosePoints(areaSize * GeometryConfigurations.pathResampleSpacingPercent)
    }

    fun RectF.center(): TouchPoint {
        val rectCenter = TouchPoint()
        rectCenter.x = centerX()
        rectCenter.y = centerY()
        return rectCenter
    }

    /**
     * Splits the path at its turning points, takes the segment with the greatest polyline length,
     * and returns that segment's middle element. The result is null when the path or the chosen
     * segment has two points or fewer.
     */
    fun List<TouchPoint>.findPathCenter(): TouchPoint? {
        if (size <= 2) return null
        val longestSegment = getSegmentsByTurningPoints().findLongestSegment()
        return if (longestSegment.size <= 2) null else longestSegment[longestSegment.size / 2]
    }

    /**
     * Produces size−1 consecutive pairs, plus a closing last-to-first pair when makePathClose is
     * set. A single point then yields one zero-length pair, and an empty list throws at last().
     */
    fun List<TouchPoint>.findAllSides(makePathClose: Boolean = true): List<TouchPointPair> {
        val sideList = mutableListOf<TouchPointPair>()
        for (i in 0 until size - 1) {
            sideList.add(TouchPointPair(this[i], this[i + 1]))
        }
        if (makePathClose) {
            sideList.add(TouchPointPair(last(), first()))
        }
        return sideList
    }

    /**
     * Each AnglePoints holds a vertex and its two neighbours. Closing adds the angle at the last
     * point and then the angle at the first point, so 4 points give 4 angles when closed and 2
     * when open.
     */
    fun List<TouchPoint>.findAllAngles(makePathClose: Boolean = true): List<AnglePoints> {
        if (size < 3) {
            return emptyList()
        }
        val angleList = mutableListOf<AnglePoints>()
        for (i in 1 until size - 1) {
            angleList.add(AnglePoints(this[i], this[i - 1], this[i + 1]))
        }
        if (makePathClose) {
            angleList.add(AnglePoints(last(), this[size - 2], first()))
        }
        if (makePathClose) {
            angleList.add(AnglePoints(first(), last(), this[1]))
        }
        return angleList
    }

    fun TouchPoint.intersectionAngle(previous: TouchPoint, next: TouchPoint) : Float {
        return TouchPointPair(this, previous).intersectionAngle(TouchPointPair(this, next))
    }

    /**
     * Returns the signed direction difference, wrapped by adding or subtracting 2π at most once.
     */
    fun TouchPointPair.intersectionAngle(other: TouchPointPair) : Float {
        var angle = other.direction() - direction()
        if (angle < -PI.toFloat()) {
            angle += PI.toFloat() * 2
        }
        return if (angle > PI.toFloat()) {
            angle - PI.toFloat() * 2
        } else {
            angle
        }
    }

    /**
     * Rotates the next arm about the vertex by minus the previous arm's direction, so the next
     * arm's direction is read relative to the previous arm. A negative result is shifted by 2π
     * into [0, 2π).
     */
    fun AnglePoints.getClockwiseAngle(): Float {
        val startVector = TouchPointPair(center, previous)
        val startDirection = startVector.direction()
        val endVector = TouchPointPair(center, next).rotate(center, -startDirection)
        return endVector.direction().let { if (it < 0) it + 2 * PI.toFloat() else it }
    }

    /**
     * Offsets the point in polar form, computed in double precision. For example, distance 10 at
     * direction 0 gives (x+10, y), and a negative distance moves the opposite way.
     */
    fun TouchPoint.findPointByDistance(distance: Number, directionInRad: Number): TouchPoint {
        return TouchPoint(
            (x + distance.toDouble() * cos(directionInRad.toDouble())).toFloat(),
            (y + distance.toDouble() * sin(directionInRad.toDouble())).toFloat()
        )
    }

    /**
     * Runs an even-odd ray-casting test toward +x, with edge (j, i) starting from the closing
     * edge. The strict > on both y comparisons counts a shared vertex only once and skips
     * horizontal edges, so the division never has a zero denominator.
     */
    fun TouchPoint.insideClosure(points: List<TouchPoint>): Boolean {
        val size = points.size
        var j = size - 1
        var intersectionCount = 0
        for (i in points.indices) {
            (points[i].y > y != points[j].y > y
                    && x < (points[j].x - points[i].x) * (y - points[i].y) / (points[j].y - points[i].y) + points[i].x).takeIfTrue {
                intersectionCount++
            }
            j = i
        }
        return (intersectionCount % 2) == 1
    }

    /**
     * Takes the arithmetic mean of the coordinates; an empty list averages to NaN on both axes.
     */
    fun List<TouchPoint>.gravityCenter(): TouchPoint {
        return TouchPoint(map { it.x }.average().toFloat(), map { it.y }.average().toFloat())
    }

    /**
     * Reflects this point through center, so (1,2) about (3,3) becomes (5,4).
     */
    fun TouchPoint.findSymmetricalPoint(center: TouchPoint): TouchPoint {
        val x = 2 * center.x - this.x
        val y = 2 * center.y - this.y
        return TouchPoint(x, y)
    }

    /**
     * Gives the ratio of this length to the target length. It is negated when the two pairs are
     * not parallel within the default tolerance, which the rectangle matrix below uses as a mirror
     * factor. A zero-length target gives infinity or NaN.
     */
    fun TouchPointPair.computeLengthScale(target: TouchPointPair) : Float {
        // opposite direction, InVert
        val percent = length() / target.length()
        return if (isParallelTo(target)) percent else -percent
    }

    /**
     * Moves both endpoints by distance, in the direction from the point that findCrossPoint
     * returns for target toward target.
     */
    fun TouchPointPair.translateAlongPointDirection(distance: Number, target: TouchPoint): TouchPointPair {
        val crossPoint = findCrossPoint(target)
        val direction = TouchPointPair(crossPoint, target).direction()
        val newP1 = p1.findPointByDistance(distance, direction)
        val newP2 = p2.findPointByDistance(distance, direction)
        return TouchPointPair(newP1, newP2)
    }

    /**
     * Offsets both ends by half the height along direction+π/2 and its opposite. The corner order
     * top1, top2, bottom2, bottom1 goes around the rectangle without crossing itself.
     */
    fun TouchPointPair.computeRectByHeight(height: Number): List<TouchPoint> {
        val halfHeight = height.toFloat() / 2
        val verticalDirection = direction() + Math.PI.toFloat() / 2
        val topPoint1 = p1.findPointByDistance(halfHeight, verticalDirection)
        val topPoint2 = p2.findPointByDistance(halfHeight, verticalDirection)
        val bottomPoint2 = p2.findPointByDistance(-halfHeight, verticalDirection)
        val bottomPoint1 = p1.findPointByDistance(-halfHeight, verticalDirection)
        return listOf(topPoint1, topPoint2, bottomPoint2, bottomPoint1)
    }

    /**
     * For four corners in perimeter order, builds a matrix that moves startPoint to stopPoint
     * while anchorPoint stays fixed. The default anchor is the corner two places after
     * startPoint's indexOf position. The neighbour before start and the anchor define the main
     * border and the sub border; stopPoint is mapped onto the main border line to get the new
     * borders, and their length ratios become the scales. A scale turns negative, and so mirrors,
     * when the new border is not parallel to the old one.
     */
    fun List<TouchPoint>.computeRectAdjustMatrix(startPoint: TouchPoint, stopPoint: TouchPoint,
                                                 anchorPoint: TouchPoint = this[(indexOf(startPoint) + 2) % 4],
                                                 keepAspectRatio: Boolean = false) : Matrix {
        val startIndex = findIndexByAddress(startPoint)
        // startPoint is matched by reference identity. If it is not found, or the list does not
        // have exactly four points, an identity Matrix is returned.
        if (startIndex >= 0 && size == 4) {
            val startPrevious = this[(startIndex + 3) % 4]

            val fixedMainBorderPoint = TouchPointPair(startPrevious, startPoint).findCrossPoint(anchorPoint)
            val subBorder = TouchPointPair(fixedMainBorderPoint, startPoint)
            val mainBorder = TouchPointPair(anchorPoint, fixedMainBorderPoint)
            val fixedSubBorderPoint = mainBorder.findCrossPoint(stopPoint)
            val newMainBorder = TouchPointPair(anchorPoint, fixedSubBorderPoint)
            val newSubBorder = TouchPointPair(fixedSubBorderPoint, stopPoint)
            var mainScaleX = newMainBorder.computeLengthScale(mainBorder)
            var mainScaleY = newSubBorder.computeLengthScale(subBorder)
            if (keepAspectRatio) {
                // Applies the smaller scale magnitude to both axes, each multiplied by signFactor
                // of its original scale. For example, 2 and -0.5 give magnitude 0.5 on both axes.
                val minScale = min(abs(mainScaleX), abs(mainScaleY))
                mainScaleX = minScale * signFactor(mainScaleX)
                mainScaleY = minScale * signFactor(mainScaleY)
            }
            val rotatedMatrix = Matrix()
            val rotationDegree = radToDegree(mainBorder.direction())
            // The post-operations run in order: rotate the main border onto the x axis about the
            // anchor, scale along that axis and across it, then rotate back. If the scale came
            // first, the shape would stretch along the screen axes rather than along its own
            // sides.
            rotatedMatrix.postRotate(-1 * rotationDegree, anchorPoint.x, anchorPoint.y)
            rotatedMatrix.postScale(mainScaleX, mainScaleY, anchorPoint.x, anchorPoint.y)
            rotatedMatrix.postRotate(rotationDegree, anchorPoint.x, anchorPoint.y)
            return rotatedMatrix
        }
        return Matrix()
    }

    /**
     * Builds an angle shifted by distance, either inward toward the centroid of the three points
     * or outward toward that centroid's reflection through the vertex. It returns null when either
     * shifted arm ends up on the other side of the center line, and in that case the angle cannot
     * take the offset.
     */
    fun AnglePoints.getStrokedAnglePoints(distance: Number, isInnerStroke: Boolean): AnglePoints? {
        // little angle (under one degree), like line, can't stroked
        if (absoluteAngle() < 0.017453292f)
            return null
        val freeCenter = listOf(previous, center, next).gravityCenter()
        val strokeCenter = if (isInnerStroke) {
            freeCenter
        } else {
            freeCenter.findSymmetricalPoint(center)
        }
        val innerCenterLine = centerLine()
        val newStart = TouchPointPair(center, previous).translateAlongPointDirection(distance,
            strokeCenter)
        val newEnd = TouchPointPair(center, next).translateAlongPointDirection(distance,
            strokeCenter)
        if (innerCenterLine.isSameSide(previous, newStart.p2).not()
            || innerCenterLine.isSameSide(next, newEnd.p2).not())
            return null
        // The new vertex is where the two shifted arms meet, and each new arm end is found along
        // its shifted arm by that arm's own length.
        val newCenter = newStart.findCrossPoint(newEnd)
        val newPrevious = newStart.findPointOnVector(newStart.length(), newStart.p1)
        val newNext = newEnd.findPointOnVector(newEnd.length(), newEnd.p1)
        return AnglePoints(newCenter, newPrevious, newNext)
    }

    /**
     * Gives the same bounds as boundRectFromCenter but accepts any Number radii.
     */
    fun TouchPoint.getOvalRect(rx: Number, ry: Number) : RectF {
        val result = RectF()
        result.left = (x - rx.toFloat())
        result.right = (x + rx.toFloat())
        result.top = (y - ry.toFloat())
        result.bottom = (y + ry.toFloat())
        return result
    }

    fun TouchPoint.distanceTo(target: TouchPoint) = distance(this, target)

    /**
     * Returns 0 for intersecting rectangles. Otherwise it returns the largest non-negative gap
     * along x or y, not the Euclidean distance. For example, (0,0,10,10) and (15,0,20,10) give
     * gaps 5, −20, −10 and −10, so the result is 5.
     */
    fun RectF.distanceTo(target: RectF): Float {
        return if (intersectedWith(target)) 0f else listOf(
            target.left - this.right,
            this.left - target.right,
            target.top - this.bottom,
            this.top - target.bottom
        ).filter { it >= 0f }.max() ?: 0f
    }

    /**
     * Compares vertical spans only. The clamped percent shrinks each span at both ends by that
     * fraction of its own height when positive, and widens it when negative. For example, with
     * height 10 and 0.2 the span becomes [top+2, bottom−2]; at 0.5 it collapses to the center y.
     */
    fun RectF.atSameLine(target: RectF, mistakeRangeInPercent: Float = 0f): Boolean {
        val percent = mistakeRangeInPercent.coerceIn(-0.5f, 0.5f)
        val dy = height() * percent
        val otherDy = target.height() * percent
        val targetRange = top + dy..bottom - dy
        val otherRange = target.top + otherDy..target.bottom - otherDy
        return targetRange.intersected(otherRange)
    }

    fun RectF.intersectedWith(target: RectF): Boolean {
        // RectF.intersect changes its receiver when the rectangles overlap, so it is called on
        // copy() and not on this.
        return copy().intersect(target)
    }
    
    // doesn't change the input list
    fun List<TouchPoint>.concatTransform(vararg matrixs: Matrix): List<TouchPoint> {
        return map {
            it.concatTransform(*matrixs)
        }
    }

    /**
     * With direction taken into account, opposite segments are not parallel. With ignoreDirection,
     * the test passes when the angle is near 0 or near π, meaning outside the range from
     * mistakeRange to π−mistakeRange.
     */
    fun TouchPointPair.isParallelTo(other: TouchPointPair,
                                    mistakeRange: Number = 0.19634955f,
                                    ignoreDirection: Boolean = false) : Boolean {
        val angle = deltaRad(direction(), other.direction())
        return if (!ignoreDirection)
            angle < mistakeRange.toFloat()
        else angle.inRange(mistakeRange.toFloat(), PI.toFloat() - mistakeRange.toFloat()).not()
    }

    fun List<TouchPoint>.transform(matrix: Matrix?): List<TouchPoint> {
         return map {
             it.transform(matrix)
         }
    }

    fun RectF.vertexPoints(): List<TouchPoint> {
        return listOf(
            TouchPoint(left, top),
            TouchPoint(right, top),
            TouchPoint(right, bottom),
            TouchPoint(left, bottom)
        )
    }

    /**
     * deltaRad lies in [0, π], so both right-angle orientations match when they fall within
     * mistakeRange of π/2.
     */
    fun TouchPointPair.isPerpendicularTo(other: TouchPointPair,
                                         mistakeRange: Number = 0.19634955f) : Boolean {
        val angle = deltaRad(direction(), other.direction())
        val dAngle = deltaRad(angle, Math.PI.toFloat() / 2)
        return dAngle < mistakeRange.toFloat()
    }

    /**
     * Uses the x axis as the reference and ignores direction, so strokes drawn right-to-left also
     * count as horizontal.
     */
    fun TouchPointPair.isHorizontal(mistakeRange: Number = GeometryConfigurations.parallelDefaultMistakeThreshold) : Boolean {
        return isParallelTo(TouchPointPair(TouchPoint(0f, 0f), TouchPoint(100f, 0f)),
            mistakeRange, true)
    }

    /**
     * Uses the y axis as the reference and ignores direction, so both upward and downward strokes
     * count.
     */
    fun TouchPointPair.isVertical(mistakeRange: Number = GeometryConfigurations.parallelDefaultMistakeThreshold) : Boolean {
        return isParallelTo(TouchPointPair(TouchPoint(0f, 0f), TouchPoint(0f, 100f)),
            mistakeRange, true)
    }

    fun TouchPoint.getOffsetTo(target: TouchPoint): FloatArray {
        return floatArrayOf(target.x - x, target.y - y)
    }

    /**
     * Returns true when x − x1 and x − x2 get the same signFactor, which happens when x is not
     * between the two values.
     */
    fun TouchPoint.onSameXSide(x1: Number, x2: Number): Boolean {
        val side1 = signFactor(x - x1.toFloat())
        val side2 = signFactor(x - x2.toFloat())
        return side1 == side2
    }

    fun TouchPoint.onSameYSide(y1: Number, y2: Number): Boolean {
        val side1 = signFactor(y - y1.toFloat())
        val side2 = signFactor(y - y2.toFloat())
        return side1 == side2
    }

    /**
     * Returns true when this point's x lies between p.x and p.x+dx, meaning that moving p by dx
     * would carry it across this x.
     */
    fun TouchPoint.willXSideChangeAfterOffset(p: TouchPoint, dx: Number): Boolean {
        return onSameXSide(p.x, p.x + dx.toFloat()).not()
    }

    fun TouchPoint.willYSideChangeAfterOffset(p: TouchPoint, dy: Number): Boolean {
        return onSameYSide(p.y, p.y + dy.toFloat()).not()
    }

    /**
     * Takes the minimum x and minimum y independently, so the result may not be one of the list's
     * points. minOf throws on an empty list.
     */
    fun List<TouchPoint>.leftTop(): TouchPoint {
        return TouchPoint(minOf { it.x }, minOf { it.y })
    }

    fun List<TouchPoint>.rightBottom(): TouchPoint {
        return TouchPoint(maxOf { it.x }, maxOf { it.y })
    }

    /**
     * Splits the points at their knee points, with the first and last points added as bounds, the
     * same way getSegmentsBySplitPoints does. Two points or fewer come back as a single segment.
     */
    fun List<TouchPoint>.getSegments(): List<List<TouchPoint>> {
        if (size <= 2)
            return listOf(this)
        val segments = mutableListOf<List<TouchPoint>>()
        val kneePoints = this.findKneePoints().toMutableList()
        kneePoints.add(0, first())
        kneePoints.add(last())
        val loopLength = kneePoints.size - 1
        if (loopLength in 1..kneePoints.size) {
            for (index in 0 until loopLength) {
                val kneePointPair = kneePoints[index] to kneePoints[index + 1]
                segments.add(this.safelySubList(indexOf(kneePointPair.first), indexOf(kneePointPair.second) + 1))
            }
        }
        return segments
    }

    fun List<TouchPoint>.getSegmentsByKneePoints(): List<List<TouchPoint>> {
        return this.getSegmentsBySplitPoints(this.findKneePoints())
    }

    fun List<TouchPoint>.getSegmentsByTurningPoints(): List<List<TouchPoint>> {
        return this.getSegmentsBySplitPoints(this.findAllTurningPoints())
    }

    /**
     * Surrounds the split points with the first and last points and cuts an inclusive sub-range
     * for each consecutive pair, so neighbouring segments share their split point. Positions come
     * from indexOf, which finds the first equal point. For example, 10 points split at index 4
     * give [0..4] and [4..9].
     */
    fun List<TouchPoint>.getSegmentsBySplitPoints(splitPoints: List<TouchPoint>): List<List<TouchPoint>> {
        if (size <= 2)
            return listOf(this)
        val segments = mutableListOf<List<TouchPoint>>()
        val splitPointList = splitPoints.toMutableList()
        splitPointList.add(0, first())
        splitPointList.add(last())
        val loopLength = splitPointList.size - 1
        if (loopLength in 1..splitPointList.size) {
            for (index in 0 until loopLength) {
                val kneePointPair = splitPointList[index] to splitPointList[index + 1]
                segments.add(this.safelySubList(indexOf(kneePointPair.first), indexOf(kneePointPair.second) + 1))
            }
        }
        return segments
    }

    /**
     * Ranks segments by polyline length and falls back to an empty list when maxBy yields null.
     */
    fun List<List<TouchPoint>>.findLongestSegment(): List<TouchPoint> {
        return maxBy { segment ->
            var segmentDistance = 0f
            for (i in 1 until segment.size) {
                segmentDistance += distance(segment[i - 1], segment[i])
            }
            segmentDistance
        } ?: emptyList()
    }

    /**
     * Returns true when any segment fails isSegmentStraight with its default threshold.
     */
    fun List<List<TouchPoint>>.containsCurve(): Boolean {
        return this.find { !it.isSegmentStraight() } != null
    }

    /**
     * Reduces each segment to its chord from first to last point, and returns true as soon as two
     * consecutive chords are perpendicular. Fewer than two segments give false.
     */
    fun List<List<TouchPoint>>.isAdjacentLinePerpendicular(): Boolean {
        for (index in 0 until (size - 1)) {
            if (TouchPointPair(this[index].first(), this[index].last())
                    .isPerpendicularTo(TouchPointPair(this[index+1].first(), this[index+1].last()))) {
                return true
            }
        }
        return false
    }

    /**
     * A negative threshold, which is the default, means 10% of the chord length, so a 50-long
     * chord allows a deviation of 5. An empty list throws at first().
     */
    fun List<TouchPoint>.isSegmentStraight(threshold: Number = -1f): Boolean {
        val mainLine = TouchPointPair(first(), last())
        val factDeviationThreshold = threshold.toFloat().takeIf { it >= 0  }.getOrElse(mainLine.length() * 0.1f)
        forEach {
            if (mainLine.distance(it) > factDeviationThreshold)
                return false
        }
        return true
    }

    /**
     * Splits the path at knee points and requires every segment to be straight.
     */
    fun List<TouchPoint>.isAllSegmentsStraight(threshold: Number = -1f): Boolean {
        val segments = getSegments()
        return segments.find { !it.isSegmentStraight(threshold) } == null
    }

    /**
     * Requires every segment to be curved. A path mixing straight and curved segments is false
     * both here and in isAllSegmentsStraight.
     */
    fun List<TouchPoint>.isAllSegmentsCurvy(threshold: Number = -1f): Boolean {
        val segments = getSegments()
        return segments.find { it.isSegmentStraight(threshold) } == null
    }

    /**
     * Passes the configured spacing through atMost, with a limit proportional to the shorter side
     * of the list's bounds.
     */
    fun List<TouchPoint>.getResampleSpacing(): Float {
        val maxSpacing = this.boundRect().shorterSize() * GeometryConfigurations.pathResampleMaxSpacingPercent
        return GeometryConfigurations.pathResampleSpacing.atMost(maxSpacing)
    }

    /**
     * Sums the open polyline, with no closing side, accumulating in Double.
     */
    fun List<TouchPoint>.totalLineLength(): Float {
        var total = 0.0
        findAllSides(false).forEach {
            total += it.length()
        }
        return total.toFloat()
    }

    /**
     * Only interior vertices of the open path are checked. A vertex counts when its absoluteAngle
     * is below the threshold, and allowMistake raises that threshold by mistakeRange.
     */
    fun List<TouchPoint>.hasTurningPoint(threshold: Number = GeometryConfigurations.turningPointThresholdPercent * PI.toFloat(),
                                         allowMistake : Boolean = false,
                                         mistakeRange: Number = 0f): Boolean {
        return findAllAngles(false).contains { angle ->
            val angleThreshold = if (allowMistake) threshold.toFloat() + mistakeRange.toFloat() else threshold.toFloat()
            angle.absoluteAngle() < angleThreshold
        }
    }

    fun List<TouchPoint>.findAllTurningPoints(threshold : Number = GeometryConfigurations.turningPointThresholdPercent * PI.toFloat(),
                                              requireMinLength : Boolean = false,
                                              minLength: Number = 0f,
                                              includeStartPoint: Boolean = false,
                                              includeEndPoint: Boolean = false): List<TouchPoint> {
        val allAngles = findAllAngles(false)
        val turningPoints = allAngles.filter {
            if (requireMinLength) {
                val indexOfAngleCenter = indexOf(it.center)
                // Both sub-lists include the vertex itself, so the lengths run up to the vertex
                // and onward from it. A vertex is rejected if either side is shorter than
                // minLength.
                if (safelySubList(0, indexOfAngleCenter + 1).totalLineLength() < minLength.toFloat() ||
                    safelySubList(indexOfAngleCenter, size).totalLineLength() < minLength.toFloat())
                    return@filter false
            }
            it.absoluteAngle() < threshold.toFloat()
        }
        val turningPointList = turningPoints.map { it.center }.toMutableList()
        // The endpoints are added only for paths of three or more points.
        if (includeStartPoint && size >= 3)
            turningPointList.add(0, first())
        if (includeEndPoint && size >= 3)
            turningPointList.add(last())
        return turningPointList
    }

    fun List<TouchPoint>.findFirstTurningPoint(threshold: Number = GeometryConfigurations.turningPointThresholdPercent * PI.toFloat()): TouchPoint? {
        return findAllAngles(false).find { it.absoluteAngle() < threshold.toFloat() }?.center
    }

    /**
     * The center is the list point nearest to the bounds' center. The points before it are
     * reversed, so the first turning point found is the one closest to the center; the center
     * itself is not part of this half.
     */
    fun List<TouchPoint>.findTurningPointFromCenterToStart(threshold: Number = GeometryConfigurations.turningPointThresholdPercent * PI.toFloat()):TouchPoint? {
        return safelySubList(0, this.indexOf(findCenter())).reversed().findFirstTurningPoint(threshold)
    }

    fun List<TouchPoint>.findTurningPointFromCenterToEnd(threshold: Number = GeometryConfigurations.turningPointThresholdPercent * PI.toFloat()):TouchPoint? {
        // The center is the first element here, so it cannot be an angle vertex of this half.
        return safelySubList(this.indexOf(findCenter()), this.size).findFirstTurningPoint(threshold)
    }

    private fun List<TouchPoint>.findCenter(): TouchPoint {
        val centerPoint = boundRect().center()
        // Falls back to the bounds' center only when the list is empty.
        return this.minByOrNull { TouchPointPair(it, centerPoint).length() } ?: centerPoint
    }

    /**
     * Fewer than three points give no angles, and 0 == 0 makes the result true.
     */
    fun List<TouchPoint>.isAllAngleMatches(makePathClose: Boolean = true, featurePredicate: (anglePoints: AnglePoints) -> Boolean) : Boolean {
        val allAngles = findAllAngles(makePathClose)
        return allAngles.count { featurePredicate.invoke(it) } == allAngles.size
    }

    fun List<TouchPoint>.hasRightAngle(makePathClose: Boolean = true,
                                       mistakeRange: Number = 0.15707964f) : Boolean {
        return findMatchedAngleCount(makePathClose) { it.isAngleRight(mistakeRange) } > 0
    }

    /**
     * The mistake range lowers the obtuse limit, while isAngleAcute raises its limit, so an angle
     * near π/2 can pass both tests.
     */
    fun AnglePoints.isAngleObtuse(mistakeRange: Number = 0) : Boolean {
        return absoluteAngle() > PI.toFloat() / 2 - mistakeRange.toFloat()
    }

    fun AnglePoints.isAngleAcute(mistakeRange: Number = 0) : Boolean {
        return absoluteAngle() < PI.toFloat() / 2 + mistakeRange.toFloat()
    }

    fun AnglePoints.isAngleRight(mistakeRange: Number = 0.19634955f) : Boolean {
        return abs(absoluteAngle() - PI.toFloat() / 2) < mistakeRange.toFloat()
    }

    fun List<TouchPoint>.isAllAngleObtuse(makePathClose: Boolean = true,
                                          mistakeRange: Number = 0.15707964f): Boolean {
        return isAllAngleMatches(makePathClose) { it.isAngleObtuse(mistakeRange) }
    }

    fun List<TouchPoint>.isAllAngleAcute(makePathClose: Boolean = true,
                                         mistakeRange: Number = 0.15707964f): Boolean {
        return isAllAngleMatches(makePathClose) { it.isAngleAcute(mistakeRange) }
    }

    fun List<TouchPoint>.isAllAngleRight(makePathClose: Boolean = true,
                                         mistakeRange: Number = 0.15707964f): Boolean {
        return isAllAngleMatches(makePathClose) { it.isAngleRight(mistakeRange) }
    }

    fun List<TouchPoint>.findMatchedAngleCount(makePathClose: Boolean = true, featurePredicate: (anglePoints: AnglePoints) -> Boolean) : Int {
        return findAllAngles(makePathClose).count { featurePredicate.invoke(it) }
    }

    /**
     * Divides the absolute difference by the smaller magnitude, so 10 and 8 give 2/8 = 0.25. A
     * zero shorter value produces infinity or NaN, and that case, like any thrown error, is
     * reported as Float.MAX_VALUE.
     */
    fun differRateToShorter(num1: Number, num2: Number): Float {
        return try {
            val abs1 = abs(num1.toDouble())
            val abs2 = abs(num2.toDouble())
            val result = abs(abs1 - abs2) / min(abs1, abs2)
            if (!result.isNaN() && !result.isInfinite()) {
                result.toFloat()
            } else Float.MAX_VALUE
        } catch (e: Throwable) {
            Float.MAX_VALUE
        }
    }

    fun lengthDifferRateToShorter(a: TouchPointPair, b: TouchPointPair) = differRateToShorter(a.length(), b.length())

    /**
     * Compares the longest and shortest pair lengths, using 0 when max or min yields null. Two
     * zeros give NaN, which becomes Float.MAX_VALUE.
     */
    fun List<TouchPointPair>.differRate(): Float {
        val lengthList = map { it.length() }
        return differRateToShorter(lengthList.max() ?: 0f, lengthList.min() ?: 0f)
    }

    /**
     * Keeps points greedily when they are at least spacing away from the last kept point. The last
     * point is always appended unless an equal point is already kept. Spacing 0 keeps every point,
     * and lists of two points or fewer are returned unchanged.
     */
    fun List<TouchPoint>.filterBySpacing(spacing: Number = 0f): List<TouchPoint> {
        if (size <= 2)
            return this
        val filteredList = mutableListOf<TouchPoint>()
        var lastPoint = first()
        filteredList.add(lastPoint)
        for (i in 1 until size) {
            val point = this[i]
            if (TouchPointPair(point, lastPoint).length() >= spacing.toFloat()) {
                filteredList.add(point)
                lastPoint = point
            }
        }
        last().let {
            if (!filteredList.contains(it)) {
                filteredList.add(it)
            }
        }
        return filteredList
    }

    fun RotatedRect.correctDirection(): RotatedRect {
        // 2π is included so that a direction just under 2π snaps to 2π instead of being left
        // unsnapped. For example, −0.01 becomes 2π−0.01, which snaps to 2π.
        val allDirection = listOf(0f, PI.toFloat() / 2, 2 * PI.toFloat() / 2, 3 * PI.toFloat() / 2, 4 * PI.toFloat() / 2)
        // Always returns a copy; the rotation is replaced only when it is within
        // parallelMistakenRad of a listed quarter turn.
        val currentDirection = toUnsignedRad(rotationInRad)
        allDirection.forEach {
            if (abs(currentDirection - it) < GeometryConfigurations.parallelMistakenRad) {
                return this.copy().also {newRect ->
                    newRect.rotationInRad = it
                }
            }
        }
        return this.copy()
    }

    /**
     * Builds a new point from the same seven fields.
     */
    fun TouchPoint.toNoteTouchPoint() : TouchPoint {
        return TouchPoint(x, y, pressure, size, tiltX, tiltY, timestamp)
    }

    /**
     * Matches by reference identity, unlike indexOf, so equal but distinct points are not found.
     */
    fun List<TouchPoint>.findIndexByAddress(element: TouchPoint) : Int {
        forEachIndexed { i, point ->
            if (point === element) {
                return i
            }
        }
        return -1
    }

    fun degreeToRad(degree: Float) : Float {
        // Computed in double precision, then narrowed to Float.
        return (degree * PI / 180f).toFloat()
    }

    fun radToDegree(rad: Float) : Float {
        return (rad * 180 / PI).toFloat()
    }

    fun toUnsignedDegree(degree: Float) : Float {
        // Adds 360 only once, so −90 becomes 270 but values below −360 stay negative.
        return degree.takeIf { it >= 0f } ?: (360 + degree)
    }

    fun toUnsignedRad(rad: Float) : Float {
        // Adds 2π only once, so inputs below −2π stay negative.
        return rad.takeIf { it >= 0f } ?: (2 * PI.toFloat() + rad)
    }
}
