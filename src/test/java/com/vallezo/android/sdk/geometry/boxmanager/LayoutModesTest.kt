/*
 * Builds each layout manager from small page lists through the load fixture and checks where pages
 * land and which ids are visible after scrolling, pinching, panning or updating data. setUp
 * initialises ResManager before any manager is built. Scroll distances equal one viewport, so a
 * single scrollBy moves exactly one screen or row. The dual managers use 1000x1500 pages in a
 * 2000x1500 viewport, so two pages fill a row and the third sits alone on the next. The
 * single-page tests also check how pans, offsets and too-small scales are kept inside the page.
 */
package com.vallezo.android.sdk.geometry.boxmanager

import android.graphics.Matrix
import android.graphics.RectF
import com.vallezo.android.sdk.geometry.data.BoxCellInfo
import com.vallezo.android.sdk.geometry.data.BoxExtraInfo
import com.vallezo.android.sdk.geometry.fling
import com.vallezo.android.sdk.geometry.load
import com.vallezo.android.sdk.geometry.mixedPages
import com.vallezo.android.sdk.geometry.page
import com.vallezo.android.sdk.geometry.pages
import com.vallezo.android.sdk.geometry.visibleIds
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.utils.ResManager
import org.apache.commons.lang3.Range
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The nine layout modes, each through its own manager. */
@RunWith(RobolectricTestRunner::class)
class LayoutModesTest {

    @Before
    fun setUp() {
        ResManager.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun verticalPagingShowsOnePagePerScreen() {
        // Pages of 1000x2000 in a 1000x2000 viewport, so scrolling 2000 moves to exactly the
        // second page, which also becomes the current box.
        val manager = VBoxManager().load(pages(3, 1000f, 2000f), 1000f, 2000f)
        manager.scrollBy(0f, 2000f)
        assertEquals(listOf("p1"), manager.visibleIds())
        assertEquals("p1", manager.currentBoxId)
    }

    @Test
    fun horizontalPagingShowsOnePagePerScreen() {
        val manager = HBoxManager().load(pages(3, 1000f, 2000f), 1000f, 2000f)
        manager.scrollBy(1000f, 0f)
        assertEquals(listOf("p1"), manager.visibleIds())
    }

    @Test
    fun verticalContinuousStacksPagesWithScaledGap() {
        // With gap 10 at scale 1, each 2000-tall page starts 2010 below the previous one, giving
        // tops of 0, 2010 and 4020.
        val manager = VBoxContinuousManager().apply { gap = 10f }.load(pages(3, 1000f, 2000f), 1000f, 2000f)
        assertEquals(listOf(0f, 2010f, 4020f), manager.copyBoxList().map { it.box.top })
        manager.scrollTo("p1")
        assertEquals(listOf("p1"), manager.visibleIds())
        // In continuous mode a fast vertical fling switches no screen, so the action type is NONE.
        // The test also expects frictionX to be Float.MAX_VALUE.
        val args = manager.createRxScrollerArgs(fling(0f, 3000f, 0f, 0f, "p1"))
        assertEquals(Float.MAX_VALUE, args.frictionX)
        assertEquals(RxScrollerArgs.FlingActionType.NONE, args.flingActionType)
    }

    @Test
    fun horizontalContinuousPlacesPagesSideBySide() {
        // Side by side with gap 10, the lefts are 0, 1010 and 2020, and scrolling to p2 shows it
        // alone.
        val manager = HBoxContinuousManager().apply { gap = 10f }.load(pages(3, 1000f, 2000f), 1000f, 2000f)
        assertEquals(listOf(0f, 1010f, 2020f), manager.copyBoxList().map { it.box.left })
        manager.scrollTo("p2")
        assertEquals(listOf("p2"), manager.visibleIds())
    }

    @Test
    fun horizontalTwoUpPagesRowByRow() {
        // p0 and p1 fill the first 2000-wide row. Scrolling one viewport width shows p2 alone on
        // the second row.
        val manager = HDualBoxManager().load(pages(3, 1000f, 1500f), 2000f, 1500f)
        assertEquals(listOf("p0", "p1"), manager.visibleIds())
        manager.scrollBy(2000f, 0f)
        assertEquals(listOf("p2"), manager.visibleIds())
    }

    @Test
    fun verticalTwoUpPagesRowByRow() {
        // The same rows stacked vertically: scrolling one viewport height of 1500 reaches the row
        // holding only p2.
        val manager = VDualBoxManager().load(pages(3, 1000f, 1500f), 2000f, 1500f)
        assertEquals(listOf("p0", "p1"), manager.visibleIds())
        manager.scrollBy(0f, 1500f)
        assertEquals(listOf("p2"), manager.visibleIds())
    }

    @Test
    fun horizontalTwoUpPinchOnAMixedRowKeepsTheFocalPoint() {
        // Fit scale 690 / 800; the viewport shows only the row of c (landscape) and d.
        val manager = HDualBoxManager().apply { gap = 10f }.load(mixedPages("abcde", 'c'), 1400f, 1000f, 0.8625f)
        // Scrolling one viewport width reaches the second row. A 2x pinch about 700, 500 keeps
        // that focal point fixed, so the viewport top becomes (0 + 500) * 2 - 500 = 500, within 5.
        manager.scrollTo(1400f, 0f)
        manager.applyMatrix(Matrix().apply { setScale(2f, 2f, 700f, 500f) }, Range.between(1f, 5f))
        assertEquals(500f, manager.viewport.box.top, 5f)
    }

    @Test
    fun verticalTwoUpPinchOnAMixedRowKeepsTheFocalPoint() {
        val manager = VDualBoxManager().apply { gap = 10f }.load(mixedPages("abcde", 'c'), 1400f, 1000f, 0.8625f)
        // Here the second row starts at y 1000, so the same pinch gives a top of (1000 + 500) * 2
        // - 500 = 2500.
        manager.scrollTo(0f, 1000f)
        manager.applyMatrix(Matrix().apply { setScale(2f, 2f, 700f, 500f) }, Range.between(1f, 5f))
        assertEquals(2500f, manager.viewport.box.top, 5f)
    }

    @Test
    fun verticalTwoUpContinuousStacksRows() {
        // The continuous two-up stacking gives the same row grouping as paging: p0 and p1 first,
        // then p2 one viewport height down.
        val manager = VDualBoxContinuousManager().load(pages(3, 1000f, 1500f), 2000f, 1500f)
        assertEquals(listOf("p0", "p1"), manager.visibleIds())
        manager.scrollBy(0f, 1500f)
        assertEquals(listOf("p2"), manager.visibleIds())
    }

    @Test
    fun singlePageKeepsAPanAndPrefetchesTheNext() {
        // Loaded at scale 2, p0 is 2000x4000 in a 1000x2000 viewport. A pan of -300, -400
        // therefore stays inside the page and moves the viewport to 300, 400. The next screen
        // still prefetches p1.
        val manager = SinglePageBoxManager().load(pages(2, 1000f, 2000f), 1000f, 2000f, 2f)
        manager.scrollTo("p0")
        manager.applyMatrix(Matrix().apply { setTranslate(-300f, -400f) }, Range.between(1f, 5f))
        assertEquals(300f, manager.viewport.box.left)
        assertEquals(400f, manager.viewport.box.top)
        assertEquals(listOf("p1"), manager.collectNextViewportVisibleBoxList().map { it.id })
    }

    @Test
    fun singlePageKeepsTheZoomOnAPanAfterMovingToAnotherPage() {
        // Landscape b is 1131 wide and loaded at scale 1.5. A pure pan must report scale 1.5, and
        // after it is applied b's box stays 1131 * 1.5 = 1696.5 wide.
        val manager = SinglePageBoxManager().load(mixedPages("abc", 'b'), 600f, 900f, 1.5f)
        manager.scrollTo("b")
        val pan = Matrix().apply { setTranslate(-100f, -50f) }
        assertEquals(1.5f, manager.toBoxManagerViewArgs(pan, Range.between(1f, 5f)).scale, 1e-4f)
        manager.applyMatrix(pan, Range.between(1f, 5f))
        assertEquals(1131f * 1.5f, manager.findBoxInfoByPageId("b")!!.box.width(), 0.01f)
    }

    @Test
    fun singlePageRaisesATooSmallScaleForTheBoxesToo() {
        // Loaded at 0.5, below the fit scale of 1 for a 1000 page in a 1000 viewport, the scale is
        // raised to 1. This applies to both the viewport and the page boxes.
        val manager = SinglePageBoxManager().load(pages(2, 1000f, 2000f), 1000f, 2000f, 0.5f)
        assertEquals(1f, manager.viewport.actualScale)
        assertEquals(1000f, manager.findBoxInfoByPageId("p0")!!.box.width())
    }

    @Test
    fun singlePageScrollWithAnOffsetStaysInsideTheNewPage() {
        val manager = SinglePageBoxManager().load(mixedPages("abc", 'b'), 600f, 900f, 1.5f)
        // The requested offset of 500 would end the 900-tall viewport at 1400, past b's bottom. It
        // is pulled back to start at 1200 - 900 = 300.
        manager.scrollTo("b", 0f, 500f)
        // Page b is 1200 tall at scale 1.5.
        assertEquals(RectF(0f, 300f, 600f, 1200f), manager.viewport.box)
    }

    @Test
    fun draftPlacesCellsOnAGrid() {
        // Four 500x500 cells, at rows 0–1 and columns 0–1, are placed at column * 500, row * 500.
        // So c11 lands at 500, 500, 1000, 1000, and all four are visible in the 600x600 viewport.
        val cells = listOf(0 to 0, 0 to 1, 1 to 0, 1 to 1).map { (row, column) ->
            page("c$row$column", 500f, 500f).apply {
                extraInfo = BoxExtraInfo().apply { boxCellInfo = BoxCellInfo(row, column) }
            }
        }
        val manager = DraftBoxManager { page("new", 500f, 500f) }.load(cells, 600f, 600f)
        assertEquals(RectF(500f, 500f, 1000f, 1000f), manager.findBoxInfoByPageId("c11")!!.box)
        assertEquals(listOf("c00", "c01", "c10", "c11"), manager.visibleIds())
        // Updating with only the first cell drops the other three from both the box list and the
        // visible set.
        manager.updateDataAndApplyScale(cells.take(1))
        assertEquals(listOf("c00"), manager.copyBoxList().map { it.id })
        assertEquals(listOf("c00"), manager.visibleIds())
    }
}
