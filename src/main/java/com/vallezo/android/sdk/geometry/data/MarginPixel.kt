/*
 * Holds pixel margins in the four RectF fields, one amount per side. Converting back divides by
 * width or height, so a zero size gives infinite or NaN fractions.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.RectF

class MarginPixel: RectF() {
    fun toMarginPercent(width: Float, height:Float): MarginPercent {
        val marginPercent = MarginPercent()
        marginPercent.left = left / width
        marginPercent.top = top / height
        marginPercent.right = right / width
        marginPercent.bottom = bottom / height
        return marginPercent
    }

    fun toMarginPercent(rectF: RectF): MarginPercent {
        return toMarginPercent(rectF.width(), rectF.height())
    }

    /**
     * Scales each side amount, e.g. left 10 at scale 1.5 becomes 15.
     */
    override fun scale(scale: Float) {
        left *= scale
        top *= scale
        right *= scale
        bottom *= scale
    }

    fun hasMargin(): Boolean {
        return left != 0f || top != 0f || right != 0f || bottom != 0f
    }
}
