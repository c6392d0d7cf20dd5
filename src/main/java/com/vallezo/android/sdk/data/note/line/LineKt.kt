@file:JvmName("LineKt")

package com.vallezo.android.sdk.data.note.line

import kotlin.math.abs

/**
 * Determines if a line is horizontal (if the Y difference between the start and end lines is not greater than 1 or a custom tolerance
 * and the X difference is greater than 0)
 *
 * @param customTolerance the custom tolerance, 1 by default.
 * @return Returns whether the line is horizontal
 *
 */
fun Line.isHorizontalLine(customTolerance: Float = 1f): Boolean {
    val yDifference = abs(this.endY - this.startY)
    val xDifference = abs(this.endX - this.startX)
    // A zero-length line is never horizontal. With tolerance 1, (0,0)-(5,1) is horizontal, while
    // (0,0)-(0,1) is not.
    return yDifference <= customTolerance && xDifference > 0
}
