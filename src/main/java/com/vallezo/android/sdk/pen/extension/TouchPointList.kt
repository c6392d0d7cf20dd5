/*
 * Geometry helpers for touch points: bounding rects for a point list, and thinning of points that
 * lie closer than a draw radius to one already kept.
 */
package com.vallezo.android.sdk.pen.extension

import android.graphics.RectF
import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.extension.expand
import com.vallezo.android.sdk.pen.data.TouchPointList
import kotlin.math.floor
import kotlin.math.sqrt

/**
 * Throws on an empty list, since first() is required; the rect starts at the first point, grows
 * over all points, then is passed to expand with drawRadius.
 */
fun List<TouchPoint>.calculateBoundingRect(drawRadius: Float): RectF {
    val f = first()
    return RectF(f.x, f.y, f.x, f.y)
        .also { rect ->
            this.forEach { point ->
                rect.union(point.x, point.y)
            }
        }
        .also { it.expand(drawRadius) }
}

/**
 * Filters out redundant points based on spatial distance (occupancy buckets).
 * The last point is always kept.
 */
fun List<TouchPoint>.filterByGridSpacing(drawRadius: Float): List<TouchPoint> {
    val keptByBucket = LinkedHashMap<Pair<Int, Int>, TouchPoint>()
    // Buckets are sized so their diagonal equals drawRadius; radius 10 gives side of about 7.07.
    val bucketSize = drawRadius / sqrt(2.0)
    val minDistSq = (drawRadius * drawRadius)
    val lastIdx = this.size - 1

    return this.filterIndexed { idx, touchPoint ->
        if (idx == lastIdx) return@filterIndexed true

        val bucketX = floor(touchPoint.x / bucketSize).toInt()
        val bucketY = floor(touchPoint.y / bucketSize).toInt()

        // Checks kept points stored in the 3x3 block of buckets around this one, dropping this
        // point if any lies within drawRadius, the boundary included.
        for (offsetX in -1..1) {
            for (offsetY in -1..1) {
                val bucket = (bucketX + offsetX) to (bucketY + offsetY)
                val existing = keptByBucket[bucket]

                if (existing != null) {
                    val dx = existing.x - touchPoint.x
                    val dy = existing.y - touchPoint.y
                    if (dx * dx + dy * dy <= minDistSq) return@filterIndexed false
                }
            }
        }

        // Two points in one bucket are at most drawRadius apart and so would be rejected, so each
        // bucket holds a single kept point.
        keptByBucket[bucketX to bucketY] = touchPoint
        true
    }
}
fun TouchPointList.getBoundingRect(): RectF {
    // No points gives an empty RectF, and there is no radius expansion here.
    if (this.points.isEmpty()) return RectF()
    val f = this.points.first()
    return RectF(f.x, f.y, f.x, f.y).also { rect ->
        this.points.forEach { point ->
            rect.union(point.x, point.y)
        }
    }
}
