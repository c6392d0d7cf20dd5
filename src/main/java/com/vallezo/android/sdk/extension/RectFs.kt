package com.vallezo.android.sdk.extension

import android.graphics.Matrix
import android.graphics.RectF
import com.vallezo.android.sdk.geometry.extension.hasVerticalOverlapWith
import kotlin.math.round

fun RectF.isNaN(): Boolean = left.isNaN() || top.isNaN() || right.isNaN() || bottom.isNaN()

/** Moves each edge inwards by the matching value of [insets]. */
fun RectF.inset(insets: RectF) {
    left += insets.left
    top += insets.top
    right -= insets.right
    bottom -= insets.bottom
}

fun RectF.offsetToOrigin(): RectF {
    offsetTo(0f, 0f)
    return this
}

/** In place: the bounds of this rect rotated by [degrees] about its centre. */
fun RectF.rotate(degrees: Float): RectF {
    Matrix().apply { setRotate(degrees, centerX(), centerY()) }.mapRect(this)
    return this
}

/** A new rect at (0, 0) sized as the bounds of this rect rotated by [degrees]. */
fun RectF.rotatedSize(degrees: Float): RectF = RectF(this).rotate(degrees).offsetToOrigin()

fun RectF.toZeroOriginRoundRectF(): RectF = RectF(0f, 0f, round(width()), round(height()))

/** 0 when the vertical ranges overlap (within [gap]), 1 when this rect is below [other], else -1. */
fun RectF.verCheck(other: RectF, gap: Float = 0f): Int =
        if (hasVerticalOverlapWith(other, gap)) {
            0
        } else {
            if (top > other.bottom) 1 else -1
        }

fun RectF.area(): Float = width() * height()
