package com.vallezo.android.sdk.geometry.data

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sign
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A segment from [p1] to [p2]. The points are the caller's own objects, not copies. The normal of
 * the pair points to direction() + PI/2; signed distances are positive on that side.
 */
open class TouchPointPair(val p1: TouchPoint, val p2: TouchPoint) {

    fun length(): Float {
        val dx = p2.x - p1.x
        val dy = p2.y - p1.y
        return sqrt(dx * dx + dy * dy)
    }

    fun direction(): Float = atan2(p2.y - p1.y, p2.x - p1.x)

    fun reversedDirection(): Float = direction() + PI.toFloat()

    fun center(): TouchPoint = TouchPoint((p1.x + p2.x) / 2, (p1.y + p2.y) / 2)

    fun signedDistance(p: TouchPoint): Float {
        val length = length()
        // A zero-length pair has no line; the distance is then measured to p1.
        if (length == 0f) return TouchPointPair(p1, p).length()
        return ((p2.x - p1.x) * (p.y - p1.y) - (p2.y - p1.y) * (p.x - p1.x)) / length
    }

    fun distance(p: TouchPoint): Float = abs(signedDistance(p))

    /**
     * Foot of the perpendicular from [p] to the line: (0,0)-(10,0) and (2,4) give (2,0).
     */
    fun findCrossPoint(p: TouchPoint): TouchPoint {
        val dx = p2.x - p1.x
        val dy = p2.y - p1.y
        val lengthSquare = dx * dx + dy * dy
        if (lengthSquare == 0f) return TouchPoint(p1.x, p1.y)
        val t = ((p.x - p1.x) * dx + (p.y - p1.y) * dy) / lengthSquare
        return TouchPoint(p1.x + t * dx, p1.y + t * dy)
    }

    /**
     * Crossing of the two infinite lines; parallel lines give non-finite coordinates.
     */
    fun findCrossPoint(other: TouchPointPair): TouchPoint {
        val dx1 = p2.x - p1.x
        val dy1 = p2.y - p1.y
        val dx2 = other.p2.x - other.p1.x
        val dy2 = other.p2.y - other.p1.y
        val denominator = dx1 * dy2 - dy1 * dx2
        val t = ((other.p1.x - p1.x) * dy2 - (other.p1.y - p1.y) * dx2) / denominator
        return TouchPoint(p1.x + t * dx1, p1.y + t * dy1)
    }

    /**
     * [from] moved by [distance] along the normal, toward the side of positive signedDistance.
     */
    fun findPointByDistance(distance: Number, from: TouchPoint): TouchPoint {
        val normal = direction() + PI / 2
        return TouchPoint(
            (from.x + distance.toDouble() * cos(normal)).toFloat(),
            (from.y + distance.toDouble() * sin(normal)).toFloat()
        )
    }

    fun findPointOnVector(distance: Number, from: TouchPoint = p1): TouchPoint {
        val direction = direction().toDouble()
        return TouchPoint(
            (from.x + distance.toDouble() * cos(direction)).toFloat(),
            (from.y + distance.toDouble() * sin(direction)).toFloat()
        )
    }

    fun farthestPoint(points: List<TouchPoint>): TouchPoint = points.maxBy { distance(it) }

    fun directionTo(p: TouchPoint): Float = TouchPointPair(findCrossPoint(p), p).direction()

    fun getVerticalLine(through: TouchPoint): TouchPointPair =
        TouchPointPair(through, findPointByDistance(length(), through))

    fun isSameSide(a: TouchPoint, b: TouchPoint): Boolean = sign(signedDistance(a)) == sign(signedDistance(b))

    fun rotate(center: TouchPoint, rad: Float): TouchPointPair =
        TouchPointPair(p1.rotationTransform(center, rad), p2.rotationTransform(center, rad))

    fun containsEndPoint(p: TouchPoint): Boolean = p == p1 || p == p2
}
