/*
 * Mutable extra data for a box: a content path, a cell position, and a timestamp taken at
 * construction and refreshed by updateVisibleTimeStamp.
 */
package com.vallezo.android.sdk.geometry.data

class BoxExtraInfo {
    var contentPath = ""
    var boxCellInfo = BoxCellInfo()
    var timeStamp = System.currentTimeMillis()

    /**
     * Cell info is copied so the two instances don't share one BoxCellInfo.
     */
    fun copy(): BoxExtraInfo {
        val newInfo = BoxExtraInfo()
        newInfo.contentPath = contentPath
        newInfo.boxCellInfo = boxCellInfo.copy()
        newInfo.timeStamp = timeStamp
        return newInfo
    }

    fun updateVisibleTimeStamp() {
        timeStamp = System.currentTimeMillis()
    }
}
