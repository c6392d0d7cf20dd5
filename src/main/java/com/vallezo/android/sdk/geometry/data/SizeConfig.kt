/*
 * Sizes viewport bitmaps at four bytes per pixel and sets a cache budget from them. Each result
 * that is not positive falls back to one megabyte.
 */
package com.vallezo.android.sdk.geometry.data

import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.utils.BitmapLruCacheConfig

class SizeConfig(val viewportSize: Size = Size(1600, 2560), val maxViewportCount: Int = 12) {

    private val BYTE_PER_PIXEL = 4

    val bytePerViewport: Int
        get() {
            val result = viewportSize.width * viewportSize.height * BYTE_PER_PIXEL
            return if (result > 0) result else 1024 * 1024//1M
        }

    fun bitmapCacheMaxByteCount(): Int {
        // The defaults give 1600*2560*4 = 16,384,000 bytes per viewport, times 12 = 196,608,000. A
        // product that is not positive, such as an Int overflow, falls back to the LRU config and
        // then to 1M.
        var result = bytePerViewport * maxViewportCount
        if (result <= 0) {
            result = BitmapLruCacheConfig.bitmapCacheMaxByteCount()
        }
        return if (result > 0) result else 1024 * 1024
    }
}
