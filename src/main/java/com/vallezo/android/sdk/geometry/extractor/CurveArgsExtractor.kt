/*
 * Builds curve args that hold only a thinned copy of the outline as points. The resampling spacing
 * comes from the outline and is raised to pathResampleMinSpacing, so it is never below that floor.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.GeometryConfigurations
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.cleanClosePoints
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.getResampleSpacing
import com.vallezo.android.sdk.utils.MathUtilsKt.atLeast

object CurveArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        // Only samples closer than the spacing are dropped; the renderer smooths the rest.
        val resampleSpace = outline.getResampleSpacing().atLeast(GeometryConfigurations.pathResampleMinSpacing)
        // Every field but points keeps GeometryArgs' defaults.
        val args = GeometryArgs()
        args.points = outline.cleanClosePoints(resampleSpace)
        return args
    }
}
