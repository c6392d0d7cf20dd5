/*
 * Models a guideline as a segment between two touch points, tagged with the id of the shape it
 * belongs to and its own id, plus flags for horizontal and vertical alignment. The extension
 * functions build new guidelines by transforming them with a Matrix, lengthening them around their
 * center, or merging two into one over chosen endpoints. isParallel, isNear and isAlign compare
 * two guidelines using angle and distance thresholds from GeometryConfigurations. Equality looks
 * only at id, so transformed and stretched copies equal their source.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.Matrix
import android.graphics.RectF

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.extension.min
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.boundRect
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.farthestPointPair
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.findPointByDistance
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.isParallelTo
import com.vallezo.android.sdk.utils.MathUtilsKt
import java.util.UUID

/**
 * static definition of guideline
 * */
class Guideline(val shapeId: String, start: TouchPoint, end: TouchPoint, var id: String = UUID.randomUUID().toString())
    : TouchPointPair(start, end) {
    /**
     * Copied by transform and stretch; merge does not copy them, so a merged guideline has both
     * set to true.
     */
    var supportHorizontalAlignment: Boolean = true
    var supportVerticalAlignment: Boolean = true

    /**
     * Only id is compared, so shapeId, endpoints and flags are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Guideline) {
            return false
        }
        return id == other.id
    }
}

/**
 * Builds a new Guideline from both transformed endpoints and keeps shapeId, id and both alignment
 * flags.
 */
fun Guideline.transform(matrix: Matrix): Guideline {
    val guideline = Guideline(shapeId, p1.transform(matrix), p2.transform(matrix), id)
    guideline.supportHorizontalAlignment = supportHorizontalAlignment
    guideline.supportVerticalAlignment = supportVerticalAlignment
    return guideline
}

fun Guideline.boundRect(): RectF {
    return listOf(p1, p2).boundRect()
}

fun List<Guideline>.transform(matrix: Matrix): List<Guideline> {
    return this.map { it.transform(matrix) }
}

/**
 * Uses the pair farthestPointPair returns from all four endpoints; shape ids and ids are joined as
 * "a/b".
 */
fun Guideline.merge(other: Guideline): Guideline {
    val pair = listOf(p1, p2, other.p1, other.p2).farthestPointPair()
    return Guideline(shapeId + "/" + other.shapeId, pair.p1, pair.p2, this.id + "/" + other.id)
}

/**
 * Each endpoint moves away from center by px along its own direction, so if center is the midpoint
 * a 10px guideline stretched by 2 becomes 14px long; a negative px shortens it.
 */
fun Guideline.stretch(px: Number): Guideline {
    val center = center()
    val pair1 = TouchPointPair(center, p1)
    val pair2 = TouchPointPair(center, p2)
    val newP1 = center.findPointByDistance(pair1.length() + px.toFloat(), pair1.direction())
    val newP2 = center.findPointByDistance(pair2.length() + px.toFloat(), pair2.direction())

    val guideline = Guideline(shapeId, newP1, newP2, id)
    guideline.supportHorizontalAlignment = supportHorizontalAlignment
    guideline.supportVerticalAlignment = supportVerticalAlignment
    return guideline
}

fun List<Guideline>.stretch(px: Number): List<Guideline> {
    return this.map { it.stretch(px) }
}

/**
 * The threshold is set in degrees and converted to radians before the parallel check.
 */
fun Guideline.isParallel(other: Guideline) =
    isParallelTo(other, GeometryUtils.degreeToRad(GeometryConfigurations.guidelineParallelDegThreshold), true)

/**
 * Both directions are tried because isNearInternal measures the other guideline against the
 * receiver only.
 */
fun Guideline.isNear(other: Guideline, threshold: Number = GeometryConfigurations.guidelineNearThreshold): Boolean {
    return this.isNearInternal(other, threshold) || other.isNearInternal(this, threshold)
}

/**
 * Passes only if the two are parallel and other's center is within threshold of the receiver, and
 * then either an endpoint of other lands within the receiver's span or the two sets of points come
 * close enough.
 */
private fun Guideline.isNearInternal(other: Guideline, threshold: Number = GeometryConfigurations.guidelineNearThreshold): Boolean {
    if (!isParallelTo(other, GeometryUtils.degreeToRad(GeometryConfigurations.guidelineParallelDistanceThreshold), true)) {
        return false
    }

    if (this.distance(other.center()) > threshold.toFloat()) {
        return false
    }

    val otherP1Projected = this.findCrossPoint(other.p1)
    val otherP2Projected = this.findCrossPoint(other.p2)

    with(MathUtilsKt) {
        // A point counts as inside when both its x and y lie within the ranges spanned by p1 and
        // p2.
        if (otherP1Projected.x.inRange(p1.x, p2.x, false, false, true)
            && otherP1Projected.y.inRange(p1.y, p2.y, false, false, true)) {
            return true
        }

        if (otherP2Projected.x.inRange(p1.x, p2.x, false, false, true)
            && otherP2Projected.y.inRange(p1.y, p2.y, false, false, true)) {
            return true
        }
    }

    // Smallest of the four distances between the receiver's endpoints and the two points found for
    // other; the list always has four entries.
    val min = listOf(
        TouchPointPair(p1, otherP1Projected).length(),
        TouchPointPair(p1, otherP2Projected).length(),
        TouchPointPair(p2, otherP1Projected).length(),
        TouchPointPair(p2, otherP2Projected).length(),
    ).min() ?: return false

    return min < GeometryConfigurations.guidelineNearThreshold
}

/**
 * Parallel guidelines align when other's center lies within guidelineAlignThreshold of the segment
 * p1 to p2.
 */
fun Guideline.isAlign(other: Guideline): Boolean {
    if (!this.isParallel(other)) {
        return false
    }
    val guideline = TouchPointPair(p1, p2)
    return guideline.distance(other.center()) < GeometryConfigurations.guidelineAlignThreshold
}

/**
 * Unit-length reference guidelines from the origin along the y axis and the x axis; each gets a
 * random id once, when it is created.
 */
val verticalGuideline = Guideline("Vertical",
    TouchPoint(0f, 0f),
    TouchPoint(0f, 1f)
)
val horizontalGuideline = Guideline("Horizontal",
    TouchPoint(0f, 0f),
    TouchPoint(1f, 0f)
)
