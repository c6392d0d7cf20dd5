/*
 * Builds a right trapezoid from four outline points. It keeps a and d and uses a-d as the side
 * that sets the height. New points bb and dd keep the drawn |ab| and |dc| lengths but lie along
 * directions the a-d pair derives for b and c. The position and pivot are one point, half the
 * height away from the midpoint of base d-dd. The rotation is that base's direction.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance

object RightTrapezoidArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val a = outline[0]
        val b = outline[1]
        val c = outline[2]
        val d = outline[3]
        val ad = TouchPointPair(a, d)
        val ab = TouchPointPair(a, b)
        val cd = TouchPointPair(d, c)
        // Indexing outline[3] throws if fewer than four points are given.
        val bb = a.findPointByDistance(ab.length(), ad.directionTo(b))
        val dd = d.findPointByDistance(cd.length(), ad.directionTo(c))
        val base = TouchPointPair(d, dd)
        val height = ad.length()
        // The center steps |ad| / 2 from the base midpoint along ad's reversed direction; width
        // uses only the d-dd base length.
        val gravity = base.center().findPointByDistance(height / 2, ad.reversedDirection())
        val direction = base.direction()
        val args = GeometryArgs()
        args.cx = gravity.x
        args.cy = gravity.y
        args.width = base.length()
        args.height = height
        args.rotateX = gravity.x
        args.rotateY = gravity.y
        args.rotation = direction
        args.points = listOf(a, bb, dd, d)
        args.extras = listOf(a, bb, dd, d)
        args.applyMirrorTransform()
        return args
    }

    /**
     * Unlike the triangle extractors, no flip flags are set here; only the corners are refreshed.
     */
    private fun GeometryArgs.applyMirrorTransform() {
        updateCorners()
    }
}
