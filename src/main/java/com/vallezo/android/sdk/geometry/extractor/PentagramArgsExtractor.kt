/*
 * Fits a five-pointed star inside the outline's bounding box. The center is the box center, and
 * the radius is the mean of half the width and half the height. Ten points alternate between an
 * inner vertex at 0.6 of the radius and an outer tip at the full radius, with each pair rotated a
 * further 72 degrees around the center. The star's rotation comes from the direction of the first
 * outline point, and width and height are set to the diameter before the corners are updated.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.center
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform
import com.vallezo.android.sdk.utils.average
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

object PentagramArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val rect = outline.boundRect()
        val center = rect.center()
        val r = average(rect.width() / 2, rect.height() / 2).toFloat()
        val points = mutableListOf<TouchPoint>()
        val args = GeometryArgs()
        args.cx = center.x
        args.cy = center.y
        args.r = r
        args.extras = listOf(center)
        val shortRadius = r * 0.6f
        val rotationAngle = GeometryUtils.degreeToRad(54f)
        // The outer anchor sits straight above the center (smaller y). The inner anchor is 54
        // degrees from the horizontal toward the upper left, which lies halfway between the top
        // tip and its neighbour 72 degrees away.
        val firstRotationAnchor = TouchPoint(center.x, center.y - r)
        val secondRotationAnchor = TouchPoint(center.x - shortRadius * cos(rotationAngle), center.y - shortRadius * sin(rotationAngle))
        for (i in 0..4) {
            val rotateAngle = i * GeometryUtils.degreeToRad(72f)
            points.add(secondRotationAnchor.rotationTransform(center, rotateAngle))
            points.add(firstRotationAnchor.rotationTransform(center, rotateAngle))
        }
        val firstPointDirection = TouchPointPair(center, outline.first()).direction()
        val args2 = GeometryArgs()
        args2.cx = center.x
        args2.cy = center.y
        args2.r = r
        args2.rotateX = center.x
        args2.rotateY = center.y
        // The points are built unrotated, so rotateX, rotateY and rotation carry the orientation
        // separately: the center-to-first-point direction plus a quarter turn.
        args2.rotation = firstPointDirection + PI.toFloat() / 2
        args2.points = points
        args2.extras = listOf(center, *points.toTypedArray())
        applyExtraArguments(args2)
        return args2
    }

    private fun applyExtraArguments(args: GeometryArgs) {
        args.width = args.r * 2
        args.height = args.r * 2
        args.updateCorners()
    }
}
