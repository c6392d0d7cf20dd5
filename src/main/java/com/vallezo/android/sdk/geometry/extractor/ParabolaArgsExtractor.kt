package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair

object ParabolaArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val start = outline.first()
        val end = outline.last()
        val farestPoint = TouchPointPair(start, end)
        // The height is the signed distance of the sample farthest from the start–end chord. Its
        // sign records which side the curve bulges.
        val h = farestPoint.signedDistance(farestPoint.farthestPoint(outline))
        // The vertex handle sits h away from the chord's midpoint.
        val h2 = farestPoint.findPointByDistance(h, farestPoint.center())
        val args = GeometryArgs()
        args.x = start.x
        args.y = start.y
        args.width = farestPoint.length()
        args.height = h
        args.rotation = farestPoint.direction()
        args.extras = listOf(start, end, h2)
        return args
    }
}
