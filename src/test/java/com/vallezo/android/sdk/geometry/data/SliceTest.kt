/*
 * Builds SliceInfo tiles over fixture pages, each given a 100x100 ARGB_8888 bitmap wrapped in a
 * SafeBitmap. It checks cache keys, display matrices, dirty-rect mapping, and bitmap copying
 * between tiles. It also checks eviction and scale lookup in a SliceLruCache sized by a
 * SizeConfig.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.data.bitmap.SafeBitmap
import com.vallezo.android.sdk.geometry.page
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Page tiles: description, partial redraw and the byte-budgeted cache. */
@RunWith(RobolectricTestRunner::class)
class SliceTest {

    /**
     * The default rect for every tile built by the tile helper.
     */
    private val tileRect = RectF(0f, 0f, 512f, 512f)

    private fun bitmap(color: Int = Color.TRANSPARENT) =
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    /**
     * createNote makes the tile, then the helper gives it a bitmap filled with the given colour.
     */
    private fun tile(boxInfo: BoxInfo, color: Int = Color.TRANSPARENT) =
            SliceInfo.createNote(boxInfo, tileRect).apply { safeBitmap = SafeBitmap.create(bitmap(color)) }

    /**
     * A page scaled by setScale, so cached tiles differ in their box's actualScale.
     */
    private fun pageAt(scale: Float) = page("p", 1000f, 2000f).apply { setScale(scale) }

    @Test
    fun cacheBudgetFollowsTheViewport() {
        // The default SizeConfig's byte budget. A zero viewport still yields a non-zero
        // per-viewport byte count.
        assertEquals(196_608_000, SizeConfig().bitmapCacheMaxByteCount())
        assertEquals(1_048_576, SizeConfig(Size(0, 0)).bytePerViewport)
    }

    @Test
    fun tileIsKeyedAndScaledForDisplay() {
        val boxInfo = page("p", 1000f, 2000f)
        // The content key begins with the first argument, the word CONTENT, the path and the page
        // id, in that order.
        assertTrue(SliceInfo.createContent("v", boxInfo, "path", tileRect).cacheKey().startsWith("v_CONTENT-path-p-"))
        val note = SliceInfo.createNote(boxInfo, RectF(512f, 0f, 1024f, 512f))
        // The tile at x 512 is rescaled to a page at scale 2. Its page display matrix maps 0, 0 to
        // 1024, 0 and 1, 1 to 1026, 2: it scales by 2 and shifts by 512 * 2.
        note.toScaleSliceInfo(boxInfo.copy().apply { actualScale = 2f })
        val points = floatArrayOf(0f, 0f, 1f, 1f).also { note.pageDisplayMatrix.mapPoints(it) }
        assertArrayEquals(floatArrayOf(1024f, 0f, 1026f, 2f), points, 0.001f)
    }

    @Test
    fun dirtyRectIsMappedIntoThePageAndCopied() {
        val old = SliceInfo.createNote(page("p", 1000f, 2000f), RectF(100f, 0f, 612f, 512f))
        // The tile starts at x 100. The expected page rect has its left and top floored, 110.6 to
        // 110 and 20.3 to 20, with right 151.4 and bottom 61.7.
        val dirty = old.getPageRectF(RectF(110.6f, 20.3f, 150f, 60f))
        assertArrayEquals(floatArrayOf(110f, 20f, 151.4f, 61.7f), floatArrayOf(dirty.left, dirty.top, dirty.right, dirty.bottom), 0.001f)
        old.safeBitmap = SafeBitmap.create(bitmap(Color.RED))
        val new = tile(page("p", 1000f, 2000f), Color.BLUE)
        // Copying from the blue tile with a null rect makes the red bitmap's pixels identical to
        // the blue one's.
        assertTrue(old.updateBitmapDirtyRect(new, null).isSuccess)
        assertTrue(old.safeBitmap.bitmap!!.sameAs(new.safeBitmap.bitmap))
    }

    @Test
    fun cacheEvictsTheOldestTileWithoutRecyclingTheCallersBitmap() {
        // Saving three tiles into this budget evicts a, the first saved. Its bitmap is not
        // recycled, and its state still reads IN_CACHE.
        val cache = SliceLruCache(SizeConfig(Size(100, 100), 2))
        val tiles = listOf("a", "b", "c").map { tile(page(it, 1000f, 2000f)) }
        assertTrue(cache.saveBitmapListToCache(tiles).isSuccess)
        assertNull(cache.get(tiles[0].cacheKey()))
        assertFalse(tiles[0].safeBitmap.bitmap!!.isRecycled)
        assertEquals(SliceInfo.State.IN_CACHE, tiles[0].state)
    }

    @Test
    fun displayCachePrefersTheSmallestScaleAtOrAboveTheRequest() {
        val cache = SliceLruCache(SizeConfig(Size(100, 100), 10))
        // Tiles are cached at scales 0.5, 1 and 2. A request at 1.5 gets 2, the smallest at or
        // above it. A request at 3, with nothing above, also gets 2.
        listOf(0.5f, 1f, 2f).forEach { cache.saveBitmapToCache(tile(pageAt(it))) }
        assertEquals(2f, cache.findDisplayCache(tile(pageAt(1.5f)))!!.boxInfo.actualScale)
        assertEquals(2f, cache.findDisplayCache(tile(pageAt(3f)))!!.boxInfo.actualScale)
    }
}
