package com.vallezo.android.sdk.utils

object BitmapLruCacheConfig {
    private const val MIN_BYTE_COUNT = 1024 * 1024

    /**
     * A quarter of the memory the VM may use, within [1 MiB, Int.MAX_VALUE].
     */
    fun bitmapCacheMaxByteCount(): Int {
        return (Runtime.getRuntime().maxMemory() / 4).coerceIn(MIN_BYTE_COUNT.toLong(), Int.MAX_VALUE.toLong()).toInt()
    }
}
