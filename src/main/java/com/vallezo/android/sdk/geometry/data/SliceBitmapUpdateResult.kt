/*
 * Carries the outcome of copying a new bitmap into a slice, plus its dirty regions.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.RectF

class SliceBitmapUpdateResult(val sliceInfo: SliceInfo, var isSuccess: Boolean = false,val dirtyPageDisplayRect: RectF? = null, var dirtyBitmapRect: RectF? = null)
