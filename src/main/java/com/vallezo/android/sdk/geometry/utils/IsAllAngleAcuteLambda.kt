/*
 * Predicate object that reports whether an AnglePoints forms an acute angle, by delegating to
 * isAngleAcute.
 */
package com.vallezo.android.sdk.geometry.utils

import com.vallezo.android.sdk.geometry.data.AnglePoints
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.isAngleAcute

internal object IsAllAngleAcuteLambda : (AnglePoints) -> Boolean {
    override fun invoke(anglePoints: AnglePoints): Boolean {
        return anglePoints.isAngleAcute()
    }
}
