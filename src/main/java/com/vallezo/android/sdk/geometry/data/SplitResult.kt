/*
 * Collects stroke pieces after a split as two lists of point segments: the segments to keep and
 * the segments to remove. Add methods skip empty lists. The getters hand back the live internal
 * lists, so edits to them change this result. transform builds a new SplitResult from each point's
 * transform(matrix) result and leaves this one's lists unchanged. The TouchPointList getters wrap
 * each segment in a new list object on every call.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.Matrix

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.pen.data.TouchPointList

class SplitResult {
    private val splitSegments: MutableList<List<TouchPoint>> = mutableListOf()
    private val removeSegments: MutableList<List<TouchPoint>> = mutableListOf()

    fun getSplitSegmentList(): MutableList<List<TouchPoint>> {
        return splitSegments
    }

    fun getRemoveSegmentList(): MutableList<List<TouchPoint>> {
        return removeSegments
    }

    fun addSplitSegment(points: List<TouchPoint>) {
        // An empty segment is dropped, so every stored segment has at least one point.
        if (points.isNullOrEmpty()) {
            return
        }
        splitSegments.add(points)
    }

    fun addRemoveSegment(points: List<TouchPoint>) {
        if (points.isNullOrEmpty()) {
            return
        }
        this.removeSegments.add(points)
    }

    fun transform(matrix: Matrix): SplitResult {
        val splitResult = SplitResult()
        val splitPointsList = this.splitSegments.map { segment -> segment.map { it.transform(matrix) } }
        val removePointsList = this.removeSegments.map { segment -> segment.map { it.transform(matrix) } }
        splitResult.splitSegments.addAll(splitPointsList)
        splitResult.removeSegments.addAll(removePointsList)
        return splitResult
    }

    fun getSplitTouchPointLists(): MutableList<TouchPointList> {
        return splitSegments.map { points -> TouchPointList(points) }.toMutableList()
    }

    fun getRemoveTouchPointLists(): MutableList<TouchPointList> {
        return removeSegments.map { points -> TouchPointList(points) }.toMutableList()
    }
}
