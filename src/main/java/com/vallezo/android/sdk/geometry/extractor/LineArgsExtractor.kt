package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils

object LineArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        // The line's endpoints are the farthest pair of samples, not the stroke's first and last
        // samples.
        val maxDistance = GeometryUtils.farthestPointPair(outline)
        val args = GeometryArgs()
        args.points = listOf(maxDistance.p1, maxDistance.p2)
        applyExtraArguments(args)
        return args
    }

    private fun applyExtraArguments(args: GeometryArgs) {
        val start = args.points.first()
        val end = args.points.last()
        val shape = TouchPointPair(start, end)
        // Snapping runs before left, top, width and rotation are read, so they all describe the
        // snapped segment.
        correctShapeDirection(shape)
        args.left = shape.p1.x
        args.top = shape.p1.y
        args.width = shape.length()
        args.rotateX = shape.p1.x
        args.rotateY = shape.p1.y
        args.rotation = shape.direction()
    }

    private fun correctShapeDirection(line: TouchPointPair) {
        if (GeometryUtils.isHorizontal(line)) {
            // A near-horizontal line gets p1's y set to p2's y, so its direction becomes exactly
            // horizontal.
            line.p1.y = line.p2.y
        }
        if (GeometryUtils.isVertical(line)) {
            line.p1.x = line.p2.x
        }
    }
}
