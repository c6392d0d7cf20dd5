/*
 * Comparable bounds and float range, sign and closeness tests. The JvmName forms keep the
 * two-argument functions from clashing with the extensions, which compile to the same JVM
 * signature.
 */
package com.vallezo.android.sdk.utils

import kotlin.math.abs

object MathUtilsKt {

    fun <T : Comparable<T>> T.atLeast(min: T): T = coerceAtLeast(min)

    @JvmName("atLeastOf")
    fun <T : Comparable<T>> atLeast(value: T, min: T): T = value.coerceAtLeast(min)

    fun <T : Comparable<T>> T.atMost(max: T): T = coerceAtMost(max)

    /**
     * Bounds are inclusive unless excluded; with [ignoreOrder], start may be larger than end.
     */
    fun Float.inRange(start: Float, end: Float, excludeStart: Boolean = false, excludeEnd: Boolean = false,
                      ignoreOrder: Boolean = false): Boolean {
        var low = start
        var high = end
        var excludeLow = excludeStart
        var excludeHigh = excludeEnd
        // Each exclusion follows its bound: 5f.inRange(10f, 0f, excludeStart = true, ignoreOrder =
        // true) tests [0, 10) and is true. Without ignoreOrder, low 10 exceeds high 0, so every
        // value is out.
        if (ignoreOrder && start > end) {
            low = end
            high = start
            excludeLow = excludeEnd
            excludeHigh = excludeStart
        }
        val aboveLow = if (excludeLow) this > low else this >= low
        val belowHigh = if (excludeHigh) this < high else this <= high
        return aboveLow && belowHigh
    }

    /**
     * Zero and -0f give 1, since -0f < 0f is false; NaN gives 1 too.
     */
    fun Float.signFactor(): Float = if (this < 0f) -1f else 1f

    @JvmName("signFactorOf")
    fun signFactor(value: Float): Float = value.signFactor()

    /**
     * A difference of exactly epsilon counts as equal; a NaN operand never does.
     */
    fun areApproximatelyEqual(a: Float, b: Float, epsilon: Float = 0.01f): Boolean = abs(a - b) <= epsilon
}
