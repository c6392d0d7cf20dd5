package com.vallezo.android.sdk.geometry.algorithm

import com.vallezo.android.sdk.data.note.TouchPoint

object ConvexHullAlgorithm {

    // Monotone chain: build lower and upper hulls from points sorted by x, then y
    fun findConvexHull(points: List<TouchPoint>): List<TouchPoint> {
        // Three or fewer points give an empty hull, so callers always see at least four input
        // points behind any non-empty result.
        if (points.size <= 3) {
            return listOf()
        }
        val sortedPoints = points.sortedWith(compareBy({ it.x }, { it.y }))
        val lowerHull = mutableListOf<TouchPoint>()
        for (point in sortedPoints) {
            // Popping on zero as well as clockwise turns drops collinear points, so only strict
            // counter-clockwise corners remain.
            while (lowerHull.size >= 2 && cross(lowerHull[lowerHull.size - 2], lowerHull[lowerHull.size - 1], point) <= 0) {
                lowerHull.removeAt(lowerHull.size - 1)
            }
            lowerHull.add(point)
        }
        val upperHull = mutableListOf<TouchPoint>()
        for (point in sortedPoints.asReversed()) {
            while (upperHull.size >= 2 && cross(upperHull[upperHull.size - 2], upperHull[upperHull.size - 1], point) <= 0) {
                upperHull.removeAt(upperHull.size - 1)
            }
            upperHull.add(point)
        }
        // Each chain ends where the other starts, and distinct removes those repeated endpoints.
        return (lowerHull + upperHull).distinct()
    }

    // Z component of (a - o) x (b - o); positive for a counter-clockwise turn
    fun cross(o: TouchPoint, a: TouchPoint, b: TouchPoint): Float {
        // Example: o=(0,0), a=(1,0), b=(0,1) gives 1*1 - 0*0 = 1.
        return (a.x - o.x) * (b.y - o.y) - (a.y - o.y) * (b.x - o.x)
    }

}
