package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.AnglePoints
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.GeometryConfigurations
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import kotlin.math.min

/**
 * Two arms from a vertex, marked by an arc from the start arm to the end arm.
 */
object AngleArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val start = outline.first()
        val end = outline.last()
        // The vertex is the sample farthest from the line through the arms' ends.
        val vertex = TouchPointPair(start, end).farthestPoint(outline)
        val anglePoints = AnglePoints(vertex, start, end)
        // The mark's radius is the default one, but never more than a share of the shorter arm.
        val r = min(GeometryConfigurations.angleDefaultRadius,
            anglePoints.shortSideLength() * GeometryConfigurations.angleRadiusMaxPercent)
        val args = GeometryArgs()
        args.cx = vertex.x
        args.cy = vertex.y
        args.rotateX = vertex.x
        args.rotateY = vertex.y
        args.r = r
        args.rx = r
        args.ry = r
        args.startAngle = anglePoints.previousDirection()
        // Signed, in [-PI, PI]: the turn from the start arm to the end arm.
        args.sweepAngle = anglePoints.angle()
        args.endAngle = args.startAngle + args.sweepAngle
        args.width = r * 2
        args.height = r * 2
        args.updateCorners()
        args.strokeWidth = GeometryConfigurations.angleDefaultStrokeWidth
        args.points = listOf(start, vertex, end)
        args.extras = listOf(start, vertex, end)
        return args
    }
}
