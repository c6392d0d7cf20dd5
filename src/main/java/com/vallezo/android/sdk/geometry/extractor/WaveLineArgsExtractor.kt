/*
 * Derives wave-line arguments from a stroke outline by fitting a minimum bounding rectangle and
 * rotating the outline about its center so the rectangle lies level. The straightened points are
 * split by groupByDirection. The group widths give the cycle, and the rectangle gives width,
 * height and peak. The rectangle's two end midpoints become the points, ordered so the one nearer
 * the stroke's first point comes first. applyExtraArguments must run after points is set, because
 * it reads them for the anchor and rotation.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.algorithm.MinimumBoundingRectAlgorithm
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.distanceTo
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform
import com.vallezo.android.sdk.geometry.utils.WaveLineFeatureValidator.groupByDirection

object WaveLineArgsExtractor :IGeometryArgsExtractor{

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val boundingRect = MinimumBoundingRectAlgorithm.findMinimumBoundingRect(outline).swapWidthAndHeightIfNeeded()
        // Rotating by minus the rectangle angle lets grouping work along one axis, and each
        // group's first point is rotated back into page coordinates for extras.
        val ptsOnStraightLine = outline.rotationTransform(boundingRect.center, -boundingRect.rotationInRad)
        val groups = ptsOnStraightLine.groupByDirection(boundingRect)
        val rotationPoints = groups.map { it.first() }.rotationTransform(boundingRect.center, boundingRect.rotationInRad)
        // For example, group widths 30 and 50 average to 40, giving a cycle of 80; with no groups
        // the average is NaN.
        val cycle = groups.map { it.boundRect().width() }.average().toFloat() * 2
        val peak = boundingRect.height / 2
        // The ends lie half the width either side of the center along the rectangle angle.
        val points = listOf(
            boundingRect.center.findPointByDistance(-boundingRect.width / 2, boundingRect.rotationInRad),
            boundingRect.center.findPointByDistance(boundingRect.width / 2, boundingRect.rotationInRad)
        ).sortedBy { it.distanceTo(outline.first()) }

        val geometryArgs = GeometryArgs()

        geometryArgs.width = boundingRect.width
        geometryArgs.height = boundingRect.height
        geometryArgs.cycle = cycle
        geometryArgs.peak = peak
        geometryArgs.points = points
        geometryArgs.extras = rotationPoints

        applyExtraArguments(geometryArgs)

        return geometryArgs
    }

    private fun applyExtraArguments(geometryArgs: GeometryArgs) {
        val point1 = geometryArgs.points.first()
        val point2 = geometryArgs.points.last()
        // The direction is measured from point1 to point2, so the sorted order decides which way
        // the wave is rotated.
        val pair = TouchPointPair(point1, point2)
        //左上角锚点
        geometryArgs.left = point1.x
        geometryArgs.top = point1.y
        //旋转的锚点
        geometryArgs.rotateX = point1.x
        geometryArgs.rotateY = point1.y
        //旋转的角度
        geometryArgs.rotation  = pair.direction()
    }

}
