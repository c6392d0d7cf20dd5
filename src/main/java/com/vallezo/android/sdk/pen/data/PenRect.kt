/*
 * Collects rects to limit to and rects to exclude, which can be transformed together by a matrix
 * or combined with another set.
 */
package com.vallezo.android.sdk.pen.data

import android.graphics.Matrix
import android.graphics.Rect
import com.vallezo.android.sdk.extension.mapRect

class PenRect {
    var limitRectList: MutableList<Rect> = mutableListOf()
    var excludeRectList: MutableList<Rect> = mutableListOf()

    fun applyMatrix(matrix: Matrix?) {
        // Rects for which mapRect returns null are dropped.
        if (matrix == null || matrix.isIdentity) return
        limitRectList = limitRectList.mapNotNull { matrix.mapRect(it) }.toMutableList()
        excludeRectList = excludeRectList.mapNotNull { matrix.mapRect(it) }.toMutableList()
    }

    fun merge(penRect: PenRect) {
        // Rects are appended, so duplicates are kept.
        limitRectList.addAll(penRect.limitRectList)
        excludeRectList.addAll(penRect.excludeRectList)
    }
}
