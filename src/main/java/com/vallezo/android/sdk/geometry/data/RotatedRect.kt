/*
 * Describes a rectangle by its center, width, height and rotation in radians. Corners come from
 * rotating the unrotated bounds about the center, and swapWidthAndHeightIfNeeded returns a copy
 * where width is at least height.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.RectF

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.rotationTransform
import com.vallezo.android.sdk.geometry.utils.GeometryUtils.vertexPoints

data class RotatedRect(
    /**
     * center point
     * */
    var center: TouchPoint,
    var width: Float,
    var height: Float,
    /**
     * in radians
     * */
    var rotationInRad: Float
) {
    companion object {
        val EMPTY = RotatedRect(TouchPoint(), 0f, 0f, 0f)
    }

    /**
     * Checks identity with EMPTY, so a separately built zero-size rect is not empty.
     */
    fun isEmpty(): Boolean {
        return this === EMPTY
    }

    /**
     * Uses center.copy(), so changing the returned rect's center leaves this one alone.
     */
    fun copy(): RotatedRect {
        val center = center.copy()
        return RotatedRect(center, width, height, rotationInRad)
    }

    /**
     * Takes the four corners of the unrotated bounds and rotates them about center by
     * rotationInRad.
     */
    fun getRealPoints(): List<TouchPoint> {
        return getUnRotatedRect().vertexPoints().rotationTransform(center, rotationInRad)
    }

    fun getUnRotatedRect(): RectF {
        return RectF(
            this.center.x - this.width / 2,
            this.center.y - this.height / 2,
            this.center.x + this.width / 2,
            this.center.y + this.height / 2
        )
    }

    /**
     * Example: width 2, height 5, rotation 0 gives width 5, height 2, rotation π/2; the receiver
     * is not changed.
     */
    fun swapWidthAndHeightIfNeeded(): RotatedRect {
        val rect = this.copy()
        if (rect.width < rect.height) {
            rect.rotationInRad += (Math.PI / 2).toFloat()

            rect.width = this.height
            rect.height = this.width
        }
        return rect
    }
}
