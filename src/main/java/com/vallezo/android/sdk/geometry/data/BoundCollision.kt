/*
 * Holds, for each of the four bound edges, the touch points where a stroke meets that edge. It can
 * also reduce them to one point per edge.
 */
package com.vallezo.android.sdk.geometry.data

import com.vallezo.android.sdk.data.note.TouchPoint

data class BoundCollision(val leftJoins: List<TouchPoint>, val rightJoins: List<TouchPoint>, val topJoins: List<TouchPoint>, val bottomJoins: List<TouchPoint>) {
    /**
     * True when any edge has no join, in which case the single* accessors for that edge would
     * throw.
     */
    fun hasDisjointEdge(): Boolean {
        return leftJoins.isEmpty() || rightJoins.isEmpty() || topJoins.isEmpty() || bottomJoins.isEmpty()
    }

    fun singleLeft(): TouchPoint {
        return leftJoins[0]
    }

    fun singleRight(): TouchPoint {
        return rightJoins[0]
    }

    fun singleTop(): TouchPoint {
        return topJoins[0]
    }

    fun singleBottom(): TouchPoint {
        return bottomJoins[0]
    }

    /**
     * Takes the first join of each edge, in the order left, top, right, bottom.
     */
    fun distinctCollision(): List<TouchPoint> {
        return listOf(singleLeft(), singleTop(), singleRight(), singleBottom())
    }
}
