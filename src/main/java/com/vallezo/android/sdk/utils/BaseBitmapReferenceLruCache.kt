package com.vallezo.android.sdk.utils

import android.graphics.Bitmap
import android.util.LruCache

/**
 * An LruCache of values holding bitmaps, keyed by string, with a budget in bytes: subclasses report
 * each value's byte count in sizeOf and release its bitmap in entryRemoved.
 */
abstract class BaseBitmapReferenceLruCache<T : Any>(maxByteCount: Int) : LruCache<String, T>(maxByteCount) {

    abstract fun getBitmap(t: T): Bitmap?

    abstract fun isValid(t: T?): Boolean

    abstract fun create(width: Int, height: Int, config: Bitmap.Config): T?

    abstract fun clearBitmap(t: T)

    abstract fun cloneBitmapReference(t: T): T?
}
