/*
 * Covers the Path extensions: resampling, point iteration, erasing by region or by path, arrows
 * and contour lookup. It also covers the RectF helpers: fitting to a page, tiling, cutting out
 * holes and end alignment. Scale-type layout and GeometryArgs under a matrix are checked too.
 * Paths come from the line helper as a single moveTo/lineTo segment. Results are checked by their
 * end x values or exact rects.
 */
package com.vallezo.android.sdk.geometry.extension

import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.graphics.Region
import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.data.note.TouchPoint
import com.vallezo.android.sdk.geometry.data.GeometryArgs
import com.vallezo.android.sdk.geometry.data.PathMeasurePointResult
import com.vallezo.android.sdk.geometry.utils.LayoutUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PathAndRectTest {

    private fun line(fromX: Float, fromY: Float, toX: Float, toY: Float) = Path().apply {
        moveTo(fromX, fromY)
        lineTo(toX, toY)
    }

    /**
     * The first and last x of a segment are enough to identify a piece of a horizontal line.
     */
    private fun xRange(points: List<TouchPoint>) = points.first().x to points.last().x

    @Test
    fun resampleAndMeasure() {
        val path = line(0f, 0f, 10f, 0f)
        // Resampling every 2 along a 10-long line gives 0 to 10 in steps of 2, with the end point
        // 10 listed twice. forEachPoint reports the same seven positions, each carrying the total
        // length 10.
        assertEquals(listOf(0f, 2f, 4f, 6f, 8f, 10f, 10f), path.resample(2).map { it.x })
        val results = mutableListOf<PathMeasurePointResult>()
        path.forEachPoint(2) { results.add(it) }
        assertEquals(7, results.size)
        assertEquals(listOf(10f), results.map { it.totalLength }.distinct())
        assertEquals(listOf(0f, 2f, 4f, 6f, 8f, 10f, 10f), results.map { it.currentLength })
    }

    @Test
    fun eraseSplitsTheLine() {
        val path = line(0f, 0f, 100f, 0f)
        // The region spans x 40 to 60. The kept pieces stop 2 short of it, at 0..38 and 62..100,
        // and the removed piece starts 2 inside it, at 42..58.
        val byRegion = path.splitByRegion(Region(40, -5, 60, 5))
        assertEquals(listOf(0f to 38f, 62f to 100f), byRegion.getSplitSegmentList().map { xRange(it) })
        assertEquals(listOf(42f to 58f), byRegion.getRemoveSegmentList().map { xRange(it) })

        // A vertical path at x 50 with width 10 cuts the line into two kept parts and one removed
        // part.
        val byPath = path.splitByPath(line(50f, -20f, 50f, 20f), 10f)
        assertEquals(2, byPath.getSplitSegmentList().size)
        assertEquals(1, byPath.getRemoveSegmentList().size)
    }

    @Test
    fun arrowsAndContours() {
        val path = line(0f, 0f, 100f, 0f)
        // An end arrow of size 14 widens the bounds to y -7..7 without passing x 100. The values
        // are rounded to two decimals.
        path.addArrow(addEndArrow = true, arrowSize = 14f)
        val bounds = path.computeBounds()
        assertEquals(listOf(0f, -7f, 100f, 7f), listOf(bounds.left, bounds.top, bounds.right, bounds.bottom).map {
            Math.round(it * 100) / 100f
        })

        // Two contours of length 10 and 30 are each picked out by index.
        val twoContours = line(0f, 0f, 10f, 0f).apply { addPath(line(0f, 20f, 30f, 20f)) }
        assertEquals(10f, PathMeasure(twoContours.getSegmentByIndex(0), false).length, 0.01f)
        assertEquals(30f, PathMeasure(twoContours.getSegmentByIndex(1), false).length, 0.01f)
    }

    @Test
    fun rectLayout() {
        val page = RectF(0f, 0f, 100f, 50f)
        // A 100x50 rect fit into 200x200 is scaled by 2 to 200x100 and centred vertically at
        // 50..150.
        assertEquals(2f, page.scaleToPage(RectF(0f, 0f, 200f, 200f)), 0f)
        assertEquals(RectF(0f, 50f, 200f, 150f), page)

        // Splitting 250x120 into 100x100 tiles gives 3 columns by 2 rows. The last tile is clipped
        // to 200, 100, 250, 120.
        val tiles = RectF(0f, 0f, 250f, 120f).split(Size(100, 100))
        assertEquals(6, tiles.size)
        assertEquals(RectF(200f, 100f, 250f, 120f), tiles.last())

        // Cutting the 4..6 hole out of a 10x10 square gives full-height strips on the left and
        // right, then the pieces above and below the hole.
        val pieces = RectF(0f, 0f, 10f, 10f).findNonIntersectsAreas(listOf(RectF(4f, 4f, 6f, 6f)))
        assertEquals(listOf(RectF(0f, 0f, 4f, 10f), RectF(6f, 0f, 10f, 10f), RectF(4f, 0f, 6f, 4f),
            RectF(4f, 6f, 6f, 10f)), pieces)

        val moved = RectF(0f, 0f, 50f, 10f)
        // With rtl, the 50-wide rect is placed to end at 100, the left edge of the target.
        moved.moveToEnd(RectF(100f, 0f, 200f, 10f), rtl = true)
        assertEquals(RectF(50f, 0f, 100f, 10f), moved)
    }

    @Test
    fun layoutByScaleType() {
        val src = RectF(0f, 0f, 200f, 100f)
        val dst = RectF(0f, 0f, 100f, 100f)
        // Scale type 1 places the 2:1 source centred in the square, at 0, 25, 100, 75. Scale type
        // 2 yields four rects.
        assertEquals(listOf(RectF(0f, 25f, 100f, 75f)), LayoutUtils.getLayoutRectByScaleType(1, src, dst))
        assertEquals(4, LayoutUtils.getLayoutRectByScaleType(2, src, dst).size)
    }

    @Test
    fun shapeArgsUnderAMatrix() {
        // shared appears in both lists, and equalButSeparate is a distinct but equal instance.
        // After the translation each ends at 101, 52, so shared is moved only once. Width and
        // height are unchanged.
        val shared = TouchPoint(1f, 2f)
        val equalButSeparate = TouchPoint(1f, 2f)
        val args = GeometryArgs().apply {
            width = 40f
            height = 20f
            points = listOf(shared)
            extras = listOf(shared, equalButSeparate)
        }
        args.applyMatrix(Matrix().apply { setTranslate(100f, 50f) })
        assertEquals(40f, args.width, 0f)
        assertEquals(20f, args.height, 0f)
        assertEquals(TouchPoint(101f, 52f), shared)
        assertEquals(TouchPoint(101f, 52f), equalButSeparate)
    }
}
