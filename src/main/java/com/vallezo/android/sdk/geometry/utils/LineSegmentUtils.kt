/*
 * Tests segments p1-p2 and p3-p4 for a crossing in parametric form. ua and ub are the crossing's
 * fractions along each segment, and both must lie within 0..1, ends included. intersectPoint
 * returns the crossing point and intersect only whether there is one. Both report no hit for
 * zero-length segments and for parallel or collinear pairs, even when collinear segments overlap.
 */
package com.vallezo.android.sdk.geometry.utils

import android.graphics.PointF

object LineSegmentUtils {

    fun intersectPoint(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float, x4: Float, y4: Float): PointF? {
        if (x1 == x2 && y1 == y2) {
            return null // p1 and p2 are identical
        }
        if (x3 == x4 && y3 == y4) {
            return null // p3 and p4 are identical
        }
        val denominator = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1)
        if (denominator == 0f) {
            return null // Lines are parallel or coincident
        }

        // Calculate the intersection point
        var ua = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3)) / denominator
        var ub = ((x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3)) / denominator
        // Example: (0,0)-(2,0) against (1,-1)-(1,1) gives denominator 4 and ua = ub = 0.5, so the
        // crossing is (1,0).
        if (ua < 0 || ua > 1 || ub < 0 || ub > 1) {
            return null // Intersection point is outside of either line segment
        }

        return PointF(x1 + ua * (x2 - x1), y1 + ua * (y2 - y1))
    }

    fun intersect(x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float, x4: Float, y4: Float): Boolean {
        if(x1 == x2 && y1 == y2)
            return false
        if(x3 == x4 && y3 == y4)
            return false
        val denominator: Float = (y4 - y3) * (x2 - x1) - (x4 - x3) * (y2 - y1)
        if (denominator == 0f) {
            return false;
        }
        // Same ua and ub as intersectPoint, so both functions always agree on whether the segments
        // cross.
        var ua = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3)) / denominator
        var ub = ((x2 - x1) * (y1 - y3) - (y2 - y1) * (x1 - x3)) / denominator
        if (ua < 0 || ua > 1 || ub < 0 || ub > 1) {
            return false;
        }
        return true;
    }
}
