/*
 * Holds a mutable point with float coordinates, short pressure and size, and an integer time.
 */
package com.vallezo.android.sdk.base.data

data class TinyPoint(var x: Float = 0f, var y: Float = 0f, var pressure: Short = 0, var size: Short = 0, var time: Int = 0) {

    override fun toString(): String {
        return "TinyPoint(x=$x, y=$y, pressure=$pressure, size=$size, time=$time)"
    }
}
