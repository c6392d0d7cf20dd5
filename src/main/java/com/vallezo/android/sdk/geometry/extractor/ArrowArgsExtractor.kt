package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.distanceTo
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.farthestPointPair

object ArrowArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val pair = outline.farthestPointPair()
        val args = GeometryArgs()
        // The tail is the end nearer the stroke's first sample, so the tip comes last.
        args.points = listOf(pair.p1, pair.p2).sortedBy { it.distanceTo(outline.first()) }
        LineArgsExtractor.applyExtraArguments(args)
        return args
    }
}
