package com.vallezo.android.sdk.utils

import android.graphics.Matrix
import com.vallezo.android.sdk.data.note.TouchPoint

object TouchPoints {
    /** Applies the matrices in order to a copy; null entries are skipped. */
    fun TouchPoint.concatTransform(vararg matrices: Matrix?): TouchPoint {
        val result = copy()
        matrices.forEach { matrix -> matrix?.let { result.applyMatrix(it) } }
        return result
    }
}
