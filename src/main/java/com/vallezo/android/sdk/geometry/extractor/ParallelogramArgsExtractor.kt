/*
 * Builds a parallelogram from the first three outline points, taken as consecutive corners; at
 * least three points are required. The fourth corner is found by copying side p2→p1 from the third
 * corner. When the two drawn sides are close in length, the third corner is moved along its side
 * so both sides match, giving a rhombus. The corners are un-rotated about their gravity center to
 * size a bounding box, and their order is set by winding so the points run in a consistent
 * rotational sense.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.GeometryConfigurations
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.gravityCenter
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform
import com.vallezo.android.sdk.utils.Debug
import kotlin.math.max
import kotlin.math.min

object ParallelogramArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val p1 = outline[0]
        val p2 = outline[1]
        val pC = outline[2]
        val side1 = TouchPointPair(p2, p1)
        // Correction must happen before side2 and p4 are built, so both use the adjusted point.
        val correctedPC = correctPointForRhombusIf(side1, p2, pC)
        val side2 = TouchPointPair(p2, correctedPC)
        // p4 equals correctedPC plus (p1 − p2): moving side1's length in side1's direction from
        // the third corner makes opposite sides parallel and equal.
        val p4 = correctedPC.findPointByDistance(side1.length(), side1.direction())
        val pList = listOf(p1, p2, correctedPC, p4)
        val center = pList.gravityCenter()
        val direction = side2.direction()
        // Rotating by minus side2's direction lays that side along the axis, so the bounding box
        // gives the parallelogram's unrotated extent.
        val points = pList.rotationTransform(center, -direction)
        val boundRect = points.boundRect()
        val args = GeometryArgs()
        args.cx = center.x
        args.cy = center.y
        args.width = boundRect.width()
        args.height = boundRect.height()
        args.rotateX = center.x
        args.rotateY = center.y
        args.rotation = direction
        // When the first two sides turn the other way, the middle corners are swapped, so the
        // vertex order has the same winding whichever way the stroke was drawn.
        val clockwiseDirection = GeometryUtils.isClockwise(TouchPointPair(p1, p2), TouchPointPair(p2, correctedPC))
        if (clockwiseDirection) {
            args.points = listOf(p1, p2, correctedPC, p4)
            args.extras = listOf(p1, p2, correctedPC, p4, center)
        } else {
            args.points = listOf(p1, p4, correctedPC, p2)
            args.extras = listOf(p1, p4, correctedPC, p2, center)
        }
        args.updateCorners()
        return args
    }

    /**
     * Returns pC unchanged unless the longer-to-shorter side ratio is below the rhombus threshold.
     * In that case it scales the p2→pC vector by length1/length2, so side2 takes side1's length
     * and keeps its direction. Example: p2 (0,0), pC (10,0), length1 11 gives rate 1.1; if that is
     * under the threshold, the corrected point is (11,0).
     */
    private fun correctPointForRhombusIf(side1: TouchPointPair, p2: TouchPoint, pC: TouchPoint): TouchPoint {
        val side2 = TouchPointPair(p2, pC)
        var correctedPC = pC
        val length1 = side1.length()
        val length2 = side2.length()
        val rate = max(length1, length2) / min(length1, length2)
        if (rate < GeometryConfigurations.rhombusEdgeLenRatioMistakeThreshold) {
            Debug.i(javaClass, "correct to rhombus, rate: $rate")
            val dx = pC.x - p2.x
            val dy = pC.y - p2.y
            val cxRate = length1 / length2
            correctedPC = TouchPoint(p2.x + dx * cxRate, p2.y + dy * cxRate)
        }
        return correctedPC
    }
}
