/*
 * Pairs a color with a style code taken from the STYLE constants; it defaults to white with
 * STYLE_NONE. copy gives a separate instance with the same two values.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.Color

class MarginStyle {
    var color = Color.WHITE
    var style = STYLE_NONE

    companion object {
        const val STYLE_NONE = 0
        const val STYLE_LINE = 1
        const val STYLE_DOTTED = 2
        const val STYLE_GRID = 3
    }

    fun copy(): MarginStyle {
        val res = MarginStyle()
        res.color = color
        res.style = style
        return res
    }
}
