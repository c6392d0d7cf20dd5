package com.vallezo.android.sdk.extension

/** Runs [block] when this is true; returns this either way. */
inline fun Boolean.takeIfTrue(block: () -> Unit): Boolean {
    if (this) block()
    return this
}

/** True when the two ranges share at least one value, ends included. */
fun ClosedFloatingPointRange<Float>.intersected(other: ClosedFloatingPointRange<Float>): Boolean =
    start <= other.endInclusive && other.start <= endInclusive

fun Float.floor(): Float = kotlin.math.floor(this)
