/*
 * Represents a corner as three touch points: a center vertex with previous and next neighbours.
 * Each side runs from center to a neighbour as a TouchPointPair, whose direction and length feed
 * the angle, bisector and side-length comparisons. The angle itself comes from
 * GeometryUtils.intersectionAngle. The fields are mutable vars, so copy and transform return new
 * instances.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.Matrix

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.utils.GeometryUtils
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.intersectionAngle
import com.vallezo.android.sdk.utils.average

data class AnglePoints(var center: TouchPoint, var previous: TouchPoint, var next: TouchPoint) {
    /**
     * Gives previous, center, next as "x,y" pairs joined by slashes, for example
     * "0.0,1.0/0.0,0.0/1.0,0.0".
     */
    override fun toString(): String {
        return "${previous.x},${previous.y}/${center.x},${center.y}/${next.x},${next.y}"
    }

    /**
     * Unlike the generated data-class copy, which shares the same TouchPoint objects, this calls
     * copy() on each of the three points.
     */
    fun copy(): AnglePoints {
        return AnglePoints(center.copy(), previous.copy(), next.copy())
    }


    fun angle(): Float {
        return center.intersectionAngle(previous, next)
    }

    fun absoluteAngle(): Float {
        return Math.abs(angle())
    }

    fun previousLine(): TouchPointPair {
        return TouchPointPair(center, previous)
    }

    fun nextLine(): TouchPointPair {
        return TouchPointPair(center, next)
    }

    fun centerLine(): TouchPointPair {
        // rotate the previous side by half the angle between both sides
        return previousLine().rotate(center, (nextDirection() - previousDirection()) / 2)
    }

    fun previousDirection(): Float {
        return previousLine().direction()
    }

    fun nextDirection(): Float {
        return nextLine().direction()
    }

    fun centerDirection(): Float {
        return average(previousDirection(), nextDirection()).toFloat()
    }

    /**
     * The two sides are center→previous and center→next; with lengths 3 and 5 this gives 3 and
     * longSideLength gives 5.
     */
    fun shortSideLength(): Float {
        return Math.min(TouchPointPair(center, previous).length(), TouchPointPair(this.center, this.next).length())
    }

    fun longSideLength(): Float {
        return Math.max(TouchPointPair(center, previous).length(), TouchPointPair(this.center, this.next).length())
    }

    fun sideLengthDifferRate(): Float {
        return GeometryUtils.differRateToShorter(shortSideLength(), longSideLength())
    }

    fun transform(matrix: Matrix): AnglePoints {
        return AnglePoints(center.transform(matrix), previous.transform(matrix), next.transform(matrix))
    }
}
