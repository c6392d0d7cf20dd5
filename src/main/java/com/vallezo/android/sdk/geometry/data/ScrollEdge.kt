/*
 * Names the four edges a scrolled view can reach.
 */
package com.vallezo.android.sdk.geometry.data

enum class ScrollEdge {
    TOP, BOTTOM, LEFT, RIGHT
}
