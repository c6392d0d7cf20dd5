/*
 * Fits a regular hexagon to an outline. The center is the mean of the outline coordinates, r comes
 * from averageDistance to the outline, and the first outline point fixes the start angle. Vertices
 * are then placed on a circle of radius r around that center, and center plus vertices are stored
 * in the args.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.GeometryConstants
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.averageDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance
import kotlin.math.PI

object HexagonArgsExtractor: IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        // An empty outline makes these averages NaN, and first() below then throws
        // NoSuchElementException.
        val cx = outline.map { it.x }.average().toFloat()
        val cy = outline.map { it.y }.average().toFloat()
        val centerPoint = TouchPoint(cx, cy)
        val r = centerPoint.averageDistance(outline)
        val startPoint = outline.first()
        val startAngle = TouchPointPair(centerPoint, startPoint).direction()

        // convert polygon to points list
        val points = mutableListOf<TouchPoint>()
        val deltaAngle = (PI / 3).toFloat()
        for (i in 0 until GeometryConstants.sideNumberOfHexagon) {
            // Vertex i sits i·π/3 past startAngle, so with startAngle 0.5 the angles run 0.5,
            // about 1.547, about 2.594 and so on.
            val angle = i * deltaAngle + startAngle
            val vertexPoint = centerPoint.findPointByDistance(r, angle)
            points.add(vertexPoint)
        }

        val dataArgs = GeometryArgs()
        dataArgs.apply {
            this.cx = centerPoint.x
            this.cy = centerPoint.y
            this.r = r
            this.startAngle = startAngle
            this.points = points
            this.extras = listOf(centerPoint, *points.toTypedArray<TouchPoint>())
        }
        return dataArgs
    }

}
