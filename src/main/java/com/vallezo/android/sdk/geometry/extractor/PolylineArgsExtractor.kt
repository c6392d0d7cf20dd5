/*
 * Turns a raw stroke outline into a simplified polyline: knee points found along the stroke are
 * framed by the stroke's first and last points, then points lying closer together than a resample
 * spacing are dropped, and the surviving points become the shape's only arguments.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.GeometryConfigurations
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.cleanClosePoints
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findKneePoints
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.getResampleSpacing
import com.vallezo.android.sdk.utils.MathUtilsKt.atLeast

object PolylineArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        // Close-point cleaning is skipped here and done once below by cleanClosePoints, which also
        // sees the added endpoints.
        val knees = outline.findKneePoints(10F, cleanClosePoint = false)
        val linePoints = mutableListOf<TouchPoint>().apply {
            // first() and last() throw on an empty outline.
            add(outline.first())
            addAll(knees)
            add(outline.last())
        }
        // The spacing derived from the points is floored at the configured minimum.
        val resampleSpace = linePoints.getResampleSpacing().atLeast(GeometryConfigurations.pathResampleMinSpacing)
        val cleanPoints = linePoints.cleanClosePoints(resampleSpace)

        val args = GeometryArgs()
        args.points = cleanPoints
        return args
    }

}
