/*
 * Holds mutable stroke settings for a pen, defaulting to zero, false, an empty string or an empty
 * float array.
 */
package com.vallezo.android.sdk.api.data.model

class StrokeConfig {
    var strokeStyle: Int = 0
    var strokeWidth = 0f
    var strokeColor = 0
    var eraserRawDrawingEnabled = false
    var eraserRawDrawingPainter = 0
    var penButton = ""
    var params = FloatArray(0)

    override fun toString(): String {
        val sb = StringBuffer()
        // Every field except params appears in the text.
        sb.append("penButton: $penButton, strokeStyle: $strokeStyle, strokeWidth: $strokeWidth, strokeColor: $strokeColor, eraserRawDrawingEnabled: $eraserRawDrawingEnabled, eraserRawDrawingPainter: $eraserRawDrawingPainter")
        return sb.toString()
    }
}
