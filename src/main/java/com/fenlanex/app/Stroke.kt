package com.fenlanex.app

/**
 * One pen stroke: a color and its points with per-point widths.
 */
class Stroke(
    /** The color this stroke was drawn in (per-stroke color). */
    val color: Int,
) {
    // Parallel arrays — no per-point objects on the hot path.
    val xs = ArrayList<Float>(64)
    val ys = ArrayList<Float>(64)
    val ws = ArrayList<Float>(64)

    var bornAt: Long = 0

    /**
     * Point count. add keeps the three lists the same length.
     */
    val size: Int get() = xs.size

    fun add(x: Float, y: Float, w: Float) { xs.add(x); ys.add(y); ws.add(w) }
}
