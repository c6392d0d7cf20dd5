package com.vallezo.android.sdk.extension

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF

/** Maps a copy of [rect]; null when it maps to an empty rect. The argument is not changed. */
fun Matrix.mapRect(rect: Rect): Rect? {
    val mapped = RectF(rect).also { mapRect(it) }
    return Rect().also { mapped.roundOut(it) }.takeUnless { it.isEmpty }
}

/** The 9 values of this matrix, in a new array. */
fun Matrix.getMatrixValue(): FloatArray = FloatArray(9).also { getValues(it) }

fun FloatArray.getMatrixScaleX(): Float = this[Matrix.MSCALE_X]

fun FloatArray.getMatrixScaleY(): Float = this[Matrix.MSCALE_Y]

fun FloatArray.getMatrixTransX(): Float = this[Matrix.MTRANS_X]

fun FloatArray.getMatrixTransY(): Float = this[Matrix.MTRANS_Y]

fun Matrix.getScaleX(): Float = getMatrixValue().getMatrixScaleX()

/** Maps [point] through this matrix, in place. */
fun Matrix.mapSelfPoint(point: PointF) {
    val values = floatArrayOf(point.x, point.y)
    mapPoints(values)
    point.set(values[0], values[1])
}

fun Matrix.copy(): Matrix = Matrix(this)

/** A new inverse of this matrix; the identity when this one cannot be inverted. */
fun Matrix.invertMatrix(): Matrix {
    val inverse = Matrix()
    if (!invert(inverse)) {
        inverse.reset()
    }
    return inverse
}
