/*
 * Predicate object that reports whether an AnglePoints forms an obtuse angle, by delegating to
 * isAngleObtuse.
 */
package com.vallezo.android.sdk.geometry.utils

import com.vallezo.android.sdk.geometry.data.AnglePoints
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.isAngleObtuse

internal object IsAllAngleObtuseLambda : (AnglePoints) -> Boolean {
    override fun invoke(anglePoints: AnglePoints): Boolean {
        return anglePoints.isAngleObtuse()
    }
}
