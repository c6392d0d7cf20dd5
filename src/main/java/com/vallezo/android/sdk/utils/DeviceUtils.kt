/*
 * Reports landscape only when the context's current configuration says so; any other orientation
 * value gives false.
 */
package com.vallezo.android.sdk.utils

import android.content.Context
import android.content.res.Configuration

object DeviceUtils {
    fun isDeviceInLandscapeOrientation(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
}
