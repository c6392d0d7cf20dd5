/*
 * Fits an asterisk to a stroke: evenly spaced arm tips on a circle around the centre of the
 * stroke's bounds. The radius, the start angle and the tips go into GeometryArgs, with the centre
 * first in the extras.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.GeometryConstants
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.center
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.distanceTo
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findFarthestPoint
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance
import kotlin.math.PI

object AsteriskArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val armNumber = GeometryConstants.armNumberOfAsterisk
        val center = outline.boundRect().center()
        // The radius reaches the sample farthest from the centre, so every sample lies within the
        // circle.
        val r = center.distanceTo(outline.findFarthestPoint(center))
        // The first arm points toward the stroke's first sample, the others follow at equal steps.
        // Tips i and i + armNumber / 2 make one stroke through the centre.
        val startAngle = TouchPointPair(center, outline.first()).direction()
        // With 6 arms, the step is PI/3, that is 60°.
        val deltaAngle = 2 * PI.toFloat() / armNumber
        // Tip i lies at distance r and at angle startAngle + i × step, so tip 0 points at the
        // first sample.
        val points = (0 until armNumber).map { center.findPointByDistance(r, startAngle + it * deltaAngle) }
        val args = GeometryArgs()
        args.cx = center.x
        args.cy = center.y
        args.r = r
        args.startAngle = startAngle
        args.rotateX = center.x
        args.rotateY = center.y
        // The box is the full circle's, 2r on each side.
        args.width = r * 2
        args.height = r * 2
        args.updateCorners()
        args.points = points
        // The extras list the centre first, then the tips in arm order.
        args.extras = listOf(center, *points.toTypedArray())
        return args
    }
}
