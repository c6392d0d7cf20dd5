/*
 * Bundles a scale, which defaults to 1, with a viewport's left and top.
 */
package com.vallezo.android.sdk.geometry.data

data class BoxManagerViewArgs(
        val scale: Float = 1.0f,
        val viewportLeft: Float,
        val viewportTop: Float
)
