/*
 * Fling velocities plus the scroll start position and box id, with a restore flag.
 */
package com.vallezo.android.sdk.geometry.data

class BoxFlingArgs(
    var velocityX: Float = 0f,
    var velocityY: Float = 0f,
    var scrollBeginX: Float = 0f,
    var scrollBeginY: Float = 0f,
    var scrollBeginBoxId: String = "",
    var isRestoreScrollBegin: Boolean = false,
)
