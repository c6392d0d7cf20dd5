/*
 * Integer dimensions; empty when either side is zero or negative.
 */
package com.vallezo.android.sdk.data

data class Size(val width: Int, val height: Int) {
    fun isEmpty(): Boolean = width <= 0 || height <= 0
}
