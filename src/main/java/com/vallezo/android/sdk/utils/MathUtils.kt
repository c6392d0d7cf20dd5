/*
 * Float clamp, Int lower bound and Euclidean distance, which widens to Double before squaring:
 * points 3 and 4 apart give 5.0.
 */
package com.vallezo.android.sdk.utils

import kotlin.math.sqrt

object MathUtils {

    /**
     * coerceIn throws IllegalArgumentException when min exceeds max.
     */
    fun clamp(value: Float, min: Float, max: Float): Float = value.coerceIn(min, max)

    fun atLeast(value: Int, min: Int): Int = value.coerceAtLeast(min)

    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Double {
        val dx = (x2 - x1).toDouble()
        val dy = (y2 - y1).toDouble()
        return sqrt(dx * dx + dy * dy)
    }
}
