/*
 * Builds an isosceles trapezoid from the first four outline points. The pair point3 to point2 is
 * the base, and point0 is kept as one top corner. The other top corner rises the same height above
 * a foot mirrored to the point2 end. The args are centered on the corners' gravity center and
 * rotated by the base direction. applyMirrorTransform then measures width and height in the
 * unrotated frame and sets sy from the side of the base that point0 lies on.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.gravityCenter
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

object IsoscelesTrapezoidArgsExtractor: IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        // At least four points are needed; a shorter outline makes these index reads throw
        // IndexOutOfBoundsException.
        val point0 = outline[0]
        val point1 = outline[1]
        val point2 = outline[2]
        val point3 = outline[3]

        val base = TouchPointPair(point3, point2)
        val height = base.distance(point0)
        val crossPoint = base.findCrossPoint(point0)
        val direction = base.direction()
        // Signed offset of crossPoint from point3 along base; it is negative when point0 projects
        // outside the base.
        val offset = (crossPoint.x - point3.x) * cos(direction) + (crossPoint.y - point3.y) * sin(direction)
        // The offset of crossPoint from point3 is mirrored onto the point2 end, so both legs lean
        // equally. E.g. point3 (0,0), point2 (10,0), point0 (2,4) give crossPoint (2,0),
        // mirroredFoot (8,0), corner2 (8,4); point0 (-2,4) gives mirroredFoot (12,0), corner2 (12,4).
        val mirroredFoot = point2.findPointByDistance(offset, direction + PI.toFloat())

        val corner1 = point0
        // Measuring the direction from the foot to point0 keeps corner2 on the same side of the
        // base as point0.
        val heightDirection = TouchPointPair(crossPoint, point0).direction()
        val corner2 = mirroredFoot.findPointByDistance(height, heightDirection)
        val corner3 = point2
        val corner4 = point3

        val gravityCenterPoint = listOf(corner1, corner2, corner3, corner4).gravityCenter()

        val dataArgs = GeometryArgs()
        dataArgs.apply {
            cx = gravityCenterPoint.x
            cy = gravityCenterPoint.y
            rotateX = cx
            rotateY = cy
            rotation = base.direction()
            points = listOf(corner1, corner2, corner3, corner4)
            extras = listOf(corner1, corner2, corner3, corner4, gravityCenterPoint)
        }

        // mirror transform
        applyMirrorTransform(dataArgs)
        return dataArgs
    }

    private fun applyMirrorTransform(dataArgs: GeometryArgs) {
        val gravityCenter = TouchPoint(dataArgs.cx, dataArgs.cy)
        val normalPoints = dataArgs.points.rotationTransform(gravityCenter, -dataArgs.rotation)
        val normalRectF = normalPoints.boundRect()
        dataArgs.width = normalRectF.width()
        dataArgs.height = normalRectF.height()

        dataArgs.scaleX = gravityCenter.x
        dataArgs.scaleY = gravityCenter.y
        // In the unrotated frame, index 0 is point0 and index 3 is point3 on the base. With the
        // example above (point0 (2,4), base along y 0), 4 > 0 sets sy to -1. With point0 at
        // (2,-4), sy stays as GeometryArgs created it.
        if (normalPoints[0].y > normalPoints[3].y) dataArgs.sy = -1f

        dataArgs.updateCorners()
    }

}
