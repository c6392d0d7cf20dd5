/*
 * Finds the smallest-area rotated rectangle enclosing the touch points. For each convex hull edge,
 * it rotates the hull so that edge lies along the x-axis, measures the axis-aligned extent, and
 * keeps the smallest box. It then rotates that box's center back into the original frame.
 */
package com.vallezo.android.sdk.geometry.algorithm

import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform
import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.RotatedRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.toNoteTouchPoint
import kotlin.math.atan2

object MinimumBoundingRectAlgorithm {

    // For each hull edge, align the hull with that edge and keep the smallest axis-aligned box
    fun findMinimumBoundingRect(points: List<TouchPoint>): RotatedRect {
        val convexHull = ConvexHullAlgorithm.findConvexHull(points)
        // Inputs of three or fewer points already produce an empty hull, so they also return EMPTY
        // here.
        if (convexHull.size < 3) return RotatedRect.EMPTY
        var rect = RotatedRect.EMPTY.copy()
        var minArea = Float.POSITIVE_INFINITY
        for (index in convexHull.indices) {
            val firstPoint = convexHull[index]
            // The modulo pairs the last vertex with the first, so the closing edge is tried too.
            val nextPoint = convexHull[(index + 1) % convexHull.size]
            val theta = atan2(nextPoint.y - firstPoint.y, nextPoint.x - firstPoint.x)
            val rotationPoints = convexHull.map { it.rotationTransform(firstPoint, -theta) }
            val minX = rotationPoints.minOf { it.x }
            val maxX = rotationPoints.maxOf { it.x }
            val minY = rotationPoints.minOf { it.y }
            val maxY = rotationPoints.maxOf { it.y }
            val width = maxX - minX
            val height = maxY - minY
            // Because the comparison is strict, on equal areas the earliest edge's box is kept.
            if (width * height < minArea) {
                minArea = width * height
                val centerX = (minX + maxX) / 2
                val centerY = (minY + maxY) / 2
                // Rotates by +theta about the same pivot, undoing the -theta alignment to give the
                // center in the original coordinates.
                val rotateCenterPoint = TouchPoint(centerX, centerY).rotationTransform(firstPoint, theta)
                rect = RotatedRect(rotateCenterPoint.toNoteTouchPoint(),width,height,theta)
            }
        }
        return rect
    }

}
