package com.vallezo.android.sdk.geometry.data

/**
 * Side and corner counts; the pentagram value counts only its outer points.
 */
object GeometryConstants {
    // the number of triangle sides
    const val sideNumberOfTriangle = 3

    // the number of pentagon sides
    const val sideNumberOfPentagon = 5

    // the number of hexagon sides
    const val sideNumberOfHexagon = 6

    // the number of corner of pentagram(outline)
    const val outCornerNumberOfPentagram = 5

    // the number of asterisk arms (three strokes crossing at the centre)
    const val armNumberOfAsterisk = 6
}
