/*
 * Derives ellipse parameters from a stroke outline. The pair from farthestPointPair fixes the
 * center, sets rx to half the pair's length and sets rotation to the pair's direction. ry is the
 * pair's distance to the outline point chosen by farthestPoint. Four points offset by ry and -ry
 * from the pair's ends become points. applyExtraArguments then measures width and height from
 * those points, so it must run after cx, cy, rotation and points are set.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.farthestPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform

object EllipseArgsExtractor: IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val farthestPointPair = outline.farthestPointPair()
        val center = farthestPointPair.center()
        val vertexPoint = farthestPointPair.farthestPoint(outline)
        val ry = farthestPointPair.distance(vertexPoint)
        // The ends go p1, p2, p2, p1, with +ry for the first two and -ry for the last two, so
        // consecutive entries walk around the pair instead of crossing it.
        val coords = arrayOf(farthestPointPair.findPointByDistance(ry, farthestPointPair.p1),
                             farthestPointPair.findPointByDistance(ry, farthestPointPair.p2),
                             farthestPointPair.findPointByDistance(-ry, farthestPointPair.p2),
                             farthestPointPair.findPointByDistance(-ry, farthestPointPair.p1))
        val points = coords.toList()
        val dataArgs = GeometryArgs()
        dataArgs.cx = center.x
        dataArgs.cy = center.y
        dataArgs.rx = farthestPointPair.length()/2
        dataArgs.ry = ry
        dataArgs.rotateX = center.x
        dataArgs.rotateY = center.y
        dataArgs.rotation = farthestPointPair.direction()
        dataArgs.points = points
        dataArgs.extras = listOf(*points.toTypedArray<TouchPoint>(), center)

        applyExtraArguments(dataArgs)
        return dataArgs
    }

    private fun applyExtraArguments(dataArgs: GeometryArgs) {
        val gravityCenter = TouchPoint(dataArgs.cx, dataArgs.cy)
        val normalPoints = dataArgs.points.rotationTransform(gravityCenter, -dataArgs.rotation)
        val normalRectF = normalPoints.boundRect()
        dataArgs.width = normalRectF.width()
        dataArgs.height = normalRectF.height()
        dataArgs.updateCorners()
    }

}
