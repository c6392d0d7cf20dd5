/*
 * Returns the mean of the floats as a Double; no values give NaN.
 */
package com.vallezo.android.sdk.utils

fun average(vararg values: Float): Double = values.average()
