/*
 * Lays out a list of page boxes side by side in one horizontal strip and moves a viewport across
 * them. Each scale change rebuilds a parallel list of display containers, one per box at the same
 * index. Each container is at least one viewport wide at the current display scale, and the union
 * of the containers becomes the bounding and limit rectangles. Scrolling moves the viewport,
 * clamps it vertically to the current box and finds the first container it touches; visibleBoxes
 * then walks on from there to choose the current box and its fit scale. Fling handling turns
 * gesture speed and travel into scroller arguments that page to a neighbour box, rebound onto the
 * current box or scroll freely inside it.
 */
package com.vallezo.android.sdk.geometry.boxmanager

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF

import com.vallezo.android.sdk.common.collections.StringIndexedArrayList
import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.extension.getMatrixScaleX
import com.vallezo.android.sdk.extension.getMatrixScaleY
import com.vallezo.android.sdk.extension.getMatrixTransX
import com.vallezo.android.sdk.extension.getMatrixTransY
import com.vallezo.android.sdk.extension.getMatrixValue
import com.vallezo.android.sdk.extension.getScaleX
import com.vallezo.android.sdk.extension.mapSelfPoint
import com.vallezo.android.sdk.geometry.data.BoxFlingArgs
import com.vallezo.android.sdk.geometry.data.BoxInfo
import com.vallezo.android.sdk.geometry.data.BoxManagerViewArgs
import com.vallezo.android.sdk.geometry.extension.alignCenterHorizontal
import com.vallezo.android.sdk.geometry.extension.alignOrigin
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.leftAlign
import com.vallezo.android.sdk.geometry.extension.limitAndCenterIf
import com.vallezo.android.sdk.geometry.extension.limitAndCenterVerticalIf
import com.vallezo.android.sdk.geometry.extension.moveToEnd
import com.vallezo.android.sdk.geometry.extension.resize
import com.vallezo.android.sdk.geometry.extension.rightAlign
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.utils.MathUtils

import org.apache.commons.lang3.Range

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 横向box管理器
 */
open class HBoxManager : BoxManager() {

    /**
     * Display containers keyed by their index as a string ("0", "1", ...). Only onScaleChanged
     * fills this list, adding one entry per box in order, so index i here matches box i in
     * boxIdIndexedList. Code that reads both lists by a shared index relies on that match.
     */
    private val containerIdIndexedList = StringIndexedArrayList<BoxInfo>({ it.id })
    /**
     * Ratio of the viewport's actual scale to the fit scale of the current box (currentMinScale).
     * initScale keeps it at or above minDisplayScale().
     */
    private var currentDisplayScale: Float = 1f

    /**
     * This only replaces the boxes. Containers, bounds and scale stay as they were until initScale
     * runs, which is why updateDataAndApplyScale calls it next.
     */
    override fun setData(boxList: List<BoxInfo>) {
        boxIdIndexedList.clear()
        boxIdIndexedList.addAll(boxList)
    }

    /**
     * The order matters. The fit scale must come from the new data before initScale divides by it,
     * and the containers that initScale rebuilds must exist before the first-visible search walks
     * them.
     */
    override fun updateDataAndApplyScale(boxList: List<BoxInfo>) {
        setData(boxList)
        updateCurrentMinScale()
        initScale(viewport.actualScale)
        updateFirstVisiblePage()
    }

    override fun indexOf(id: String): Int {
        return boxIdIndexedList.indexOfId(id)
    }

    override fun setViewport(viewport: RectF): BoxManager {
        this.viewport.box.set(viewport)
        return this
    }

    /**
     * With calculate false, the size changes and the current scroll position is kept. Otherwise
     * the first visible box, its scale and its offset are captured before the resize, then
     * reapplied so the same box stays in view at the new size.
     */
    override fun updateViewportSize(size: Size, calculate: Boolean) {
        if (!calculate) {
            viewport.box.resize(size)
            updateLimitRect()
            updateFirstVisiblePage()
        } else {
            var scale = viewport.actualScale
            var boxId: String = currentBoxId
            var x = 0f
            var y = 0f
            val visibleBoxFirst = visibleBoxes().firstOrNull()
            if (visibleBoxFirst != null) {
                //以第一个box View区域外缩放
                boxId = visibleBoxFirst.id
                scale = visibleBoxFirst.actualScale
                x = -visibleBoxFirst.visibleRect.left
                y = -visibleBoxFirst.visibleRect.top
            }
            //更新viewPort兼处理缩放
            viewport.box.resize(size)
            //设置缩放
            initScale(scale)
            //归位
            scrollTo(boxId, x, y)
        }
    }

    /**
     * Returns false when the id is unknown and leaves the viewport untouched. A box no wider than
     * the viewport is centred horizontally and offsetX is ignored. A wider box is left-aligned
     * when both offsets are zero; otherwise the viewport starts at the box origin, moves by the
     * offsets, and is pulled back if more than one container ends up visible.
     */
    override fun scrollTo(boxId: String, offsetX: Float, offsetY: Float): Boolean {
        val pair = boxIdIndexedList.getIndexElementPairWithId(boxId) ?: return false
        firstVisibleIndex = pair.first
        viewport.id = boxId
        val documentRectF = pair.second.box.copy()
        val targetRectF = getTargetDisplayRectF(documentRectF)
        // The target rect is one viewport wide and spans the box's height, so centring it on a
        // narrow box gives equal margins on both sides.
        if (documentRectF.width() <= viewport.width()) {
            targetRectF.alignCenterHorizontal(documentRectF)
            viewport.box.alignOrigin(targetRectF)
            scrollBy(0f, offsetY)
        } else {
            if (offsetX == 0f && offsetY == 0f) {
                //左对齐
                targetRectF.leftAlign(documentRectF)
                viewport.box.alignOrigin(targetRectF)
                //越界矫正
                updateFirstVisiblePage()
            } else {
                //视图左对齐文档
                viewport.box.alignOrigin(documentRectF)
                scrollBy(offsetX, offsetY)
                reboundViewportEnsureSingleDisplayContainerAfterScroll(documentRectF)
            }
        }
        return true
    }

    override fun scrollTo(newX: Float, newY: Float): BoxManager {
        viewport.box.offsetTo(newX, newY)
        updateFirstVisiblePage()
        return this
    }

    override fun scrollBy(dx: Float, dy: Float): BoxManager {
        viewport.offset(dx, dy)
        updateFirstVisiblePage()
        return this
    }

    /**
     * The vertical clamp runs before the search so that the search sees the final viewport
     * position.
     */
    private fun updateFirstVisiblePage() {
        limitAndCenterVertical()
        search()
    }

    /**
     * The index is reset first, so it stays -1 when the container list is empty and when no case
     * below matches. visibleBoxes returns nothing while it is -1.
     */
    private fun search() {
        firstVisibleIndex = -1
        if (containerIdIndexedList.size <= 0) {
            return
        }
        val gapWithScale = gapWithScale()
        val size = containerIdIndexedList.size
        // This loop takes the first container, from the left, whose horCheck against the viewport
        // returns 0. The matching box id is read from boxIdIndexedList at the same index.
        for (i in 0 until size) {
            val container = containerIdIndexedList[i]
            val horCheck = container.horCheck(viewport, gapWithScale)
            if (horCheck == 0) {
                firstVisibleIndex = i
                viewport.id = boxIdIndexedList[i].id
                return
            }
        }
        // If nothing matched and the viewport lies wholly left of the strip, it snaps to the first
        // container's left edge. If it runs past the strip's right end, it is moved to the end of
        // the last container.
        var container = containerIdIndexedList.first()
        if (viewport.right() < container.left()) {
            firstVisibleIndex = 0
            viewport.id = boxIdIndexedList.first().id
            viewport.box.leftAlign(container.box)
            return
        }
        container = containerIdIndexedList.last()
        if (viewport.right() > container.right()) {
            firstVisibleIndex = containerIdIndexedList.size - 1
            viewport.id = boxIdIndexedList.last().id
            viewport.box.moveToEnd(container.box, false)
        }
    }

    /**
     * Besides returning copies of the visible boxes, this sets currentBoxId, currentMinScale and
     * viewport.actualScale. updateCurrentBoxId calls it only for those side effects.
     */
    override fun visibleBoxes(): List<BoxInfo> {
        val visibleBoxInfoList = arrayListOf<BoxInfo>()
        if (firstVisibleIndex < 0) {
            return visibleBoxInfoList
        }

        //间隙
        val gapWithScale = gapWithScale()
        val lastVisibleRegion = RectF()
        // Containers are ordered left to right, so the walk stops at the first one that horCheck
        // rejects. A container that passes horCheck but does not intersect the viewport's width is
        // skipped without stopping the walk.
        for (i in firstVisibleIndex until containerIdIndexedList.size) {
            val pageContainer = containerIdIndexedList[i]
            val checkXY = pageContainer.horCheck(viewport, gapWithScale)
            if (checkXY != 0) break
            if (!pageContainer.isVisibleIntersectWidth(viewport)) {
                log("not visible width")
                continue
            }
            val boxInfo = boxIdIndexedList[i]
            val resultBox = boxInfo.copy()
            resultBox.updateVisibleRect(viewport.box)
            visibleBoxInfoList.add(resultBox)
            // The current box is the one with the widest visible region. Because the test is
            // strictly greater, a tie keeps the earlier box. For example, visible widths of 400,
            // 600 and 600 pick the second box.
            updateCurrentBoxInfo(resultBox, lastVisibleRegion) { visibleRegion: RectF, lastVisibleRegion: RectF ->
                //当前显示区域宽度大于前面box
                visibleRegion.width() > lastVisibleRegion.width()
            }
        }
        updateCurrentMinScale(currentBoxId)
        updateViewportActualScale()
        if (DEBUG_LOG) {
            log("visibleBoxInfo size = ${visibleBoxInfoList.size}")
        }
        return visibleBoxInfoList
    }

    /**
     * This runs visibility for a hypothetical viewport and then restores every field it touched.
     * For example, an actual scale of 1 and viewArgs.scale of 2 give scaleVisual 0.5, which is
     * applied to the viewport rect before the search.
     */
    override fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo> {
        val oldViewport = viewport.copy()
        val oldFirstVisiblePageIndex = firstVisibleIndex
        val oldCurrentPageId = currentBoxId
        val oldCurrentMinScale = currentMinScale
        var visibleBoxInfoList: MutableList<BoxInfo> = arrayListOf()
        try {
            val scaleVisual = oldViewport.actualScale / viewArgs.scale
            viewport.box.offsetTo(viewArgs.viewportLeft, viewArgs.viewportTop)
            viewport.box.scaleRect(scaleVisual)
            updateFirstVisiblePage()
            visibleBoxInfoList.addAll(visibleBoxes())
        } catch (ex: Throwable) {
            ex.printStackTrace()
        } finally {
            viewport = oldViewport
            firstVisibleIndex = oldFirstVisiblePageIndex
            currentMinScale = oldCurrentMinScale
            currentBoxId = oldCurrentPageId
        }
        // This conversion runs after the restore, so each visible rect is recomputed against the
        // restored viewport, not the hypothetical one.
        return convertToVisibleBoxList(visibleBoxInfoList)
    }

    override fun convertToVisibleBoxList(list: List<BoxInfo>): List<BoxInfo> {
        list.forEach { updateToVisibleBox(it) }
        return list
    }

    override fun updateToVisibleBox(box: BoxInfo) {
        box.updateVisibleRect(viewport.box)
    }

    /**
     * This takes the first box that intersects the rect, then the unbroken run of boxes after it.
     * It depends on the boxes being ordered left to right, as onScaleChanged lays them out. Stored
     * boxes are copied, never returned directly.
     */
    override fun collectIntersectsVisibleBoxList(documentRectF: RectF): List<BoxInfo> {
        val visibleBoxInfoList = arrayListOf<BoxInfo>()
        val firstIntersectsIndex = boxIdIndexedList.indexOfFirst { box -> RectF.intersects(documentRectF, box.box) }
        if (firstIntersectsIndex < 0) {
            return visibleBoxInfoList
        }
        for (i in firstIntersectsIndex until boxIdIndexedList.size) {
            val box = boxIdIndexedList[i]
            if (!RectF.intersects(documentRectF, box.box)) {
                break
            }
            val visibleBox = box.copy()
            updateToVisibleBox(visibleBox)
            visibleBoxInfoList.add(visibleBox)
        }
        return visibleBoxInfoList
    }

    private fun visibleContainerBoxes(): List<BoxInfo> {
        val visibleBoxInfoList = arrayListOf<BoxInfo>()
        if (firstVisibleIndex < 0) {
            return visibleBoxInfoList
        }
        //间隙
        val gapWithScale = gapWithScale()
        for (i in firstVisibleIndex until containerIdIndexedList.size) {
            val pageContainer = containerIdIndexedList[i]
            val checkXY = pageContainer.horCheck(viewport, gapWithScale)
            if (checkXY != 0) break
            if (!pageContainer.isVisibleIntersectWidth(viewport)) {
                log("not visible width")
                continue
            }
            visibleBoxInfoList.add(pageContainer)
        }
        return visibleBoxInfoList
    }

    private fun updateViewportActualScale() {
        getCurrentOrFirstBoxInfo()?.let {
            viewport.actualScale = it.actualScale
        }
    }

    /**
     * The rect used is the viewport shifted right by its own width, which is the next screen's
     * area in document coordinates.
     */
    override fun collectNextViewportVisibleBoxList(): List<BoxInfo> {
        val targetDocumentRect = viewport.box.copy()
        targetDocumentRect.offset(targetDocumentRect.width(), 0f)
        return collectIntersectsVisibleBoxList(targetDocumentRect)
    }

    override fun collectPrevViewportVisibleBoxList(): List<BoxInfo> {
        //上一个视窗位置
        val targetDocumentRect = viewport.box.copy()
        targetDocumentRect.offset(-targetDocumentRect.width(), 0f)
        return collectIntersectsVisibleBoxList(targetDocumentRect)
    }

    override fun pageCount(): Int {
        return boxIdIndexedList.size
    }

    override fun setScale(scale: Float) {
        initScale(scale)
    }

    /**
     * The fit scale of the current box is refreshed first, because the display scale is derived
     * from it. For example, with a fit scale of 0.5, a request of 0.4 gives 0.8, which is clamped
     * to 1, so the actual scale becomes 0.5. A request of 1.0 gives a display scale of 2 and keeps
     * 1.0.
     */
    override fun initScale(scale: Float) {
        updateCurrentMinScale(currentBoxId)
        currentDisplayScale = scale / currentMinScale
        val minDisplayScale = minDisplayScale()
        if (currentDisplayScale < minDisplayScale) {
            currentDisplayScale = minDisplayScale
            val minScale = currentMinScale * currentDisplayScale
            viewport.actualScale = minScale
        } else {
            viewport.actualScale = scale
        }
        // The argument is shadowed inside onScaleChanged, which works only from
        // currentDisplayScale.
        onScaleChanged(scale)
    }

    override fun currentDisplayScale(): Float {
        return currentDisplayScale
    }

    private fun getCurrentOrFirstContainer(): BoxInfo? {
        return getCurrentOrFirstBoxInfo()?.let { boxInfo ->
            val index = boxIdIndexedList.indexOfId(boxInfo.id)
            containerIdIndexedList.getOrNull(index)
        }
    }

    private fun getCurrentDisplayRectF() = getCurrentOrFirstBoxInfo()?.box?.copy()

    /**
     * Each pass starts from the viewport's zero-origin size scaled by the display scale. Every box
     * is fitted into a copy of that rect. A box whose rounded width exceeds the container widens
     * it. A running offset places boxes and containers one after another. For example, with a
     * viewport 1000 wide and fitted widths of 800 and 1200, the containers become [0,1000] and
     * [1000,2200].
     */
    private fun onScaleChanged(scale: Float) {
        containerIdIndexedList.clear()
        val scale = currentDisplayScale()
        val initRectF = viewport.toZeroOriginRoundRectF().also { it.scaleRect(scale) }
        var offset = 0.0
        boxIdIndexedList.forEachIndexed { index, boxInfo ->
            val display = BoxInfo("$index", initRectF.copy())
            display.actualScale = scale
            var currentWidth = display.box.width().toDouble()
            boxInfo.scaleToViewportWithAspectScaleCheck(display.box, alignOrigin = false)
            val nextWidth = boxInfo.width().toDouble()
            // Rounding both widths before comparing them stops a sub-pixel excess from widening
            // the container. For example, 1000.4 against 1000 rounds to 1000 both times, so the
            // container stays the same.
            if (Math.rint(nextWidth) > Math.rint(currentWidth)) {
                display.box.right = nextWidth.toFloat()
                currentWidth = nextWidth
            }
            // The box keeps the left position produced by the fit and is shifted by the total
            // width of the containers before it.
            val xStart = boxInfo.box.left + offset
            boxInfo.box.left = xStart.toFloat()
            boxInfo.box.right = (xStart + nextWidth).toFloat()
            // This runs after the box's horizontal bounds change, so that child rects follow the
            // box's new position.
            boxInfo.updateChildrenDisplayRectF()
            display.box.apply {
                left = offset.toFloat()
                top = boxInfo.box.top
                offset += currentWidth
                right = offset.toFloat()
                bottom = boxInfo.box.bottom
            }
            containerIdIndexedList.add(display)
        }
        updatePagesBoundingRect()
    }

    /**
     * The bounding rect is the union of all containers. It is empty when there are none, and the
     * limit rect is then copied from it.
     */
    override fun updatePagesBoundingRect() {
        boundingRect.setEmpty()
        containerIdIndexedList.forEach { container ->
            if (boundingRect.isEmpty) {
                boundingRect.set(container.box)
            } else {
                boundingRect.union(container.box)
            }
        }
        updateLimitRect()
    }

    /**
     * The axis with the larger speed gets friction 1. The other axis gets Float.MAX_VALUE
     * friction, which keeps it from moving, and its start can be restored to where the scroll
     * began, undoing drift from the gesture.
     */
    private fun createContinuousFlingScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.velocityX = args.velocityX
        scrollerArgs.velocityY = args.velocityY
        scrollerArgs.limitRect = viewportLimitRect.copy()
        if (abs(args.velocityX) > abs(args.velocityY)) {
            scrollerArgs.startX = viewport.box.left
            scrollerArgs.startY = if (args.isRestoreScrollBegin) args.scrollBeginY else viewport.box.top
            scrollerArgs.frictionX = 1f
            scrollerArgs.frictionY = Float.MAX_VALUE
        } else {
            scrollerArgs.startX = if (args.isRestoreScrollBegin) args.scrollBeginX else viewport.box.left
            scrollerArgs.startY = viewport.box.top
            scrollerArgs.frictionX = Float.MAX_VALUE
            scrollerArgs.frictionY = 1f
        }
        return scrollerArgs
    }

    override fun isEnabledContinuousScroll() = false

    /**
     * Free scrolling inside the current box applies when there is no current box, or when at most
     * one container is visible and the viewport lies fully inside a box wider than itself.
     * Otherwise a clearly horizontal fling fast enough pages to a neighbour, and anything else
     * rebounds onto the current box.
     */
    override fun createRxScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val visibleContainerBoxes = visibleContainerBoxes()
        val roundRectF = getCurrentDisplayRectF() ?: return createContinuousScrollCurrentScrollerArgs(args)
        if (visibleContainerBoxes.size <= 1 && roundRectF.width() > viewport.width()
                && viewport.right() <= roundRectF.right && viewport.left() >= roundRectF.left) {
            log("continuous fling in current display rect")
            return createContinuousScrollCurrentScrollerArgs(args)
        }
        val userVelocityX = args.velocityX
        val minVelocity = minFlingVelocity
        val leftDiff = abs(viewport.left() - args.scrollBeginX)
        val topDiff = abs(viewport.top() - args.scrollBeginY)
        // True only when horizontal speed beats vertical speed and the viewport has moved further
        // horizontally than vertically since the scroll began. For example, a horizontal travel of
        // 150 against a vertical travel of 20 passes, given the speed condition.
        val yCanScroll = (abs(args.velocityY) < abs(args.velocityX)) && (topDiff < leftDiff)
        val xReachMinVelocity = abs(userVelocityX) >= minVelocity
        val flingNextOrPrevPage = yCanScroll && xReachMinVelocity
        var scrollArgs = when {
            flingNextOrPrevPage && userVelocityX > 0 -> {
                log("next screen")
                createNextScreenScrollerArgs(args)
            }
            flingNextOrPrevPage && userVelocityX < 0 -> {
                log("prev screen")
                createPrevScreenScrollerArgs(args)
            }
            else -> {
                log("rebound screen")
                createReboundCurrentScreenScrollerArgs()
            }
        }
        // This flag is set only on page-change and rebound arguments. The continuous fallback
        // below keeps its default.
        scrollArgs?.enabledAbortFlingAnimation = false
        if (DEBUG_LOG && scrollArgs != null) {
            log("userVelocity = $userVelocityX, minFlingVelocity = $minFlingVelocity, scrollArgs = ${scrollArgs.debugString}")
        }
        // A neighbour box that does not exist, or a missing current box, yields null. The fling
        // then falls back to free scrolling inside the current box.
        if (scrollArgs == null) {
            scrollArgs = createContinuousScrollCurrentScrollerArgs(args)
        }
        return scrollArgs
    }

    private fun createContinuousScrollCurrentScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        log("create continuous fling in current display rect")
        val scrollerArgs = createContinuousFlingScrollerArgs(args)
        val currentDisplayRectF = getCurrentDisplayRectF()
        if (currentDisplayRectF != null) {
            // Shrinking the box rect by the viewport size turns it into the range of allowed
            // viewport origins. For example, a box [0,0,2000,1500] with a 1000×1000 viewport gives
            // [0,0,1000,500].
            val limitRect = currentDisplayRectF.copy()
            limitRect.bottom -= viewport.height()
            limitRect.right -= viewport.width()
            scrollerArgs.limitRect = limitRect
            scrollerArgs.flingActionType = RxScrollerArgs.FlingActionType.CONTINUOUS_SCROLL_IN_CURRENT_SCREEN
        }
        return scrollerArgs
    }

    /**
     * The neighbour is taken from the box where the scroll began, not from the current box.
     * Returns null when there is no next box.
     */
    private fun createNextScreenScrollerArgs(args: BoxFlingArgs): RxScrollerArgs? {
        // 边界范围
        val index = boxIdIndexedList.indexOfId(args.scrollBeginBoxId)
        val nextPageContainer = boxIdIndexedList.getOrNull(index + 1) ?: return null
        val documentRectF = nextPageContainer.box.copy()
        val targetRectF = getTargetDisplayRectF(documentRectF)
        if (documentRectF.width() <= viewport.width()) {
            targetRectF.alignCenterHorizontal(documentRectF)
        } else {
            targetRectF.leftAlign(documentRectF)
        }
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.startX = viewport.box.left
        scrollerArgs.startY = viewport.box.top
        scrollerArgs.velocityY = 0f
        // After this shift, the target rect's right edge equals the viewport origin x at which the
        // fling should stop. Its left edge is lowered to the start x so that the start lies inside
        // the range.
        targetRectF.offset(-viewport.width(), 0f)
        targetRectF.left = min(scrollerArgs.startX, targetRectF.left)
        scrollerArgs.limitRect = targetRectF
        // The speed is at least what is needed to cover the distance to the stop x. For example, a
        // start of 800 and a stop of 1000 need the velocity for 200, and a faster user fling is
        // kept as it is.
        scrollerArgs.velocityX = max(args.velocityX, getAutoScrollToNewBoxVelocityValue(scrollerArgs.limitRect.right - viewport.box.left))
        scrollerArgs.frictionX = autoScrollToNewBoxFriction
        scrollerArgs.flingActionType = RxScrollerArgs.FlingActionType.NEXT_SCREEN
        return scrollerArgs
    }

    /**
     * This mirrors the next-screen case. A wide previous box is right-aligned, and the limit's
     * left edge is the stop x, widened on the right to include the start.
     */
    private fun createPrevScreenScrollerArgs(args: BoxFlingArgs): RxScrollerArgs? {
        // 边界范围
        val index = boxIdIndexedList.indexOfId(args.scrollBeginBoxId)
        val prevPageContainer = boxIdIndexedList.getOrNull(index - 1) ?: return null
        val documentRectF = prevPageContainer.box.copy()
        val targetRectF = getTargetDisplayRectF(documentRectF)
        if (documentRectF.width() <= viewport.width()) {
            targetRectF.alignCenterHorizontal(documentRectF)
        } else {
            targetRectF.rightAlign(documentRectF)
        }
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.startX = viewport.box.left
        scrollerArgs.startY = viewport.box.top
        scrollerArgs.velocityY = 0f
        targetRectF.right = max(scrollerArgs.startX, targetRectF.right)
        scrollerArgs.limitRect = targetRectF
        // The speed is forced negative. Its size is the larger of the user's speed and the speed
        // needed to travel back to the stop x.
        scrollerArgs.velocityX = -max(abs(args.velocityX), getAutoScrollToNewBoxVelocityValue(viewport.box.left - scrollerArgs.limitRect.left))
        scrollerArgs.frictionX = autoScrollToNewBoxFriction
        scrollerArgs.flingActionType = RxScrollerArgs.FlingActionType.PREV_SCREEN
        return scrollerArgs
    }

    /**
     * Returns null when there is no current box. The right rebound is chosen only when the
     * viewport overshoots the target's right edge. Every other case rebounds toward the left-side
     * target.
     */
    private fun createReboundCurrentScreenScrollerArgs(): RxScrollerArgs? {
        val targetRectF = getCurrentReboundDisplayRectF() ?: return null
        val args: RxScrollerArgs
        when {
            viewport.box.right > targetRectF.right -> {
                log("rebound right, targetRectF = $targetRectF, viewportRect = ${viewport.box}")
                args = createReboundRightScrollArgs(targetRectF)
            }
            viewport.box.left < targetRectF.left -> {
                log("rebound left, targetRectF = $targetRectF, viewportRect = ${viewport.box}")
                args = createReboundLeftScrollArgs(targetRectF)
            }
            else -> {
                log("else, rebound left, targetRectF = $targetRectF, viewportRect = ${viewport.box}")
                args = createReboundLeftScrollArgs(targetRectF)
            }
        }
        args.flingActionType = RxScrollerArgs.FlingActionType.REBOUND_CURRENT_SCREEN
        return args
    }

    /**
     * The target is one viewport wide and aligned to the current box. A box no wider than the
     * viewport is centred on. If the viewport overshoots a side, the target is aligned to that
     * side. Otherwise it is left-aligned.
     */
    private fun getCurrentReboundDisplayRectF(): RectF? {
        val documentRectF = getCurrentDisplayRectF() ?: return null
        val targetRectF = getTargetDisplayRectF(documentRectF)
        when {
            documentRectF.width() <= viewport.width() -> {
                log("alignCenterHorizontal")
                targetRectF.alignCenterHorizontal(documentRectF)
            }
            viewport.box.right > documentRectF.right -> {
                log("rightAlign")
                targetRectF.rightAlign(documentRectF)
            }
            viewport.box.left < documentRectF.left -> {
                log("leftAlign")
                targetRectF.leftAlign(documentRectF)
            }
            else -> {
                log("default align, leftAlign")
                targetRectF.leftAlign(documentRectF)
            }
        }
        return targetRectF
    }

    /**
     * The horizontal span comes from the viewport and the vertical span from the given rect, so
     * callers get a viewport-sized rect that they can align to a box.
     */
    private fun getTargetDisplayRectF(displayRectF: RectF): RectF {
        return RectF(viewport.left(), displayRectF.top, viewport.right(), displayRectF.bottom)
    }

    private fun createReboundRightScrollArgs(targetRectF: RectF): RxScrollerArgs {
        val args = RxScrollerArgs()
        args.startX = viewport.box.left
        args.startY = viewport.box.top
        args.velocityY = 0f
        args.limitRect = targetRectF
        // The limit is one viewport wide and ends at the target's right edge. diff measures how
        // far the start lies past its left edge, and the rebound runs against that difference.
        args.limitRect.left = args.limitRect.right - viewport.width()
        val diff = args.startX - args.limitRect.left
        args.velocityX = -getAutoScrollToNewBoxVelocityValue(diff)
        args.frictionX = reboundToCurrentBoxInfoFriction
        return args
    }

    private fun createReboundLeftScrollArgs(targetRectF: RectF): RxScrollerArgs {
        val args = RxScrollerArgs()
        args.startX = viewport.box.left
        args.startY = viewport.box.top
        args.velocityY = 0f
        args.limitRect = targetRectF
        // Shifting the target left by its width places the limit's right edge on the target
        // origin. diff is how far the start is from that origin.
        args.limitRect.offset(-args.limitRect.width(), 0f)
        val diff = args.startX - args.limitRect.right
        args.velocityX = getAutoScrollToNewBoxVelocityValue(diff)
        args.frictionX = reboundToCurrentBoxInfoFriction
        return args
    }

    /**
     * initScale never lets the display scale fall below this value, so a box is never shown
     * smaller than its fit scale.
     */
    fun minDisplayScale(): Float {
        return 1f
    }

    /**
     * Returns the matrix unchanged when there is no current box. Otherwise the viewport origin is
     * mapped through the matrix's scale and negated translation, clamped into the scaled current
     * box, and the correction is added to a copy of the matrix. For example, a clamp that moves
     * the origin by dx = 30 adds postTranslate(-30).
     */
    override fun loadReboundMatrix(matrix: Matrix): Matrix {
        val documentRectF = getCurrentDisplayRectF() ?: return matrix
        val limitRect = documentRectF.copy()
        val viewportRect = viewport.box.copy()
        val stableLimitRect = documentRectF.copy()
        val matrixValue = FloatArray(9)
        matrix.getValues(matrixValue)
        val scale = matrixValue[Matrix.MSCALE_X]
        val transX = -matrixValue[Matrix.MTRANS_X]
        val transY = -matrixValue[Matrix.MTRANS_Y]
        val currentLeft = viewportRect.left * scale + transX
        val currentTop = viewportRect.top * scale + transY
        viewportRect.offsetTo(currentLeft, currentTop)
        limitRect.scaleRect(scale)
        stableLimitRect.scaleRect(scale)
        viewportRect.limitAndCenterIf(limitRect, stableLimitRect)
        val resultMatrix = Matrix(matrix)
        val dx = viewportRect.left - currentLeft
        val dy = viewportRect.top - currentTop
        resultMatrix.postTranslate(-dx, -dy)
        return resultMatrix
    }

    /**
     * The new scale is the display scale multiplied by the gesture scale, clamped to the range,
     * then converted back through the fit scale. For example, 1.5 × 2 = 3 is clamped to 2.5, and
     * with a fit scale of 0.4 the result is 1.0. The viewport origin is mapped through the same
     * scale and the negated translation.
     */
    override fun toBoxManagerViewArgs(gestureDeltaMatrix: Matrix, displayScaleRange: Range<Float>): BoxManagerViewArgs {
        val matrixValue = gestureDeltaMatrix.getMatrixValue()
        val tx = -(matrixValue.getMatrixTransX())
        val ty = -(matrixValue.getMatrixTransY())
        val matrix = Matrix()
        matrix.setScale(matrixValue.getMatrixScaleX(), matrixValue.getMatrixScaleY())
        matrix.postTranslate(tx, ty)
        val scaleX = matrix.getScaleX()
        val newScale = MathUtils.clamp(currentDisplayScale() * scaleX, displayScaleRange.minimum, displayScaleRange.maximum) * currentMinScale
        val points = PointF()
        val rect = viewport.box.copy()
        points.x = rect.left
        points.y = rect.top
        matrix.mapSelfPoint(points)
        return BoxManagerViewArgs(newScale, points.x, points.y)
    }

    private fun updateLimitRect() {
        viewportLimitRect = RectF(boundingRect)
    }

    override fun alignCenter() {
        limitAndCenterVertical()
    }

    /**
     * The box's visible rect is intersected with the viewport rect placed at the origin. A box
     * with no overlap is ignored. When accept passes, the box becomes current, its fit scale into
     * the viewport becomes currentMinScale, and its region becomes the new value to beat.
     */
    private fun updateCurrentBoxInfo(resultBox: BoxInfo,
                                     lastVisibleRegion: RectF,
                                     accept: (RectF, RectF) -> Boolean) {
        val visibleRegion = resultBox.visibleRect.copy()
        val visualRegion = viewport.toZeroOriginRoundRectF()
        if (!visibleRegion.intersect(visualRegion)) {
            return
        }
        if (accept(visibleRegion, lastVisibleRegion)) {
            currentBoxId = resultBox.id
            val current = resultBox.copy()
            current.scaleToViewportWithAspectScaleCheck(visualRegion)
            currentMinScale = current.actualScale
            lastVisibleRegion.set(visibleRegion)
        }
    }

    override fun copyBoxList(): List<BoxInfo> {
        return boxIdIndexedList.map { it.copy() }.toMutableList()
    }

    /**
     * The anchor box is captured with the gesture applied before the scale changes. After setScale
     * rebuilds the containers, the viewport returns to that box at the mapped offset, or to the
     * raw mapped origin when nothing was visible. The current box is then refreshed, and the
     * viewport is clamped into it and searched again.
     */
    override fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: Range<Float>) {
        val visibleBox = getFirstVisibleBoxInfoWithMatrix(gestureDeltaMatrix)
        val viewArgs = toBoxManagerViewArgs(gestureDeltaMatrix, displayScaleRange)
        setScale(viewArgs.scale)
        if (visibleBox == null) {
            scrollTo(viewArgs.viewportLeft, viewArgs.viewportTop)
        } else {
            scrollTo(visibleBox.id, -visibleBox.visibleRect.left, -visibleBox.visibleRect.top)
        }
        updateCurrentBoxId()
        limitAndCenterCurrentDisplayRectF()
        updateFirstVisiblePage()
    }

    /**
     * The matrix is applied to the visibleRect of a copy returned by visibleBoxes, so the stored
     * boxes stay unchanged.
     */
    private fun getFirstVisibleBoxInfoWithMatrix(gestureDeltaMatrix: Matrix): BoxInfo? {
        return visibleBoxes().firstOrNull()?.also {
            gestureDeltaMatrix.mapRect(it.visibleRect)
        }
    }

    /**
     * An unknown id falls back to the first box, and an empty list leaves both fields as they are.
     * The fit is computed on a copy, so the stored box keeps its own scale.
     */
    override fun updateCurrentMinScale(pageId: String) {
        val visualBox = viewport.toZeroOriginRoundRectF()
        val boxInfo = boxIdIndexedList.getWithId(pageId) ?: boxIdIndexedList.firstOrNull() ?: return
        val copyBoxInfo = boxInfo.copy()
        copyBoxInfo.scaleToViewportWithAspectScaleCheck(visualBox)
        // 覆写
        currentMinScale = copyBoxInfo.actualScale
        currentBoxId = copyBoxInfo.id
    }

    /**
     * With no current box, the viewport is clamped against the whole limit and bounding rects.
     * Otherwise the horizontal limits still come from those rects, but the vertical limits come
     * from the current box's top and bottom.
     */
    private fun limitAndCenterVertical() {
        val currentDisplayRectF = getCurrentDisplayRectF()
        if (currentDisplayRectF == null) {
            viewport.box.limitAndCenterVerticalIf(viewportLimitRect, boundingRect)
        } else {
            val limitRect = viewportLimitRect.copy()
            limitRect.top = currentDisplayRectF.top
            limitRect.bottom = currentDisplayRectF.bottom
            val stableLimitRect = boundingRect.copy()
            stableLimitRect.top = currentDisplayRectF.top
            stableLimitRect.bottom = currentDisplayRectF.bottom
            viewport.box.limitAndCenterVerticalIf(limitRect, stableLimitRect)
        }
    }

    private fun limitAndCenterCurrentDisplayRectF() {
        val currentDisplayRectF = getCurrentDisplayRectF() ?: return
        viewport.box.limitAndCenterIf(currentDisplayRectF, currentDisplayRectF)
    }

    private fun updateCurrentBoxId() {
        visibleBoxes()
    }

    /**
     * The clamp into the given box runs only when more than one container is visible, and a new
     * search follows because the clamp can change which container comes first.
     */
    private fun reboundViewportEnsureSingleDisplayContainerAfterScroll(displayRectF: RectF) {
        val visibleContainerBoxes = visibleContainerBoxes()
        if (visibleContainerBoxes.size > 1) {
            viewport.box.limitAndCenterIf(displayRectF, displayRectF)
            updateFirstVisiblePage()
        }
    }

    /**
     * The gap is always 0, so the search, visibleBoxes and visibleContainerBoxes pass 0 to
     * horCheck.
     */
    private fun gapWithScale(): Float = 0f

    /**
     * Always false. The setter ignores its value.
     */
    override var enableFreeMovePaper: Boolean
        get() = false
        set(value) {}
}
