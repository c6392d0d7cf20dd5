/*
 * An immutable segment given by its start and end coordinates.
 */
package com.vallezo.android.sdk.data.note.line

data class Line(val startX: Float, val startY: Float, val endX: Float, val endY: Float)
