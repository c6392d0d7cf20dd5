/*
 * Predicate that decides whether the corner at an AnglePoints counts as a turn: its absoluteAngle
 * must be below threshold. With allowMistake set, points is first split at the corner's center,
 * and both the part before and the part after must have a totalLineLength of at least
 * mistakeRange, or the answer is false.
 */
package com.vallezo.android.sdk.geometry.utils

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.extension.safelySubList
import com.vallezo.android.sdk.geometry.data.AnglePoints
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.totalLineLength

internal class HasTurningPointLambda(private val allowMistake: Boolean,
                                    private val points: List<TouchPoint>,
                                    private val mistakeRange: Number,
                                    private val threshold: Number) : (AnglePoints) -> Boolean {
    override fun invoke(anglePoints: AnglePoints): Boolean {
        if (!allowMistake) {
            return anglePoints.absoluteAngle() < threshold.toFloat()
        }

        val centerIndex = points.indexOf(anglePoints.center)
        // Both slices include the center point: front ends at centerIndex, and back starts there.
        val front = points.safelySubList(0, centerIndex + 1)
        if (front.totalLineLength() < mistakeRange.toFloat()) {
            return false
        }
        val back = points.safelySubList(centerIndex, points.size)
        return if (back.totalLineLength() < mistakeRange.toFloat()) {
            false
        } else anglePoints.absoluteAngle() < threshold.toFloat()
    }
}
