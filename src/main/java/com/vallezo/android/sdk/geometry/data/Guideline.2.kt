package com.vallezo.android.sdk.geometry.data

import com.vallezo.android.sdk.data.note.TouchPoint
import java.util.UUID

/**
 * static definition of guideline
 * */
class Guideline(val shapeId: String, start: TouchPoint, end: TouchPoint, var id: String = UUID.randomUUID().toString())
    : TouchPointPair(start, end) {
    var supportHorizontalAlignment: Boolean = true
    var supportVerticalAlignment: Boolean = true

    /**
     * Equality is by id only, so transformed or stretched copies equal their source.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Guideline) {
            return false
        }
        return id == other.id
    }
}
