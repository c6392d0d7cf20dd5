/*
 * Base for pen output that can draw itself and merge with another result over a bounding rect,
 * with null-tolerant helpers that render single results or lists of result pairs.
 */
package com.vallezo.android.sdk.pen

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

abstract class PenResult(val rect: RectF) {
    companion object {
        fun PenResult?.render(canvas: Canvas, paint: Paint) {
            this ?: return
            this.draw(canvas, paint)
        }

        /**
         * Draws the first of every pair in order, then only the second of the last pair.
         */
        fun List<Pair<PenResult?, PenResult?>>?.render(canvas: Canvas, paint: Paint) {
            this ?: return
            for (pair in this) {
                pair.first.render(canvas, paint)
            }
            this.lastOrNull()?.second?.let {
                it.render(canvas, paint)
            }
        }


        /**
         * Only first elements are cleared.
         */
        fun List<Pair<PenResult?, PenResult?>>?.clearCache() {
            this?.forEach { pair ->
                pair.first?.clearCache()
            }
        }
    }

    open fun clearCache() {}

    abstract fun draw(canvas: Canvas, paint: Paint)
    abstract fun append(add: PenResult): PenResult?
}
