/*
 * Approximates a polyline whose vertices are the outline's first point followed by the knee points
 * found along it. A knee point within polygonKneePointMinSpacing of the outline's start or end is
 * dropped as too close to that endpoint.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.GeometryConfigurations
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findKneePoints

object PolygonArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val kneePoints = outline.findKneePoints().toMutableList()
        // Each end is checked once, so at most one knee point is removed per end. The isNotEmpty
        // guards keep first() and last() from throwing when no knee points were found.
        if (kneePoints.isNotEmpty() && GeometryUtils.distance(outline.first(), kneePoints.first()) < GeometryConfigurations.polygonKneePointMinSpacing) {
            kneePoints.removeFirstOrNull()
        }
        if (kneePoints.isNotEmpty() && GeometryUtils.distance(outline.last(), kneePoints.last()) < GeometryConfigurations.polygonKneePointMinSpacing) {
            kneePoints.removeLastOrNull()
        }
        val points = mutableListOf<TouchPoint>()
        points.add(outline.first())
        points.addAll(kneePoints)
        val args = GeometryArgs()
        args.points = points
        return args
    }
}
