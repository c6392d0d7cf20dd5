/*
 * Snaps near-right corners of a polyline to exact right angles. shouldCorrectAngle picks the
 * corners whose absoluteAngle lies within the configured thresholds, which are given in degrees
 * and compared in radians. At the first corner the middle point is moved. At later corners the
 * following point is moved instead, so points already settled stay put. correctRightAngle writes
 * into a new mutable list, while correctRightAngleIf only handles three-point lists and edits the
 * given list in place.
 */
package com.vallezo.android.sdk.geometry.utils

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.copy
import com.vallezo.android.sdk.geometry.data.AnglePoints
import com.vallezo.android.sdk.geometry.data.GeometryConfigurations
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.utils.Debug
import kotlin.math.pow

object RightAngleUtils {


    /**
     * Moves middle along the ray from the midpoint of start-end, to a distance of half the
     * start-end length, so it lands on the circle with start-end as diameter. Example: start
     * (0,0), end (2,0) and middle (1,2) give r = 0.5 and the result (1,1), where the angle is
     * right.
     */
    private fun adjustMiddlePoint(start: TouchPoint, middle: TouchPoint, end: TouchPoint): TouchPoint {
        val mid = TouchPoint(
                (start.x + end.x) / 2f,
                (start.y + end.y) / 2f)
        val length1 = TouchPointPair(start, end).length()
        val length2 = TouchPointPair(mid, middle).length()
        val r = length1 / 2.0f / length2
        val dx = middle.x - mid.x
        val dy = middle.y - mid.y
        return TouchPoint(
                mid.x + dx * r,
                mid.y + dy * r)
    }

    /**
     * Removes from end-middle its projection onto middle-start, so the new end makes a right angle
     * at middle. length2 is the squared length. Example: start (0,2), middle (0,0) and end (1,1)
     * give r = 0.5 and the result (1,0).
     */
    private fun adjustEndPoint(start: TouchPoint, middle: TouchPoint, end: TouchPoint): TouchPoint {
        val dx = start.x - middle.x
        val dy = start.y - middle.y
        val length2: Float = (dx.toDouble().pow(2.0).toFloat() + dy.toDouble().pow(2.0).toFloat())
        val r = ((end.x - middle.x) * dx + (end.y - middle.y) * dy) / length2
        return TouchPoint(
                end.x - dx * r,
                end.y - dy * r)
    }

    /**
     * Check every point to correct point for right angle.
     */
    fun correctRightAngle(points: List<TouchPoint>): List<TouchPoint> {
        // Lists with fewer than three points have no corner and are returned as the same instance.
        if (points.size < 3) {
            return points
        }

        val fixedPoints = points.copy().toMutableList()
        // Each corner reads from fixedPoints, so a point moved at corner i is used as the center
        // of corner i+1.
        for (i in 1 until points.size - 1) {
            val v1 = fixedPoints[i - 1]
            val v2 = fixedPoints[i]
            val v3 = fixedPoints[i + 1]
            val anglePoints = AnglePoints(v2, v1, v3)
            if (shouldCorrectAngle(anglePoints)) {
                Debug.i(javaClass, "correct point for right angle")
                if (i > 1) {
                    fixedPoints[i + 1] = adjustEndPoint(v1, v2, v3)
                } else {
                    fixedPoints[i] = adjustMiddlePoint(v1, v2, v3)
                }
            }
        }
        return fixedPoints
    }

    fun correctRightAngleIf(points: MutableList<TouchPoint>): List<TouchPoint> {
        if (points.size == 3) {
            val v1 = points[0]
            val v2 = points[1]
            val v3 = points[2]
            val anglePoints = AnglePoints(v2, v1, v3)
            if (shouldCorrectAngle(anglePoints)) {
                Debug.i(javaClass, "correct middle point for right angle")
                points[1] = adjustMiddlePoint(v1, v2, v3)
            }
        }
        return points
    }

    /**
     * True when the corner's absoluteAngle lies between the min and max thresholds, both ends
     * included.
     */
    private fun shouldCorrectAngle(anglePoints: AnglePoints): Boolean {
        val angle = anglePoints.absoluteAngle()
        val rightAngleCorrectMinThreshold = GeometryConfigurations.rightAngleCorrectMinThreshold
        val rightAngleCorrectMaxThreshold = GeometryConfigurations.rightAngleCorrectMaxThreshold
        return angle >= Math.toRadians(rightAngleCorrectMinThreshold) && angle <= Math.toRadians(rightAngleCorrectMaxThreshold)
    }
}
