package com.vallezo.android.sdk.geometry.utils

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.TouchPointPair

internal object FindLongestSegmentLambda : (List<TouchPoint>) -> Float {

    override fun invoke(it: List<TouchPoint>): Float {
        // Straight distance between the first and last points, ignoring the path between them; an
        // empty list throws.
        return TouchPointPair(it.first(), it.last()).length()
    }
}
