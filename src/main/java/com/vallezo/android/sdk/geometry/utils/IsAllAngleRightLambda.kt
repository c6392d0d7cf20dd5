package com.vallezo.android.sdk.geometry.utils

import com.vallezo.android.sdk.geometry.data.AnglePoints

/**
 * Wraps GeometryUtils.isAngleRight, with the tolerance fixed at construction.
 */
internal class IsAllAngleRightLambda(private val mistakeRange: Number) : (AnglePoints) -> Boolean {
    override fun invoke(anglePoints: AnglePoints): Boolean {
        return GeometryUtils.isAngleRight(anglePoints, mistakeRange)
    }
}
