/*
 * Fits a regular octagon. The center is the mean of all outline coordinates, and the radius is the
 * mean distance from that center to the outline. Eight vertices are laid out around the center at
 * a fixed angular step, starting from the direction of the first outline point. extras carries the
 * center followed by the vertices.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.averageDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance

object OctagonArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val centerX = outline.map { it.x }.average().toFloat()
        val centerY = outline.map { it.y }.average().toFloat()
        val center = TouchPoint(centerX, centerY)
        val r = center.averageDistance(outline)
        // Anchoring the first vertex toward where the stroke began ties the octagon's orientation
        // to the drawing rather than to a fixed axis.
        val startAngle = TouchPointPair(center, outline.first()).direction()
        val points = mutableListOf<TouchPoint>()
        for (i in 0 until 8) {
            points.add(center.findPointByDistance(r, 0.78539818f * i + startAngle))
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
