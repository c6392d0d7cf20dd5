package com.vallezo.android.sdk.pen

import android.graphics.Canvas
import android.graphics.Paint
import com.vallezo.android.sdk.pen.PenResult.Companion.render

/**
 * Keeps pen results as (real ink, prediction) pairs, oldest first. An entry takes in up to the point count
 * threshold of results (default 1, so every result is its own entry) before a new entry starts.
 */
open class NeoPenRender(protected val neoPen: NeoPen) {
    private val results = mutableListOf<Pair<PenResult?, PenResult?>>()
    protected val penResults: List<Pair<PenResult?, PenResult?>> get() = results
    private var pointCountThreshold = 1
    private var lastEntryCount = 0

    fun setPointCountThreshold(threshold: Int) {
        pointCountThreshold = threshold
    }

    fun clearPenResults() {
        results.clear()
        lastEntryCount = 0
    }

    open fun addPenResult(pair: Pair<PenResult?, PenResult?>) {
        val last = results.lastOrNull()?.first
        val add = pair.first
        val merged = if (lastEntryCount < pointCountThreshold && last != null && add != null) last.append(add) else null
        if (merged != null) {
            results[results.size - 1] = Pair(merged, pair.second)
            lastEntryCount++
        } else {
            results.add(pair)
            lastEntryCount = 1
        }
    }

    open fun render(canvas: Canvas, paint: Paint) {
        penResults.render(canvas, paint)
    }

    protected fun renderResult(result: PenResult?, canvas: Canvas, paint: Paint) {
        result.render(canvas, paint)
    }
}
