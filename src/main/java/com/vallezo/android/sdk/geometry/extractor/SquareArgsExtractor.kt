/*
 * Builds a square on segment a-b from the first two outline points, with the third point c
 * choosing which side of a-b the square lies on. The four corners' gravity center becomes position
 * and pivot, and the rotation follows a-b. The helper un-rotates the corners about the center so
 * their bounds give width and height, then refreshes the corners.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.distanceTo
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.gravityCenter
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform
import com.vallezo.android.sdk.utils.MathUtilsKt.signFactor

object SquareArgsExtractor: IGeometryArgsExtractor {
    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val a = outline[0]
        val b = outline[1]
        val c = outline[2]
        val side = a.distanceTo(b)
        val ab = TouchPointPair(a, b)
        // The signed distance of c from line a-b gives its side; signFactor turns that sign into a
        // factor multiplied into the side length, so the offset of d and e flips to whichever side
        // c lies on.
        val reverseFactor = ab.signedDistance(c).signFactor()
        val length = reverseFactor * side
        val d = ab.findPointByDistance(length, a)
        val e = ab.findPointByDistance(length, b)
        // Order a, b, e, d walks the perimeter, since e is offset from b and d from a.
        val list = listOf(a, b, e, d)
        val gravity = list.gravityCenter()
        val direction = ab.direction()
        val args = GeometryArgs()
        args.cx = gravity.x
        args.cy = gravity.y
        args.rotateX = gravity.x
        args.rotateY = gravity.y
        args.rotation = direction
        // Spreading into new lists keeps points and extras as separate list objects; extras adds
        // the center as a fifth point.
        args.points = listOf(*list.toTypedArray())
        args.extras = listOf(*list.toTypedArray(), gravity)
        args.applyExtraArguments()
        return args
    }

    private fun GeometryArgs.applyExtraArguments() {
        val gravity = TouchPoint(cx, cy)
        val transformedPoints = points.rotationTransform(gravity, -rotation)
        val bounds = transformedPoints.boundRect()
        width = bounds.width()
        height = bounds.height()
        updateCorners()
    }

}
