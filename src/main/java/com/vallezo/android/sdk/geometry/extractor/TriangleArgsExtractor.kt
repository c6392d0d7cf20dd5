/*
 * Builds triangle arguments from a stroke outline, using the outline's farthest point pair as two
 * vertices and a third point found from that pair.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.farthestPointPair
import com.vallezo.android.sdk.geometry.utils.RightAngleUtils.correctRightAngleIf

object TriangleArgsExtractor : IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val pair = outline.farthestPointPair()
        val farthestPoint = pair.farthestPoint(outline)
        val geometryArgs = GeometryArgs()

        // The third point sits between the pair's ends, and correctRightAngleIf may adjust the
        // list before it is stored.
        geometryArgs.points = correctRightAngleIf(mutableListOf(pair.p1, farthestPoint, pair.p2))

        return geometryArgs
    }
}
