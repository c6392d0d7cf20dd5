/*
 * Keeps margins as fractions of a rectangle's size, with left and right scaled by its width and
 * top and bottom by its height. It converts them to pixel margins and grows a rectangle outward by
 * them.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.RectF

import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.isEmptyInDocument
import com.vallezo.android.sdk.utils.Debug

class MarginPercent {
    var left = 0f
    var top = 0f
    var right = 0f
    var bottom = 0f

    fun toMarginPixel(width: Float, height:Float): MarginPixel {
        val marginPixel = MarginPixel()
        marginPixel.left = left * width
        marginPixel.top = top * height
        marginPixel.right = right * width
        marginPixel.bottom = bottom * height
        return marginPixel
    }

    fun toMarginPixel(rectF: RectF): MarginPixel {
        return toMarginPixel(rectF.width(), rectF.height())
    }

    /**
     * Example: a rect 0,0,100,50 with left 0.1 and top 0.2 becomes left -10 and top -10. Negative
     * fractions shrink the rect; if the result is empty, the original bounds are used instead.
     */
    fun toRectFWithMargin(originRectF: RectF): RectF {
        val marginPixelRect = toMarginPixel(originRectF)
        val rectF = originRectF.copy()

        rectF.left -= marginPixelRect.left
        rectF.top -= marginPixelRect.top
        rectF.right += marginPixelRect.right
        rectF.bottom += marginPixelRect.bottom

        if (rectF.isEmptyInDocument()) {
            rectF.set(originRectF)
            Debug.d("toRectFWithMargin expected not empty, reset")
        }

        return rectF
    }

    /**
     * Compares exactly against zero, so very small fractions still count as a margin.
     */
    fun hasMargin(): Boolean {
        return left != 0f || top != 0f || right != 0f || bottom != 0f
    }
}
