package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.averageDistance

object CircleArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        // The centre is the mean of the samples and r their mean distance from it.
        val centerX = outline.map { it.x }.average().toFloat()
        val centerY = outline.map { it.y }.average().toFloat()
        val center = TouchPoint(centerX, centerY)
        val r = center.averageDistance(outline)
        val args = GeometryArgs()
        args.cx = center.x
        args.cy = center.y
        args.r = r
        args.rx = r
        args.ry = r
        args.width = r * 2
        args.height = r * 2
        args.rotateX = center.x
        args.rotateY = center.y
        args.rotation = 0f
        args.updateCorners()
        // The box corners run around it in the same order as the ellipse's.
        val points = listOf(
            TouchPoint(args.left, args.top),
            TouchPoint(args.right, args.top),
            TouchPoint(args.right, args.bottom),
            TouchPoint(args.left, args.bottom)
        )
        args.points = points
        args.extras = listOf(*points.toTypedArray(), center)
        return args
    }
}
