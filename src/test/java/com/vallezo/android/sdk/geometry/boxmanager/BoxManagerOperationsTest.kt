/*
 * Exercises the shared BoxManager operations on a VBoxManager that setUp builds fresh for each
 * test. At scale 1 each page fills exactly one screen, and page i starts at y = 2000 * i.
 * ResManager.init runs before the manager is loaded through the load fixture, which calls setData,
 * setViewport and initScale in that order. The tests cover pinch clamping, rebound, fling
 * decisions, scale ranges, refitting, neighbour prefetch, resizing and lookups.
 */
package com.vallezo.android.sdk.geometry.boxmanager

import android.graphics.Matrix
import android.graphics.RectF
import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.extension.getMatrixTransY
import com.vallezo.android.sdk.extension.getMatrixValue
import com.vallezo.android.sdk.geometry.fling
import com.vallezo.android.sdk.geometry.load
import com.vallezo.android.sdk.geometry.mixedPages
import com.vallezo.android.sdk.geometry.pages
import com.vallezo.android.sdk.geometry.visibleIds
import com.vallezo.android.sdk.rx.RxScrollerArgs.FlingActionType
import com.vallezo.android.sdk.utils.ResManager
import org.apache.commons.lang3.Range
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Operations every manager offers, on vertical paging: three 1000x2000 pages, viewport 1000x2000. */
@RunWith(RobolectricTestRunner::class)
class BoxManagerOperationsTest {

    private lateinit var manager: VBoxManager

    @Before
    fun setUp() {
        ResManager.init(RuntimeEnvironment.getApplication())
        manager = VBoxManager().load(pages(3, 1000f, 2000f), 1000f, 2000f)
    }

    @Test
    fun pinchIsClampedInDisplayUnitsAndReboundKeepsTheViewportInThePage() {
        // A 2x pinch is clamped to 1.5, the top of the allowed range. The viewport origin stays at
        // 0, 0.
        val viewArgs = manager.toBoxManagerViewArgs(Matrix().apply { setScale(2f, 2f) }, Range.between(1f, 1.5f))
        assertEquals(1.5f, viewArgs.scale)
        assertEquals(0f, viewArgs.viewportLeft)
        assertEquals(0f, viewArgs.viewportTop)
        // Translating the content down by 500 would open a gap above the first page. The rebound
        // matrix is expected to bring the y translation back to 0.
        val rebound = manager.loadReboundMatrix(Matrix().apply { setTranslate(0f, 500f) })
        assertEquals(0f, rebound.getMatrixValue().getMatrixTransY())
    }

    @Test
    fun flingSwitchesToTheNextPageOrRebounds() {
        // After scrolling 300 into p0, a fast velocity of 5000 switches to the next screen,
        // limited at p0's bottom, 2000. The expected velocityY is 5100, 100 more than the velocity
        // passed in, and the abort animation stays off.
        manager.scrollBy(0f, 300f)
        val next = manager.createRxScrollerArgs(fling(0f, 5000f, 0f, 0f, "p0"))
        assertEquals(FlingActionType.NEXT_SCREEN, next.flingActionType)
        assertEquals(2000f, next.limitRect.bottom)
        assertEquals(5100f, next.velocityY)
        assertFalse(next.enabledAbortFlingAnimation)
        // A velocity of 100 is too slow to change screen, so the fling rebounds to the current
        // one.
        val slow = manager.createRxScrollerArgs(fling(0f, 100f, 0f, 0f, "p0"))
        assertEquals(FlingActionType.REBOUND_CURRENT_SCREEN, slow.flingActionType)
    }

    @Test
    fun scaleWithinRangeClampsTheDisplayScale() {
        // In a 500x1000 viewport the fit scale is 0.5. The expected numbers match a request read
        // as actual scale 4: that is display scale 4 / 0.5 = 8, clamped to 5, which gives an
        // actual scale of 5 * 0.5 = 2.5.
        manager.load(pages(3, 1000f, 2000f), 500f, 1000f)
        manager.initScaleWithinRange(4f, Range.between(1f, 5f))
        assertEquals(5f, manager.currentDisplayScale())
        assertEquals(2.5f, manager.viewport.actualScale)
    }

    @Test
    fun fittingTwiceKeepsTheLayout() {
        // The continuous layout uses gap 20, with portrait a and c and landscape b, in a 600x900
        // viewport at scale 0.5. Fitting to the same viewport a second time must leave every box
        // exactly where the first fit put it.
        val continuous = VBoxContinuousManager().apply { gap = 20f }.load(mixedPages("abc", 'b'), 600f, 900f, 0.5f)
        continuous.scaleToViewportWithAspectScaleCheck(RectF(0f, 0f, 600f, 900f))
        val once = continuous.copyBoxList().map { it.box }
        continuous.scaleToViewportWithAspectScaleCheck(RectF(0f, 0f, 600f, 900f))
        assertEquals(once, continuous.copyBoxList().map { it.box })
    }

    @Test
    fun neighbourScreensArePrefetched() {
        // At the top of p0, the next screen holds only p1 and there is no previous screen. A strip
        // from y 1900 to 2100 crosses the p0/p1 border at 2000, so both pages intersect it.
        assertEquals(listOf("p1"), manager.collectNextViewportVisibleBoxList().map { it.id })
        assertEquals(emptyList<String>(), manager.collectPrevViewportVisibleBoxList().map { it.id })
        val intersecting = manager.collectIntersectsVisibleBoxList(RectF(0f, 1900f, 1000f, 2100f))
        assertEquals(listOf("p0", "p1"), intersecting.map { it.id })
    }

    @Test
    fun resizeKeepsTheFirstVisiblePage() {
        // Scrolled to p1 at y 2000, halving the viewport must keep p1 first among the visible
        // boxes. The new minimum scale, 0.5, is the 500 width over the 1000 page width.
        manager.scrollBy(0f, 2000f)
        manager.updateViewportSize(Size(500, 1000))
        assertEquals("p1", manager.visibleBoxes().first().id)
        assertEquals(0.5f, manager.currentMinScale)
    }

    @Test
    fun lookupsHandOutCopiesAndEdgesFollowTheViewport() {
        // Offsetting the box returned by the lookup leaves p1 in copyBoxList at its laid-out rect
        // 0, 2000, 1000, 4000. The first/last checks follow the viewport, which moves to p2 on
        // scrollTo.
        manager.findBoxInfoByPageId("p1")!!.box.offset(50f, 50f)
        assertEquals(RectF(0f, 2000f, 1000f, 4000f), manager.copyBoxList()[1].box)
        assertTrue(manager.isFirstPosition())
        manager.scrollTo("p2")
        assertTrue(manager.isLastPosition())
    }
}
