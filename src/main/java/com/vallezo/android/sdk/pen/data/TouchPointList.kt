/*
 * Holds a mutable copy of the given points, so later edits leave the caller's list untouched.
 */
package com.vallezo.android.sdk.pen.data

import com.vallezo.android.sdk.data.note.TouchPoint

class TouchPointList(points: List<TouchPoint> = emptyList()) {
    val points: MutableList<TouchPoint> = points.toMutableList()
}
