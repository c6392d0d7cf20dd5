/*
 * Predicate that reports whether an AnglePoints forms a right angle, passing the mistakeRange
 * given at construction to isAngleRight on every call.
 */
package com.vallezo.android.sdk.geometry.utils

import com.vallezo.android.sdk.geometry.data.AnglePoints
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.isAngleRight

internal class IsAllAngleRightLambda(private val mistakeRange: Number) : (AnglePoints) -> Boolean {
    override fun invoke(anglePoints: AnglePoints): Boolean {
        return anglePoints.isAngleRight(mistakeRange)
    }
}
