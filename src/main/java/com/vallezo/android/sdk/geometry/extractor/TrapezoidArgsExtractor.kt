/*
 * Builds a trapezoid from four outline points, keeping a, c and d and replacing b so the top side
 * runs parallel to base d-c. The new corner bb is where line c-b meets a line through a parallel
 * to d-c. Rotation follows d-c and pivots at d. Width, height and center come from the vertices'
 * bounds after rotating them back about d.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.center
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform

object TrapezoidArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val a = outline[0]
        val b = outline[1]
        val c = outline[2]
        val d = outline[3]
        val cd = TouchPointPair(d, c)
        // A helper point so that a-dd runs parallel to d-c
        val dd = a.findPointByDistance(100F, cd.direction())
        val cb = TouchPointPair(c, b)
        val ad = TouchPointPair(a, dd)
        // bb replaces b, keeping side c-b's line but moving the top corner onto the parallel
        // through a.
        val bb = cb.findCrossPoint(ad)

        val list = listOf(a, bb, c, d)
        val direction = cd.direction()
        // Bounds are measured after rotating the shape onto the axis
        val transformedPoints = list.rotationTransform(d, -direction)
        // As in the triangle extractors, cx and cy are the box center in the un-rotated frame, to
        // be read with rotation about d rather than as the original points' center.
        val center = transformedPoints.boundRect().center()
        val bounds = transformedPoints.boundRect()
        val args = GeometryArgs()
        args.cx = center.x
        args.cy = center.y
        args.width = bounds.width()
        args.height = bounds.height()
        args.rotateX = d.x
        args.rotateY = d.y
        args.rotation = direction
        args.points = listOf(a, bb, c, d)
        args.extras = listOf(a, bb, c, d)
        args.updateCorners()
        return args
    }

}
