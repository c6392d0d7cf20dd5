/*
 * Fallback extractor: it stores the outline unchanged as points and leaves every other field as
 * GeometryArgs() creates it.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs

object EmptyArgsExtractor: IGeometryArgsExtractor {
    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val dataArgs = GeometryArgs()
        dataArgs.points = outline
        return dataArgs
    }
}
