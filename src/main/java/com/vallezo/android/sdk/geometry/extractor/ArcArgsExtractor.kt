package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.distanceTo
import kotlin.math.PI

/**
 * A circular arc through the stroke's first sample, the sample farthest from the start–end chord
 * and the last sample.
 */
object ArcArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val start = outline.first()
        val end = outline.last()
        val chord = TouchPointPair(start, end)
        val mid = chord.farthestPoint(outline)
        // All samples on the chord: no circle passes through them, so it is drawn as a line.
        if (chord.distance(mid) == 0f) {
            return LineArgsExtractor.extractArgs(outline)
        }
        // The circumcentre is where the perpendicular bisectors of start–mid and mid–end cross.
        val startMid = TouchPointPair(start, mid)
        val midEnd = TouchPointPair(mid, end)
        val center = startMid.getVerticalLine(startMid.center())
            .findCrossPoint(midEnd.getVerticalLine(midEnd.center()))
        val r = center.distanceTo(start)
        val startAngle = TouchPointPair(center, start).direction()
        // Both turns are taken in [0, 2PI) from the start. When mid comes before end the arc runs
        // with growing angles, otherwise it runs the other way round.
        val endDelta = GeometryUtils.toUnsignedRad(TouchPointPair(center, end).direction() - startAngle)
        val midDelta = GeometryUtils.toUnsignedRad(TouchPointPair(center, mid).direction() - startAngle)
        val sweepAngle = if (midDelta < endDelta) endDelta else endDelta - 2 * PI.toFloat()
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
        args.startAngle = startAngle
        args.sweepAngle = sweepAngle
        args.endAngle = startAngle + sweepAngle
        // The box is the full circle's.
        args.updateCorners()
        args.points = listOf(start, mid, end)
        args.extras = listOf(start, mid, end, center)
        return args
    }
}
