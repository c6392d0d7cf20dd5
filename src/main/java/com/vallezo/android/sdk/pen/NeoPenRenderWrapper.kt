/*
 * Wraps NeoPenRender: with segment true, adding and rendering pass straight to the parent; with
 * segment false, each new result is appended to the stored one and rendering draws that merged
 * result with its prediction attached.
 */
package com.vallezo.android.sdk.pen

import android.graphics.Canvas
import android.graphics.Paint

// When not segmented, all results are merged into a single one.
open class NeoPenRenderWrapper(neoPen: NeoPen, protected val segment: Boolean) : NeoPenRender(neoPen) {

    init {
        if (!segment) {
            setPointCountThreshold(Int.MAX_VALUE)
        }
    }

    override fun addPenResult(pair: Pair<PenResult?, PenResult?>) {
        var toAdd = pair
        if (!segment) {
            val last = penResults.lastOrNull()?.first
            val add = pair.first
            // Appends only when both exist; otherwise keeps whichever is non-null, or null.
            val result = if (last != null && add != null) last.append(add) else last ?: add
            clearPenResults()
            toAdd = Pair<PenResult?, PenResult?>(result, pair.second)
        }
        super.addPenResult(toAdd)
    }

    protected open fun appendPredictPenResult(): PenResult? {
        val last = penResults.lastOrNull() ?: return null
        val first = last.first ?: return null
        val second = last.second
        // A missing prediction leaves the real result as it is.
        return if (second != null) first.append(second) else first
    }

    override fun render(canvas: Canvas, paint: Paint) {
        if (segment) {
            super.render(canvas, paint)
        } else {
            renderResult(appendPredictPenResult(), canvas, paint)
        }
    }
}
