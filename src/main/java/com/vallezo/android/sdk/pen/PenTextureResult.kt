/*
 * Builds a drawable result from native ink by pairing coordinate pairs with bitmaps, tracking the
 * rect that covers every placed bitmap. Results can be merged with append and drawn in list order.
 */
package com.vallezo.android.sdk.pen

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.vallezo.android.sdk.pennative.PenInk

class PenTextureResult(val textures: List<PenTextureInk>, rect: RectF) : PenResult(rect) {
    companion object {
        fun buildFromInkArray(ink: PenInk?): PenTextureResult? {
            ink ?: return null

            val textures = mutableListOf<PenTextureInk>()
            var rect: RectF? = null
            // Points are read as x,y pairs; pair i/2 uses bitmap i/2, and pairs with no matching
            // bitmap are skipped, so the result is null when no bitmap gets placed.
            for (i in 0 until ink.points.size step 2) {
                val textureIndex = i / 2
                if (textureIndex >= ink.bitmaps.size) continue
                val texture = ink.bitmaps[textureIndex]

                val x = ink.points[i]
                val y = ink.points[i + 1]

                textures.add(PenTextureInk(x, y, texture))

                if (rect == null) {
                    rect = RectF(x, y, x + texture.width, y + texture.height)
                }

                // Each bitmap spans from (x,y) to (x+width, y+height); with one point (10,20) and
                // a 5x5 bitmap, rect is (10,20,15,25).
                rect.union(x, y)
                rect.union(x + texture.width, y + texture.height)
            }

            if (rect == null) {
                return null
            }
            return PenTextureResult(textures, rect)
        }
    }

    /**
     * A new result holding the textures of both, in order, over the union of both rects; null when add is
     * not a texture result. Neither input is changed.
     */
    override fun append(add: PenResult): PenResult? {
        if (add !is PenTextureResult) return null
        return PenTextureResult(textures + add.textures, RectF(rect).apply { union(add.rect) })
    }

    /**
     * Each bitmap's top-left goes at its stored point, all drawn with the same paint.
     */
    override fun draw(canvas: Canvas, paint: Paint) {
        textures.forEach {
            canvas.drawBitmap(it.bitmap, it.x, it.y, paint)
        }
    }
}
