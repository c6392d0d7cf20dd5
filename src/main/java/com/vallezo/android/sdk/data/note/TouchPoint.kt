/*
 * A mutable pen sample with helpers to copy it, map it through a Matrix and compare positions.
 */
package com.vallezo.android.sdk.data.note

import android.graphics.Matrix
import android.graphics.RectF
import kotlin.math.abs

/**
 * One sampled pen point. As a data class, equality and hashing compare every field.
 */
data class TouchPoint(
    var x: Float = 0f,
    var y: Float = 0f,
    var pressure: Float = 0f,
    var size: Float = 0f,
    var tiltX: Int = 0,
    var tiltY: Int = 0,
    var timestamp: Long = 0,
) : Cloneable {

    /**
     * Every field is a primitive, so the clone is fully independent of this point.
     */
    public override fun clone(): TouchPoint = copy()

    /**
     * Overwrites every field in place, keeping this object's identity.
     */
    fun set(other: TouchPoint) {
        x = other.x
        y = other.y
        pressure = other.pressure
        size = other.size
        tiltX = other.tiltX
        tiltY = other.tiltY
        timestamp = other.timestamp
    }

    /** A new point mapped by [matrix]; a null matrix gives an unchanged copy. */
    fun transform(matrix: Matrix?): TouchPoint = copy().also { if (matrix != null) it.applyMatrix(matrix) }

    /**
     * Mutates this point, unlike transform, which works on a copy.
     */
    fun applyMatrix(matrix: Matrix) {
        val pts = floatArrayOf(x, y)
        matrix.mapPoints(pts)
        x = pts[0]
        y = pts[1]
    }

    /**
     * Compares x and y only. With the default epsilon, points 0.0005 apart count as equal.
     */
    fun equalXYApproximately(other: TouchPoint, epsilon: Float = EPSILON): Boolean =
        abs(x - other.x) <= epsilon && abs(y - other.y) <= epsilon

    companion object {
        private const val EPSILON = 0.001f

        /**
         * Returns a fresh point on each read, so changing one never affects another.
         */
        val empty: TouchPoint get() = TouchPoint()

        /**
         * Returns the bounds of the samples; an empty list gives an all-zero RectF.
         */
        fun getPointRectF(points: List<TouchPoint>): RectF {
            if (points.isEmpty()) return RectF()
            return RectF(points.minOf { it.x }, points.minOf { it.y }, points.maxOf { it.x }, points.maxOf { it.y })
        }
    }
}
