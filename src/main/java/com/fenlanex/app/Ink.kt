package com.fenlanex.app

import kotlin.collections.ArrayDeque

/** Shared store of committed ink strokes. BoardView holds the in-progress
 *  fallback stroke. */
object Ink {
    const val MAX_MARKS = 80
    const val LIFE_MS = 120_000L

    val strokes = ArrayDeque<Stroke>()

    fun commit(s: Stroke) {
        s.bornAt = System.currentTimeMillis()
        strokes.addLast(s)
        // Keeps at most MAX_MARKS strokes by dropping the oldest.
        while (strokes.size > MAX_MARKS) strokes.removeFirst()
    }

    /** Drop strokes older than [LIFE_MS]. Returns true if anything was removed. */
    fun prune(now: Long): Boolean {
        var changed = false
        // Strokes sit in commit order, so pruning stops at the first one younger than LIFE_MS.
        while (strokes.isNotEmpty() && now - strokes.first().bornAt >= LIFE_MS) {
            strokes.removeFirst()
            changed = true
        }
        return changed
    }

    fun clear() { strokes.clear() }
}
