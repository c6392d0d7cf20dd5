package com.vallezo.android.sdk.api.utils

import android.os.Build

object CompatibilityUtil {
    /**
     * True when the running API level is strictly greater than [level].
     */
    fun isApiLevelAbove(level: Int): Boolean = Build.VERSION.SDK_INT > level
}
