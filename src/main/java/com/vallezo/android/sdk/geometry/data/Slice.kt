/*
 * These are null-safe SliceInfo checks. Null is never valid, validity otherwise rests only on the
 * slice's SafeBitmap, and the debug text for a missing slice is "null".
 */
package com.vallezo.android.sdk.geometry.data

import com.vallezo.android.sdk.extension.toSimpleNameString

/**
 * Needs both the CONTENT_NOTE type and a valid bitmap.
 */
fun SliceInfo?.isValidContentNote(): Boolean {
    if (this == null) {
        return false
    }
    return this.isContentNote() && this.safeBitmap.isValid()
}

fun SliceInfo?.isValid(): Boolean {
    if (this == null) {
        return false
    }
    return this.safeBitmap.isValid()
}

fun SliceInfo?.getDebugString(): String {
    if (this == null) {
        return  "null"
    }
    return "${this.toSimpleNameString()}, type = ${this.type}, id = ${this.boxInfo.id}, actualScale = ${this.boxInfo.actualScale}, isValid = ${this.isValid()}, isHighQuality = ${this.isHighQuality}, state = ${this.state}"
}
