package com.vallezo.android.sdk.geometry.utils

import com.vallezo.android.sdk.geometry.data.AnglePoints

internal object IsAllAngleObtuseLambda : (AnglePoints) -> Boolean {
    override fun invoke(anglePoints: AnglePoints): Boolean {
        // Wraps GeometryUtils.isAngleObtuse so it can be passed as a per-angle predicate.
        return GeometryUtils.isAngleObtuse(anglePoints)
    }
}
