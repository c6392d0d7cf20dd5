package com.vallezo.android.sdk.base.data

import android.graphics.RectF
import com.vallezo.android.sdk.data.Size

data class SizeF(
    var width: Float = 0F,
    var height: Float = 0F
) {

    /**
     * Scales this size to fit [maxPageSize], whose sides are swapped to match this size's orientation.
     * The size is returned unscaled when the page's longest side is larger than this size's, or the page is empty.
     */
    fun ratioPageSize(maxPageSize: Size): RectF {

        if (maxPageSize.width .coerceAtLeast(maxPageSize.height) > width .coerceAtLeast(height) || maxPageSize.isEmpty()) {
            return RectF(0f, 0f, width, height)
        }

        val maxWidth: Int
        val maxHeight: Int
        // A square size is not vertical, so the page's sides are swapped for it.
        if (isVertical()) {
            maxWidth = maxPageSize.width
            maxHeight = maxPageSize.height
        } else {
            maxWidth = maxPageSize.height
            maxHeight = maxPageSize.width
        }
        // The larger factor keeps both sides within the page; e.g. 2000x3000 on a 1000x1200 page
        // gives ratio 2.5, so 800x1200.
        val ratio = (width / maxWidth).coerceAtLeast(height / maxHeight)
        return RectF(0f, 0f, width / ratio, height / ratio)
    }

    fun isVertical(): Boolean = height > width
}
