/*
 * Builds an equilateral triangle from an outline. The outline's first point is one vertex, and the
 * other two come from rotating it twice by 120 degrees about the outline's gravity center. The
 * second vertex is the rotation pivot, and the rotation is the direction of the v2-v3 edge. The
 * helper un-rotates the vertices about that pivot to get center and size, then sets flip flags
 * from where the vertices land.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.gravityCenter
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform

object RegularTriangleArgsExtractor: IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val rotateGravity = outline.gravityCenter()
        val v1 = outline.first()
        // 120 degrees, in radians
        val v2 = v1.rotationTransform(rotateGravity, 2.0943952F)
        // Rotating v2 again places v3 at 240 degrees from v1, so all three sit evenly around the
        // center at equal distance.
        val v3 = v2.rotationTransform(rotateGravity, 2.0943952F)
        val args = GeometryArgs()
        args.rotateX = v2.x
        args.rotateY = v2.y
        args.rotation = TouchPointPair(v2, v3).direction()
        args.points = listOf(v1, v2, v3)
        args.extras = listOf(v1, v2, v3, rotateGravity)
        applyExtraArguments(args)
        return args
    }

    private fun applyExtraArguments(args: GeometryArgs) {
        // The pivot is v2, not the box center, so cx and cy below are measured in the un-rotated
        // frame about v2.
        val gravity = TouchPoint(args.rotateX, args.rotateY)
        val transformedPoints = args.points.rotationTransform(gravity, -args.rotation)
        val bounds = transformedPoints.boundRect()
        args.cx = bounds.centerX()
        args.cy = bounds.centerY()
        args.width = bounds.width()
        args.height = bounds.height()
        args.scaleX = args.cx
        args.scaleY = args.cy
        // After un-rotating, v2-v3 lies along the rotation axis; if v1 lands at a greater y than
        // the box center, sy is set to -1.
        if (transformedPoints.first().y > args.cy) {
            args.sy = -1F
        }
        // Likewise sx is -1 when v3 lands right of the center; flags are otherwise left untouched,
        // and scaling pivots at the box center.
        if (transformedPoints.last().x > args.cx) {
            args.sx = -1F
        }
        args.updateCorners()
    }
}
