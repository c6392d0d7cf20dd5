package com.vallezo.android.sdk.geometry.utils

import com.vallezo.android.sdk.geometry.data.AnglePoints

/**
 * Wraps GeometryUtils.isAngleRight as a function value, with the tolerance fixed at construction.
 */
internal class HasRightAngleLambda(private val mistakeRange: Number) : (AnglePoints) -> Boolean {
    override fun invoke(anglePoints: AnglePoints): Boolean {
        return GeometryUtils.isAngleRight(anglePoints, mistakeRange)
    }
}
