/*
 * Null-or-empty check for collections, made static for Java callers.
 */
package com.vallezo.android.sdk.utils

object CollectionUtils {
    @JvmStatic
    fun isNullOrEmpty(c: Collection<*>?): Boolean = c == null || c.isEmpty()
}
