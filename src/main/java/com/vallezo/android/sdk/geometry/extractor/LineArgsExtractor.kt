/*
 * Fits a straight line by taking the outline's two farthest-apart points as endpoints. The segment
 * is then described as a start point, a length and a rotation about that start. A segment that
 * tests as horizontal or vertical is first snapped to exact alignment.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.farthestPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.isHorizontal
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.isVertical

object LineArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val farthestPair = outline.farthestPointPair()
        val args = GeometryArgs()
        args.points = listOf(farthestPair.p1, farthestPair.p2)
        applyExtraArguments(args)
        return args
    }

    /**
     * Internal, so a caller that already set args.points can recompute position, length and
     * rotation. Only the first and last points are read, so a longer list keeps just its ends.
     */
    internal fun applyExtraArguments(args: GeometryArgs) {
        val start = args.points.first()
        val end = args.points.last()
        val shape = TouchPointPair(start, end)
        correctShapeDirection(shape)
        args.left = shape.p1.x
        args.top = shape.p1.y
        args.width = shape.length()
        args.rotateX = shape.p1.x
        args.rotateY = shape.p1.y
        args.rotation = shape.direction()
    }

    /**
     * Only p1 moves, onto p2's row or column, so the end point stays where it was drawn and the
     * length and direction read afterwards reflect the snapped segment.
     */
    private fun correctShapeDirection(line: TouchPointPair) {
        if (line.isHorizontal()) {
            line.p1.y = line.p2.y
        }
        if (line.isVertical()) {
            line.p1.x = line.p2.x
        }
    }
}
