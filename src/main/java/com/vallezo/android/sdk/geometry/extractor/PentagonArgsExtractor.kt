/*
 * Fits a regular pentagon the same way the octagon is fitted. The center is the mean of the
 * outline coordinates, and the radius is the mean distance to the outline. Vertices are spaced by
 * a fixed angular step starting at the direction of the first outline point, and their count comes
 * from GeometryConstants.sideNumberOfPentagon. extras lists the center and then the vertices.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.GeometryConstants
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.averageDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance

object PentagonArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val centerX = outline.map { it.x }.average().toFloat()
        val centerY = outline.map { it.y }.average().toFloat()
        val center = TouchPoint(centerX, centerY)
        val r = center.averageDistance(outline)
        val startAngle = TouchPointPair(center, outline.first()).direction()
        val points = mutableListOf<TouchPoint>()
        for (i in 0 until GeometryConstants.sideNumberOfPentagon) {
            // The angle sum is computed as a Double and converted back to Float for
            // findPointByDistance.
            points.add(center.findPointByDistance(r, (startAngle + i * 1.2566370614359172).toFloat()))
        }
        val args = GeometryArgs()
        args.cx = center.x
        args.cy = center.y
        args.r = r
        args.startAngle = startAngle
        args.points = points
        args.extras = listOf(center, *points.toTypedArray())
        return args
    }
}
