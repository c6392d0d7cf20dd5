/*
 * Builds a rhombus from the first three outline points, with b as the shared corner and |ab| as
 * every side length, so c only sets the direction of the second side. The gravity center of the
 * four vertices becomes position and pivot, and the rotation is the direction from that center to
 * d. Width and height come from the vertices' bounds after rotating them back by that angle.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.gravityCenter
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform

object RhombusArgsExtractor: IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        // Indexing throws if the outline has fewer than three points.
        val a = outline[0]
        val b = outline[1]
        val c = outline[2]
        val ab = TouchPointPair(b, a)
        val bc = TouchPointPair(b, c)
        // d lies |ab| from b along the b-c pair's direction, and da is d moved the same length
        // along the b-a pair's direction, which keeps all four sides equal.
        val d = b.findPointByDistance(ab.length(), bc.direction())
        val da = d.findPointByDistance(ab.length(), ab.direction())
        val extras = listOf(a, b, d, da)
        val gravity = extras.gravityCenter()
        val direction = TouchPointPair(gravity, d).direction()
        // Center-to-d runs along diagonal a-d, so after un-rotating, width is that diagonal's
        // length and height is the b-da diagonal's length.
        val transformedPoints = extras.rotationTransform(gravity, -direction)
        val bounds = transformedPoints.boundRect()
        val args = GeometryArgs()
        args.cx = gravity.x
        args.cy = gravity.y
        args.width = bounds.width()
        args.height = bounds.height()
        args.rotateX = gravity.x
        args.rotateY = gravity.y
        args.rotation = direction
        args.points = listOf(a, b, d, da)
        args.extras = listOf(a, b, d, da, gravity)
        args.updateCorners()
        return args
    }
}
