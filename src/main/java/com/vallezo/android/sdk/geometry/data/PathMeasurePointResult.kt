/*
 * Mutable result record for a point on a path: its direction, the length so far, the total length
 * and the segment index, all empty or zero by default.
 */
package com.vallezo.android.sdk.geometry.data

import com.vallezo.android.sdk.data.note.TouchPoint

class PathMeasurePointResult {
    var point = TouchPoint.empty
    var direction = 0f
    var currentLength = 0f
    var totalLength = 0f
    var segmentIndex = 0
}
