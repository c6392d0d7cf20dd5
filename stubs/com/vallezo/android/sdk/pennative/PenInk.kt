// Stand-in for the native pen engine's ink output: points holds x, y pairs, and pair n goes with bitmaps[n].
package com.vallezo.android.sdk.pennative

import android.graphics.Bitmap

class PenInk(val points: FloatArray = FloatArray(0), val bitmaps: List<Bitmap> = emptyList())
