package com.vallezo.android.sdk.pen

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.pen.data.TouchPointList

/**
 * Receives raw pen input, in this order for each stroke: begin, moves, the whole list, end.
 */
abstract class RawInputCallback {
    abstract fun onBeginRawDrawing(b: Boolean, p: TouchPoint)
    abstract fun onEndRawDrawing(b: Boolean, p: TouchPoint)
    abstract fun onRawDrawingTouchPointMoveReceived(p: TouchPoint)
    abstract fun onRawDrawingTouchPointListReceived(list: TouchPointList)
    abstract fun onBeginRawErasing(b: Boolean, p: TouchPoint)
    abstract fun onEndRawErasing(b: Boolean, p: TouchPoint)
    abstract fun onRawErasingTouchPointMoveReceived(p: TouchPoint)
    abstract fun onRawErasingTouchPointListReceived(list: TouchPointList)
}
