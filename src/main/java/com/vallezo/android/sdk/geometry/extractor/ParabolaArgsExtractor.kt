/*
 * Fits a parabola to an open stroke using the chord from its first to its last point and the
 * outline point farthest from that chord. That point's signed distance becomes the height, and the
 * vertex sits that far from the chord's midpoint. The sign keeps the side of the chord toward
 * which the curve bulges.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair

object ParabolaArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val start = outline.first()
        val end = outline.last()
        val chord = TouchPointPair(start, end)
        val h = chord.signedDistance(chord.farthestPoint(outline))
        val vertex = chord.findPointByDistance(h, chord.center())
        val args = GeometryArgs()
        args.x = start.x
        args.y = start.y
        args.width = chord.length()
        args.height = h
        args.rotation = chord.direction()
        args.extras = listOf(start, end, vertex)
        return args
    }
}
