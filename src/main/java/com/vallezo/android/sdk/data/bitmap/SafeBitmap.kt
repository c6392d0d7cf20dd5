/*
 * Shares one Bitmap among several holders and recycles it once the last holder lets go.
 */
package com.vallezo.android.sdk.data.bitmap

import android.graphics.Bitmap
import java.util.IdentityHashMap

/**
 * A holder of a Bitmap shared by several holders. Each holder counts once per Bitmap; the Bitmap is
 * recycled when the last holder releases it through removeBitmap().
 */
class SafeBitmap() {

    companion object {
        /**
         * Keyed by identity, so two bitmaps with equal pixels are counted apart. The map is shared
         * by every holder, so each access locks it.
         */
        private val referenceCounts = IdentityHashMap<Bitmap, Int>()

        /**
         * A null bitmap gives an empty holder and touches no count.
         */
        fun create(bitmap: Bitmap?): SafeBitmap {
            val result = SafeBitmap()
            if (bitmap != null) {
                synchronized(referenceCounts) {
                    referenceCounts[bitmap] = (referenceCounts[bitmap] ?: 0) + 1
                }
                result.bitmap = bitmap
            }
            return result
        }
    }

    var bitmap: Bitmap? = null
        private set

    fun isValid(): Boolean {
        val current = bitmap ?: return false
        return !current.isRecycled && current.width > 0 && current.height > 0
    }

    fun copyBitmap(): SafeBitmap {
        if (!isValid()) {
            return SafeBitmap()
        }
        // The copy is a new Bitmap with its own count of 1. A null config falls back to ARGB_8888.
        return create(bitmap!!.copy(bitmap!!.config ?: Bitmap.Config.ARGB_8888, true))
    }

    fun removeBitmap() {
        val current = bitmap ?: return
        // Cleared first, so a second call on the same holder returns early and cannot count down
        // twice.
        bitmap = null
        val recycle = synchronized(referenceCounts) {
            // A bitmap with no entry counts as 1 and is recycled. With two holders, the first
            // removal leaves 1 and the second reaches 0 and recycles.
            val count = (referenceCounts[current] ?: 1) - 1
            if (count <= 0) {
                referenceCounts.remove(current)
            } else {
                referenceCounts[current] = count
            }
            count <= 0
        }
        if (recycle && !current.isRecycled) {
            current.recycle()
        }
    }
}
