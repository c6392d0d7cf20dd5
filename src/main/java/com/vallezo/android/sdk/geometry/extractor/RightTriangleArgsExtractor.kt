/*
 * Rebuilds a right triangle from a three-point outline. The sides are sorted by length; the vertex
 * shared by the two shorter sides becomes corner a, and c is where the middle and longest sides
 * meet. The third vertex b is recomputed where the perpendicular to the middle side through a
 * crosses the longest side, which forces a right angle at a. Rotation pivots at a, and the helper
 * un-rotates the points about a to measure the box and choose flip flags.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findAllSides
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform

object RightTriangleArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        // Indexing sides[2] throws if findAllSides yields fewer than three sides.
        val sides = outline.findAllSides().sortedBy { it.length() }
        val shortSide = sides[0]
        val longSide = sides[1]
        val longestSide = sides[2]
        // first throws NoSuchElementException if no outline point is an endpoint of both sides.
        val a = outline.first { shortSide.containsEndPoint(it) && longSide.containsEndPoint(it) }
        val c = outline.first { longSide.containsEndPoint(it) && longestSide.containsEndPoint(it) }
        val b = longSide.getVerticalLine(a).findCrossPoint(longestSide)
        val args = GeometryArgs()
        args.rotateX = a.x
        args.rotateY = a.y
        args.rotation = longSide.direction()
        // rx is the a-c leg, since longSide joins a and c, and ry is the a-b leg.
        args.rx = longSide.length()
        args.ry = TouchPointPair(a, b).length()
        // Order b, a, c puts the corner at index 1, which applyMirrorTransform reads as its pivot.
        args.points = listOf(b, a, c)
        args.extras = listOf(b, a, c)
        args.applyMirrorTransform()
        return args
    }

    private fun GeometryArgs.applyMirrorTransform() {
        val gravity = points[1]
        val transformedPoints = points.rotationTransform(gravity, -rotation)
        val bounds = transformedPoints.boundRect()
        val b = transformedPoints[0]
        val c = transformedPoints[2]
        cx = bounds.centerX()
        cy = bounds.centerY()
        width = bounds.width()
        height = bounds.height()
        scaleX = gravity.x
        scaleY = gravity.y
        // Flags come from where each leg's far end lands relative to a after un-rotating: c left
        // of a sets sx to -1, and b at a greater y sets sy to -1, with scaling pivoting at a.
        if (c.x < gravity.x) {
            sx = -1F
        }
        if (b.y > gravity.y) {
            sy = -1F
        }
        updateCorners()
    }
}
