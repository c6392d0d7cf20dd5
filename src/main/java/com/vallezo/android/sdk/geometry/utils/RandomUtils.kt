/*
 * Random test values: a TouchPoint with x and y in [0,1) and a whole third argument from 0 to
 * 1023, and a small RectF.
 */
package com.vallezo.android.sdk.geometry.utils

import android.graphics.RectF

import com.vallezo.android.sdk.data.note.TouchPoint

import kotlin.random.Random

object RandomUtils {

    fun randomPoint(): TouchPoint {
        return TouchPoint(Random.nextFloat(), Random.nextFloat(), Random.nextInt(0, 1024).toFloat())
    }

    fun randomRectF(): RectF {
        val left = Random.nextFloat()
        val top = Random.nextFloat()
        // Left and top lie in [0,1), and width and height are each added in [0,1), so right >=
        // left and bottom >= top.
        return RectF(left, top, left + Random.nextFloat(), top + Random.nextFloat())
    }
}
