/*
 * Common contract of every shape extractor: map a touch-point outline to one GeometryArgs.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs

interface IGeometryArgsExtractor {
    fun extractArgs(outline: List<TouchPoint>): GeometryArgs
}
