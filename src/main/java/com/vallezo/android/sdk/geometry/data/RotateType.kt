package com.vallezo.android.sdk.geometry.data

/**
 * Rotation modes, each carrying a fixed angle value.
 */
enum class RotateType(val angle: Float) {
    FREEDOM(-(1 shl 15).toFloat()),
    CW_90(90f),
    CWW_90(-90f)
}
