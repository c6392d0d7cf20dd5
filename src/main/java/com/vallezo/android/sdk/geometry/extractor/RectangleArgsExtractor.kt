/*
 * Fits a rectangle to an outline by finding the minimum bounding rectangle of its points and
 * normalizing its direction. The rectangle's center serves as both position and rotation pivot,
 * and its four corners and rotation in radians are copied in. The helper then rotates the corners
 * back by the negative rotation about that center, so plain axis-aligned bounds yield width and
 * height, and finally refreshes the corners.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.extension.mergeList
import com.vallezo.android.sdk.geometry.algorithm.MinimumBoundingRectAlgorithm
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.correctDirection
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform

object RectangleArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val minimumBoundingRect = MinimumBoundingRectAlgorithm
            .findMinimumBoundingRect(outline)
            .correctDirection()
        val center = minimumBoundingRect.center
        val underlayPoints = minimumBoundingRect.getRealPoints()
        val args = GeometryArgs()
        args.cx = center.x
        args.cy = center.y
        args.rotateX = center.x
        args.rotateY = center.y
        args.rotation = minimumBoundingRect.rotationInRad
        args.points = underlayPoints
        // Extras hold the four corners followed by the center.
        args.extras = underlayPoints.mergeList(listOf(center))
        args.applyExtraArguments()
        return args
    }

    private fun GeometryArgs.applyExtraArguments() {
        val gravity = TouchPoint(cx, cy)
        // Undoing the rotation makes the rectangle axis-aligned, so the box measures its sides
        // rather than a larger box around a tilted shape.
        val transformedPoints = points.rotationTransform(gravity, -rotation)
        val bounds = transformedPoints.boundRect()
        width = bounds.width()
        height = bounds.height()
        updateCorners()
    }
}
