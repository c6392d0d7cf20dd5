package com.vallezo.android.sdk.utils

object StringUtils {
    /**
     * Null-safe equality; two nulls are equal.
     */
    @JvmStatic
    fun safelyEquals(a: String?, b: String?): Boolean = a == b
}
