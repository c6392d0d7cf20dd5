/*
 * Works out where a source rect is placed inside a destination rect for an integer scaleType. The
 * result is the destination itself, one rect fitted to the source's aspect ratio, or that fitted
 * rect repeated four times. getScaleFitCenterRect does the fitting and centres the leftover space
 * on one axis. Every result starts at origin 0,0, not at dstRect.left or top.
 */
package com.vallezo.android.sdk.geometry.utils

import android.graphics.RectF

import com.vallezo.android.sdk.geometry.extension.offsetToNew
import kotlin.math.abs

object LayoutUtils {
    fun getLayoutRectByScaleType(scaleType: Int, srcRectF: RectF, dstRectF: RectF): List<RectF> {
        // Copying keeps the returned rects from sharing the caller's dstRectF.
        val dstCopy = RectF(dstRectF)
        when (scaleType) {
            0 -> return listOf(dstCopy)
            1 -> return listOf(getScaleFitCenterRect(srcRectF, dstCopy))
            2 -> {
                // Fitted rect repeated in a 2x2 grid of destination-sized cells
                val first =  getScaleFitCenterRect(srcRectF, dstCopy)
                val list = mutableListOf(first)
                list.add(first.offsetToNew(dstCopy.width()))
                list.add(first.offsetToNew(0f, dstCopy.height()))
                list.add(first.offsetToNew(dstCopy.width(), dstCopy.height()))
                return list
            }
        }
        // Any scaleType other than 0, 1 or 2 falls back to the whole destination.
        return listOf(dstCopy)
    }

    fun getScaleFitCenterRect(srcRect: RectF, dstRect: RectF): RectF {
        val newRect = RectF()
        val scaleValue = srcRect.width() / srcRect.height()
        // Example: a 200x100 source has ratio 2 and a 100x100 destination has ratio 1. Since 2 >=
        // 1, height is 50 and offset is 25, giving (0, 25, 100, 75).
        if (scaleValue >= dstRect.width() / dstRect.height()) {
            val height: Float = dstRect.width() / scaleValue
            val offset: Float = abs((dstRect.height() - height) / 2)
            newRect.set(0f, offset, dstRect.width(), height + offset)
        } else {
            val width: Float = dstRect.height() * scaleValue
            val offset: Float = abs((dstRect.width() - width) / 2)
            newRect.set(offset, 0f, width + offset, dstRect.height())
        }
        return newRect
    }
}
