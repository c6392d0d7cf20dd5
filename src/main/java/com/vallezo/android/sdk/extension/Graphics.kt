/*
 * Small helpers for RectF, Rect, Size and Matrix values.
 */
package com.vallezo.android.sdk.extension

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * True for null as well as for an empty rect.
 */
fun RectF?.isNullOrEmpty(): Boolean = this == null || isEmpty

fun RectF.shorterSize(): Float = min(width(), height())

fun RectF.roundWidth(): Int = width().roundToInt()

fun RectF.roundHeight(): Int = height().roundToInt()

/** Rounded outward, so the rect covers every pixel the RectF touches. */
fun RectF?.toRect(): Rect? = this?.toRectNonNull()

/**
 * Rounds outward: (0.2, 0.5, 3.1, 4.0) gives (0, 0, 4, 4).
 */
fun RectF.toRectNonNull(): Rect = Rect().also { roundOut(it) }

fun android.util.Size.toRectF(): RectF = RectF(0f, 0f, width.toFloat(), height.toFloat())

/**
 * Maps one point into a new PointF; the matrix is not changed.
 */
fun mapPoint(matrix: Matrix, x: Float, y: Float): PointF {
    val point = floatArrayOf(x, y)
    matrix.mapPoints(point)
    return PointF(point[0], point[1])
}
