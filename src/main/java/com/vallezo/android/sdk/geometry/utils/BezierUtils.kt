/*
 * Quadratic Bézier helpers that move between the start, control and end points, the point at a
 * parameter t, and back to t. getHalfPoint and getControlPoint invert each other at t = 0.5.
 * getPositionByPoint solves for t and confirms each candidate with testPositionPoint.
 */
package com.vallezo.android.sdk.geometry.utils

import com.vallezo.android.sdk.data.note.TouchPoint
import kotlin.math.pow
import kotlin.math.sqrt

object BezierUtils {
    /**
     * At t = 0.5 the weights are 0.25, 0.5 and 0.25, so getControlPoint divides by 0.5.
     */
    private const val POSITION_T = 0.5

    fun getHalfPoint(start: TouchPoint, control: TouchPoint, end: TouchPoint): TouchPoint {
        val result = TouchPoint()
        val position = POSITION_T
        // For example, start 0, control 4 and end 8 give x = 0 + 2 + 2 = 4.
        result.x = ((1 - position).pow(2) * start.x + 2 * position * (1 - position) * control.x + position.pow(2) * end.x).toFloat()
        result.y = ((1 - position).pow(2) * start.y + 2 * position * (1 - position) * control.y + position.pow(2) * end.y).toFloat()
        return result
    }

    fun getControlPoint(start: TouchPoint, half: TouchPoint, end: TouchPoint): TouchPoint {
        val result = TouchPoint()
        val position = POSITION_T
        // Half 4, start 0 and end 8 give (4 − 0 − 2) / 0.5 = 4, which is the original control.
        result.x = ((half.x - (1 - position).pow(2) * start.x - position.pow(2) * end.x) / (2 * position * (1 - position))).toFloat()
        result.y = ((half.y - (1 - position).pow(2) * start.y - position.pow(2) * end.y) / (2 * position * (1 - position))).toFloat()
        return result
    }

    /**
     * 根据任意点获取控制点，任意点视为位于贝塞尔曲线上 t = 0.5 处。
     * */
    fun getControlPointByAnyPoint(start: TouchPoint, end: TouchPoint, any: TouchPoint): TouchPoint {
        val result = TouchPoint()
        // This is getControlPoint with the constants folded, because dividing by 0.5 doubles each
        // term.
        result.x = 2f * any.x - 0.5f * start.x - 0.5f * end.x
        result.y = 2f * any.y - 0.5f * start.y - 0.5f * end.y
        return result
    }

    fun getPointByPosition(
        start: TouchPoint,
        ctrl: TouchPoint,
        end: TouchPoint,
        t: Float
    ): TouchPoint =
        TouchPoint(
            (1 - t) * (1 - t) * start.x + 2 * t * (1 - t) * ctrl.x + t * t * end.x,
            (1 - t) * (1 - t) * start.y + 2 * t * (1 - t) * ctrl.y + t * t * end.y
        )

    fun getPositionByPoint(
        start: TouchPoint,
        ctrl: TouchPoint,
        end: TouchPoint,
        point: TouchPoint
    ): Float? {
        // x is used to solve a t² + b t + c = 0, or y when the curve is vertical and x is the same
        // for every t. When a is 0 the equation is linear and its one root is -c / b. When the
        // discriminant is negative, the roots are NaN and fail the range check.
        val vertical = start.x == ctrl.x && ctrl.x == end.x
        val (s, k, e, p) = if (vertical) floatArrayOf(start.y, ctrl.y, end.y, point.y)
            else floatArrayOf(start.x, ctrl.x, end.x, point.x)
        val a = s - 2 * k + e
        val b = -2 * s + 2 * k
        val c = s - p

        // If the chosen coordinate is constant too, -c / b is infinite or NaN, and it fails the
        // range check.
        val t1 = if (a == 0f) -c / b else (-b + sqrt((b * b - 4 * a * c).toDouble()).toFloat()) / (2f * a)
        val t2 = if (a == 0f) t1 else (-b - sqrt((b * b - 4 * a * c).toDouble()).toFloat()) / (2f * a)

        // The roots are tried in order, and the first whose curve point matches is returned; the
        // result is null when none matches.
        return listOf(t1, t2).filter { t ->
            t in 0f..1f && testPositionPoint(start, ctrl, end, t, point)
        }.firstOrNull()

    }

    fun testPositionPoint(
        start: TouchPoint,
        ctrl: TouchPoint,
        end: TouchPoint,
        t: Float,
        point: TouchPoint
    ): Boolean {
        val pointX = (1 - t) * (1 - t) * start.x + 2 * t * (1 - t) * ctrl.x + t * t * end.x
        val pointY = (1 - t) * (1 - t) * start.y + 2 * t * (1 - t) * ctrl.y + t * t * end.y
        // Matching is approximate because a solved t carries float error.
        return TouchPoint(pointX, pointY).equalXYApproximately(point)
    }
}
