/*
 * Mutable holder for an optional render point and optional bitmap.
 */
package com.vallezo.android.sdk.pen.data

import android.graphics.Bitmap
import com.vallezo.android.sdk.pen.NeoRenderPoint

class ComputePointResult {
    var neoRenderPoint: NeoRenderPoint? = null
    var bitmap: Bitmap? = null
}
