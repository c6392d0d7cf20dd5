package com.vallezo.android.sdk.extension

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF

/** Maps a copy of [rect]; null when it maps to an empty rect. The argument is not changed. */
fun Matrix.mapRect(rect: Rect): Rect? {
    val mapped = RectF(rect).also { mapRect(it) }
    return Rect().also { mapped.roundOut(it) }.takeUnless { it.isEmpty }
}
