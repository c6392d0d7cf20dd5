/*
 * Fits an isosceles triangle to a stroke outline. The detected corner whose two sides are closest
 * in length becomes the apex. Both base corners are placed at the mean of those two side lengths,
 * along the corner's two directions. applyExtraArguments then un-rotates the three points so the
 * base lies flat, measures their bounding box, and derives the center, size, scale anchor and
 * mirror flags.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.extension.minBy
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findAllAngles
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform
import com.vallezo.android.sdk.utils.average

object IsoscelesTriangleArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val args = GeometryArgs()
        val allAngles = outline.findAllAngles()
        // An outline with no detectable angle returns an empty GeometryArgs instead of failing.
        val apexAngle = allAngles.minBy { it.sideLengthDifferRate() } ?: return args
        val top = apexAngle.center
        val sideLen = average(apexAngle.shortSideLength(), apexAngle.longSideLength()).toFloat()
        val firstDirection = apexAngle.previousDirection()
        val secondDirection = apexAngle.nextDirection()
        val left = top.findPointByDistance(sideLen, firstDirection)
        val right = top.findPointByDistance(sideLen, secondDirection)
        args.rotateX = left.x
        args.rotateY = left.y
        // Rotating about the left corner by the left-to-right direction makes the base the
        // reference axis for the un-rotated frame built in applyExtraArguments.
        args.rotation = TouchPointPair(left, right).direction()
        args.points = listOf(top, left, right)
        args.extras = listOf(top, left, right)
        applyExtraArguments(args)
        return args
    }

    private fun applyExtraArguments(args: GeometryArgs) {
        val center = TouchPoint(args.rotateX, args.rotateY)
        // Undoing the rotation lays the base along the axis, so the bounding box gives the
        // triangle's own width and height rather than a tilted extent.
        val points = args.points.rotationTransform(center, -args.rotation)
        val boundRect = points.boundRect()
        args.cx = boundRect.centerX()
        args.cy = boundRect.centerY()
        args.width = boundRect.width()
        args.height = boundRect.height()
        args.scaleX = args.cx
        args.scaleY = args.cy
        // In the un-rotated frame, an apex (first point) below the box center flips the shape
        // vertically through sy, and a last point right of center flips it horizontally through
        // sx.
        if (points.first().y > args.cy) {
            args.sy = -1f
        }
        if (points.last().x > args.cx) {
            args.sx = -1f
        }
        args.updateCorners()
    }
}
