/*
 * Holds a float constant and tests whether a Matrix is null or equal to a default Matrix.
 */
package com.vallezo.android.sdk.geometry.utils

import android.graphics.Matrix

object TinyMathUtils {
    fun isEmptyMatrix(matrix: Matrix?): Boolean {
        return matrix == null || matrix == EMPTY
    }

    const val FLOAT_ONE = 1.0f
    private val EMPTY: Matrix = Matrix()
}
