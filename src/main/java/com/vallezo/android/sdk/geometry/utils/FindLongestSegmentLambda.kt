package com.vallezo.android.sdk.geometry.utils

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.length

internal object FindLongestSegmentLambda : (List<TouchPoint>) -> Float {

    override fun invoke(it: List<TouchPoint>): Float {
        // Length along the points, the sum of the distances between neighbours; fewer than two
        // points give 0.
        return it.length()
    }
}
