package com.vallezo.android.sdk.extension

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

/** Non-null, not recycled and not empty. */
@OptIn(ExperimentalContracts::class)
fun Bitmap?.isValid(): Boolean {
    contract { returns(true) implies (this@isValid != null) }
    return this != null && !isRecycled && width > 0 && height > 0
}

/** (0, 0, width, height); empty for null. */
fun Bitmap?.boundingRectF(): RectF {
    if (this == null) {
        return RectF()
    }
    return RectF(0f, 0f, width.toFloat(), height.toFloat())
}

/** Makes every pixel transparent when the bitmap is valid and mutable. */
fun Bitmap?.clearBitmap() {
    if (isValid() && isMutable) {
        eraseColor(Color.TRANSPARENT)
    }
}

/** The allocated bytes; 0 for null or recycled. */
fun Bitmap?.safelyByteCount(): Int {
    if (this == null || isRecycled) {
        return 0
    }
    return allocationByteCount
}

fun Canvas.drawBitmapFloorLeftTop(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) {
    drawBitmap(bitmap, kotlin.math.floor(left), kotlin.math.floor(top), paint)
}
