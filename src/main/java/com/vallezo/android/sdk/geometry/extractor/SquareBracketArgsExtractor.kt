/*
 * Passes the outline through unchanged as the shape's points, computing no position, size or
 * rotation.
 */
package com.vallezo.android.sdk.geometry.extractor

import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs

object SquareBracketArgsExtractor: IGeometryArgsExtractor {

    override fun extractArgs(outline: List<TouchPoint>): GeometryArgs {
        val args = GeometryArgs()
        args.points = outline
        return args
    }
}
