/*
 * Holds two integer orientation codes and picks one based on the device's current orientation.
 */
package com.vallezo.android.sdk.data.note.background

import com.vallezo.android.sdk.utils.DeviceUtils
import com.vallezo.android.sdk.utils.ResManager

object BKGroundOrientation {
    @JvmField
    var PORTRAIT: Int = 0
    @JvmField
    var LANDSCAPE: Int = 1

    /**
     * Checked on every call through the app context, so the result follows rotation rather than
     * staying fixed.
     */
    fun defaultOrientation() = if (DeviceUtils.isDeviceInLandscapeOrientation(ResManager.getAppContext())) LANDSCAPE else PORTRAIT
}
