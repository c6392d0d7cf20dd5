/*
 * Robolectric tests for pen configuration and for render results built from native ink, held as
 * pairs of real ink and prediction. RecordingCanvas captures each bitmap drawn, so tests compare
 * draw order rather than pixels. Probe exposes a NeoPenRenderWrapper's penResults, so the stored
 * entry count is checked alongside what is drawn.
 */
package com.vallezo.android.sdk.pen

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import com.vallezo.android.sdk.pen.PenResult.Companion.clearCache
import com.vallezo.android.sdk.pen.PenResult.Companion.render
import com.vallezo.android.sdk.pen.data.PenRect
import com.vallezo.android.sdk.pennative.PenInk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PenRenderTest {
    /** Records the bitmaps drawn, in order. */
    private class RecordingCanvas : Canvas() {
        val drawn = mutableListOf<Bitmap>()
        /**
         * Only this overload is recorded; draws made through other drawBitmap overloads would not
         * appear in drawn.
         */
        override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) {
            drawn.add(bitmap)
        }
    }

    private class Probe(segment: Boolean) : NeoPenRenderWrapper(NeoPen(), segment) {
        val entries get() = penResults
    }

    private fun bitmap() = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)

    private fun texture(bitmap: Bitmap, rect: RectF = RectF(0f, 0f, 1f, 1f)) =
        PenTextureResult(listOf(PenTextureInk(rect.left, rect.top, bitmap)), rect)

    private fun drawn(render: (Canvas) -> Unit) = RecordingCanvas().also { render(it) }.drawn

    @Test
    fun nativeConfigIsANewCopyOfTheValues() {
        val config = NeoPenConfig().setWidth(5f).setColor(Color.RED)
        val native = config.toNativeConfig()
        assertEquals(5f, native.width)
        assertEquals(Color.RED, native.color)
        assertEquals(NeoPenConfig.NEOPEN_PEN_TYPE_BRUSH, native.type)
        assertEquals(0.6f, native.smoothLevel)
        // Each call is expected to build a new native object rather than return a cached one.
        assertNotSame(native, config.toNativeConfig())
    }

    @Test
    fun precisionStepsUpWithWidth() {
        assertEquals(1f, NeoPenConfig.getPrecision(1.9f))
        assertEquals(4f, NeoPenConfig.getPrecision(3f))
        assertEquals(8f, NeoPenConfig.getPrecision(8f))
    }

    @Test
    fun inkBecomesOneTexturePerBitmapCoveringThemAll() {
        // The array holds one x,y pair per bitmap, (5,5) and (20,0); with 10×10 bitmaps the union
        // is left 5, top 0, right 20 + 10 and bottom 5 + 10.
        val result = PenTextureResult.buildFromInkArray(PenInk(floatArrayOf(5f, 5f, 20f, 0f), listOf(bitmap(), bitmap())))!!
        assertEquals(listOf(5f to 5f, 20f to 0f), result.textures.map { it.x to it.y })
        assertEquals(RectF(5f, 0f, 30f, 15f), result.rect)
        // A position with no bitmap and a null ink both give null rather than an empty result.
        assertNull(PenTextureResult.buildFromInkArray(PenInk(floatArrayOf(5f, 5f))))
        assertNull(PenTextureResult.buildFromInkArray(null))
    }

    @Test
    fun appendMakesANewResultAndLeavesBothAlone() {
        val a = texture(bitmap(), RectF(0f, 0f, 1f, 1f))
        val b = texture(bitmap(), RectF(10f, 5f, 11f, 6f))
        val merged = a.append(b) as PenTextureResult
        assertEquals(a.textures + b.textures, merged.textures)
        assertEquals(RectF(0f, 0f, 11f, 6f), merged.rect)
        // a keeps its single texture and its rect, so append leaves the receiver unchanged.
        assertEquals(1, a.textures.size)
        assertEquals(RectF(0f, 0f, 1f, 1f), a.rect)
    }

    @Test
    fun listRenderDrawsEveryRealInkAndOnlyTheLastPrediction() {
        val real = List(3) { bitmap() }
        val prediction = List(3) { bitmap() }
        // The expected order is all three real bitmaps and then only prediction[2], so earlier
        // predictions are not drawn.
        val pairs = List(3) { Pair<PenResult?, PenResult?>(texture(real[it]), texture(prediction[it])) }
        assertEquals(real + prediction[2], drawn { pairs.render(it, Paint()) })
    }

    @Test
    fun clearCacheClearsRealInkOnly() {
        val cleared = mutableListOf<String>()
        class Named(val name: String) : PenResult(RectF()) {
            override fun clearCache() { cleared.add(name) }
            override fun draw(canvas: Canvas, paint: Paint) {}
            override fun append(add: PenResult): PenResult? = null
        }
        // Only the first element of each pair is cleared (a1, not p1 or p2), and a null first
        // element is skipped.
        listOf(Pair<PenResult?, PenResult?>(Named("a1"), Named("p1")), Pair(null, Named("p2"))).clearCache()
        assertEquals(listOf("a1"), cleared)
    }

    /**
     * Real ink uses bitmaps 0, 2 and 4, predictions use 1, 3 and 5, and the final result carries
     * only the prediction 6.
     */
    private fun addFourResults(render: Probe): List<Bitmap> {
        val bitmaps = List(7) { bitmap() }
        for (i in 0 until 3) render.addPenResult(Pair(texture(bitmaps[2 * i]), texture(bitmaps[2 * i + 1])))
        render.addPenResult(Pair(null, texture(bitmaps[6])))
        return bitmaps
    }

    @Test
    fun mergedRenderHoldsAllRealInkWithTheLatestPrediction() {
        val render = Probe(segment = false)
        val bitmaps = addFourResults(render)
        // Without segmenting, all four results fold into one entry that draws the three real
        // bitmaps and only the latest prediction.
        assertEquals(1, render.entries.size)
        assertEquals(listOf(bitmaps[0], bitmaps[2], bitmaps[4], bitmaps[6]), drawn { render.render(it, Paint()) })
    }

    @Test
    fun segmentedRenderKeepsOneEntryPerResult() {
        val render = Probe(segment = true)
        val bitmaps = addFourResults(render)
        assertEquals(4, render.entries.size)
        assertEquals(listOf(bitmaps[0], bitmaps[2], bitmaps[4], bitmaps[6]), drawn { render.render(it, Paint()) })
    }

    @Test
    fun penRectMapsItsRectsAndDropsEmptyOnes() {
        val penRect = PenRect().apply { limitRectList.add(Rect(0, 0, 10, 10)); excludeRectList.add(Rect(1, 1, 2, 2)) }
        penRect.applyMatrix(Matrix().apply { setScale(2f, 2f) })
        assertEquals(listOf(Rect(0, 0, 20, 20)), penRect.limitRectList)
        assertEquals(listOf(Rect(2, 2, 4, 4)), penRect.excludeRectList)
        val limits = penRect.limitRectList
        penRect.applyMatrix(null)
        penRect.applyMatrix(Matrix())
        // Neither a null matrix nor the identity replaces the list object.
        assertSame(limits, penRect.limitRectList)
        penRect.merge(PenRect().apply { limitRectList.add(Rect(5, 5, 6, 6)) })
        assertEquals(listOf(Rect(0, 0, 20, 20), Rect(5, 5, 6, 6)), penRect.limitRectList)
        // A zero scale collapses every rect, and the empty rects are removed from both lists.
        penRect.applyMatrix(Matrix().apply { setScale(0f, 0f) })
        assertEquals(emptyList<Rect>(), penRect.limitRectList + penRect.excludeRectList)
    }
}
