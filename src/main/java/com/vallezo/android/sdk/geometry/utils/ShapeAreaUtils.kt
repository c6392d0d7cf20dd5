/*
 * Computes a shape's area from its GeometryArgs, choosing the formula by exact shape name, and
 * returns -1 for any other name. The triangle, pentagon and pentagram read from args.points, which
 * must hold at least 3, 5 and 10 entries. Shorter lists throw an index error.
 */
package com.vallezo.android.sdk.geometry.utils

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.TouchPointPair
import com.vallezo.android.sdk.geometry.extension.area
import kotlin.math.PI

object ShapeAreaUtils {
    fun getShapeArea(shape: String, args: GeometryArgs): Float {
        when (shape) {
            "Triangle" -> return getTriangleArea(args)
            "Ellipse" -> return getEllipseArea(args)
            "Rectangle" -> return getRectangleArea(args)
            "Pentagon" -> return getPentagonArea(args)
            "Pentagram" -> return getPentagramArea(args)
        }
        return -1f
    }

    /**
     * s = 1/2*a*h
     */
    fun getTriangleArea(args: GeometryArgs): Float {
        val a = args.points[0]
        val b = args.points[1]
        val c = args.points[2]
        val line = TouchPointPair(a, b)
        // The base length times line.distance(c), halved. abs keeps the result non-negative.
        return Math.abs(line.length() * line.distance(c) / 2)
    }

    /**
     * ellipse area = pi * rx * ry
     */
    fun getEllipseArea(args: GeometryArgs): Float {
        // Example: rx 2 and ry 3 give 6π, about 18.85.
        return PI.toFloat() * args.rx * args.ry
    }

    fun getRectangleArea(args: GeometryArgs): Float {
        return args.width * args.height
    }

    /**
     * Passes the first five points, in order, to the area extension.
     */
    fun getPentagonArea(args: GeometryArgs): Float {
        return listOf<TouchPoint>(
            args.points[0],
            args.points[1],
            args.points[2],
            args.points[3],
            args.points[4]
        ).area().toFloat()
    }

    fun getPentagramArea(args: GeometryArgs): Float {
        // The ten points alternate inner and outer, with the tips at odd indices. Taking the tips
        // in 1,5,9,3,7 order traces the star rather than the pentagon.
        return listOf<TouchPoint>(
            args.points[1],
            args.points[5],
            args.points[9],
            args.points[3],
            args.points[7]
        ).area().toFloat()
    }
}
