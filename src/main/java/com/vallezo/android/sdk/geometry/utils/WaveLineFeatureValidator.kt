package com.vallezo.android.sdk.geometry.utils

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.RotatedRect
import kotlin.math.abs
import kotlin.math.sign

object WaveLineFeatureValidator {

    /**
     * Splits a wave laid along x into its half waves, in stroke order. Each group is a run in which
     * y moves one way; it ends at its most extreme point once y has come back from it by more than
     * a quarter of rect.height, and the next group starts at that same point.
     */
    fun List<TouchPoint>.groupByDirection(rect: RotatedRect): List<List<TouchPoint>> {
        if (isEmpty()) return emptyList()
        val tolerance = rect.height / 4
        val groups = mutableListOf<List<TouchPoint>>()
        var groupStart = 0
        var extremeIndex = 0
        // 0 until y has moved more than the tolerance from the group's first point, then +1 while y
        // grows and -1 while it falls.
        var direction = 0f
        for (i in 1 until size) {
            val y = this[i].y
            if (direction == 0f) {
                val dy = y - this[groupStart].y
                if (abs(dy) > tolerance) {
                    direction = sign(dy)
                    extremeIndex = i
                }
            } else if ((y - this[extremeIndex].y) * direction > 0) {
                extremeIndex = i
            } else if ((this[extremeIndex].y - y) * direction > tolerance) {
                groups.add(subList(groupStart, extremeIndex + 1))
                groupStart = extremeIndex
                extremeIndex = i
                direction = -direction
            }
        }
        groups.add(subList(groupStart, size))
        return groups
    }
}
