/*
 * Row and column position of a box cell, both defaulting to zero.
 */
package com.vallezo.android.sdk.geometry.data

data class BoxCellInfo(val rowIndex: Int = 0, val columnIndex: Int = 0) {
}
