package com.vallezo.android.sdk.geometry.utils

import com.vallezo.android.sdk.utils.MathUtils

object HitTestUtils {

    /**
     * True when segments (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4) cross. A zero t means an endpoint
     * lies on the other line, which still counts.
     */
    fun hitTestLine(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float, x4: Float, y4: Float): Boolean {
        var a: Float
        var b: Float
        var c: Float
        var t1: Float
        var t2: Float

        // Convert line (x1, y1, x2, y2) to ax+by+c=0
        a = y2 - y1
        b = x1 - x2
        c = x2 * y1 - x1 * y2

        // Plug (x3, y3), (x4, y4) into line equation
        t1 = a * x3 + b * y3 + c
        t2 = a * x4 + b * y4 + c

        // No intersection if both points are on the same side of the line
        if (t1 != 0f && t2 != 0f && Math.signum(t1) == Math.signum(t2)) {
            return false
        }

        // Convert line (x3, y3, x4, y4) to ax+by+c=0
        a = y4 - y3
        b = x3 - x4
        c = x4 * y3 - x3 * y4

        // Plug (x1, y1), (x2, y2) into line equation
        t1 = a * x1 + b * y1 + c
        t2 = a * x2 + b * y2 + c

        // Check that each point is on different sides of the line
        if (t1 != 0f && t2 != 0f && Math.signum(t1) == Math.signum(t2)) {
            return false
        }

        // Check for collinearity
        val collinearity: Float = (y1 - y2) * (x3 - x4) - (y3 - y4) * (x1 - x2)
        // Parallel or collinear segments report no hit, even when they overlap.
        return if (collinearity == 0f) false else true
    }

    fun isPointInsideCircle(pointX: Float, pointY: Float, centerX: Float, centerY: Float, radius: Float): Boolean {
        val dx: Float = pointX - centerX
        val dy: Float = pointY - centerY
        // A point exactly on the circle counts as inside.
        return Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat() <= radius
    }

    fun hitTest(x1: Float, y1: Float, x2: Float, y2: Float, x: Float, y: Float, limit: Float): Boolean {
        val len: Float = distance(x1, y1, x2, y2, x, y)
        // Inclusive: a point exactly limit away still hits.
        return len <= limit
    }

    /**
     * Distance to the segment, not the infinite line. Past either end it is measured to the nearer
     * endpoint.
     */
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float, x: Float, y: Float): Float {
        var result = 0.0
        val len = MathUtils.distance(x1, y1, x2, y2)
        // A zero-length segment reduces to point distance, which also avoids dividing by zero.
        if (len == 0.0) {
            result = MathUtils.distance(x1, y1, x, y)
        } else {
            // Length of the projection of (x, y) onto the segment direction
            val r = ((x - x1) * (x2 - x1) + (y - y1) * (y2 - y1)) / (len * len) * len
            if (r < 0) {
                result = MathUtils.distance(x1, y1, x, y)
            } else if (r > len) {
                result = MathUtils.distance(x2, y2, x, y)
            } else {
                // Example: segment (0,0)-(10,0) and point (4,3) give r = 4, foot (4,0), distance
                // 3.
                result = MathUtils.distance((x1 + (x2 - x1) * r / len).toFloat(), (y1 + r * (y2 - y1) / len).toFloat(), x, y)
            }
        }
        return result.toFloat()
    }
}
