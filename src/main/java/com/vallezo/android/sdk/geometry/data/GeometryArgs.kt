/*
 * Holds the mutable numbers and point lists that describe one shape's geometry, and callers read
 * and write every field directly. updateCorners derives the four edges from the centre and size,
 * so it must run after cx, cy, width and height are set. applyMatrix moves the edge, rotation,
 * anchor and centre coordinates, the size and the listed points through one Matrix. It does not
 * recompute the edges from the centre, so the edges and the centre are mapped independently.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.Matrix
import android.graphics.PointF
import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.extension.mapPoint
import java.util.Collections
import java.util.IdentityHashMap
import kotlin.math.abs

class GeometryArgs {

    var x = 0F
    var y = 0F

    var cx = 0F
    var cy = 0F

    var width = 0F
    var height = 0F

    var rotateX = 0F
    var rotateY = 0F
    var rotation = 0F

    var left = 0F
    var top = 0F
    var right = 0F
    var bottom = 0F

    var r = 0F
    var rx = 0F
    var ry = 0F

    var startAngle = 0F
    var endAngle = 0F
    var sweepAngle = 0F

    var cycle = 0F

    /**
     * sx and sy start at 1, while scaleX and scaleY start at 0.
     */
    var sx = 1F
    var sy = 1F

    var translateX = 0F
    var translateY = 0F
    var scaleX = 0F
    var scaleY = 0F

    var peak = 0F

    var points = listOf<TouchPoint>()

    var extras = listOf<TouchPoint>()

    var strokeWidth = 0F

    /**
     * For example, cx 100 and width 40 give left 80 and right 120; x and y are not read.
     */
    fun updateCorners() {
        this.left = this.cx - this.width / 2
        this.right = this.cx + this.width / 2

        this.top = this.cy - this.height / 2
        this.bottom = this.cy + this.height / 2
    }

    fun applyMatrix(matrix: Matrix) {
        var point: PointF = mapPoint(matrix, left, top)
        left = point.x
        top = point.y

        point = mapPoint(matrix, right, bottom)
        right = point.x
        bottom = point.y

        point = mapPoint(matrix, rotateX, rotateY)
        rotateX = point.x
        rotateY = point.y

        point = mapPoint(matrix, x, y)
        x = point.x
        y = point.y

        point = mapPoint(matrix, cx, cy)
        cx = point.x
        cy = point.y

        // The size is a vector: it is mapped without the translation and kept positive.
        val size = floatArrayOf(width, height)
        // For example, a scale of -2 along x turns width 40 into -80, which is stored as 80, and a
        // translation leaves it at 40.
        matrix.mapVectors(size)
        width = abs(size[0])
        height = abs(size[1])

        // Each point object moves once, even when it is in both lists. Equal points are separate
        // objects and each of them moves.
        val mapped = Collections.newSetFromMap(IdentityHashMap<TouchPoint, Boolean>())
        (points + extras).forEach {
            if (mapped.add(it)) it.applyMatrix(matrix)
        }
    }

    /**
     * Counts only points, so extras never affect this result or hasThreePoints.
     */
    fun hasTwoPoints(): Boolean {
        return points.size == 2;
    }

    fun hasThreePoints(): Boolean {
        return points.size == 3;
    }

    companion object {
        /**
         * This instance is created once with every default, so sx and sy are 1 and both lists are
         * empty.
         */
        val Empty = GeometryArgs()
    }
}
