/*
 * Converts dp to px with ResManager's density, so ResManager.init must run first.
 */
package com.vallezo.android.sdk.utils

object Dimens {
    fun dp2PxFloat(dp: Float): Float = dp * ResManager.density
}
