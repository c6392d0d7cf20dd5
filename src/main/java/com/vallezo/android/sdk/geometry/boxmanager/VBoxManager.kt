/*
 * Lays out a list of boxes in one vertical column and drives a viewport over it for scrolling,
 * zooming and flinging. Each box gets a container at least as tall as the viewport times the
 * display scale, and the containers are stacked with no gaps. Data flows from setData through
 * initScale into onScaleChanged, which rebuilds the containers, the bounding rect and the limit
 * rect. Every scroll ends in updateFirstVisiblePage, and visibleBoxes walks from that index while
 * updating the current box and min scale. The two lists are matched by index, so containers must
 * be rebuilt after any data or scale change before searching.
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
import com.vallezo.android.sdk.geometry.extension.alignCenterVertical
import com.vallezo.android.sdk.geometry.extension.alignOrigin
import com.vallezo.android.sdk.geometry.extension.bottomAlign
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.limitAndCenterHorizontalIf
import com.vallezo.android.sdk.geometry.extension.limitAndCenterIf
import com.vallezo.android.sdk.geometry.extension.resize
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.geometry.extension.topAlign
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.utils.MathUtils

import org.apache.commons.lang3.Range

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Keeps one column of boxes plus a parallel list of containers. Both are indexed by position, so
 * index i in either list refers to the same page.
 */
open class VBoxManager : BoxManager() {

    /**
     * Ratio of the requested actual scale to currentMinScale; for example a scale of 2.0 with a
     * min scale of 0.5 gives 4.0.
     */
    private var currentDisplayScale: Float = 1.0f // for virtual scale in the actual scale
    /**
     * Rebuilt by onScaleChanged with one container per box, in the same order. Container ids are
     * the index as a string, so lookups by box id never match here and all pairing goes by index.
     */
    private val containerIdIndexedList = StringIndexedArrayList<BoxInfo>({ it.id })

    /**
     * Only replaces the boxes; containers stay stale until initScale runs, as
     * updateDataAndApplyScale does.
     */
    override fun setData(boxList: List<BoxInfo>) {
        boxIdIndexedList.clear()
        boxIdIndexedList.addAll(boxList)
    }

    /**
     * Order matters: the min scale needs the new boxes, initScale rebuilds containers from it, and
     * the visible-page search needs those containers.
     */
    override fun updateDataAndApplyScale(boxList: List<BoxInfo>) {
        setData(boxList)
        updateCurrentMinScale()
        initScale(viewport.actualScale)
        updateFirstVisiblePage()
    }

    override fun indexOf(id: String) = boxIdIndexedList.indexOfId(id)

    override fun setViewport(viewport: RectF): BoxManager {
        this.viewport.box.set(viewport)
        return this
    }

    /**
     * Without calculate the viewport is resized and re-limited, but nothing is done to keep the
     * same content on screen. With calculate the first visible box, its scale and its offset are
     * remembered, then restored after the resize. With no visible box, currentBoxId and a zero
     * offset are used instead.
     */
    override fun updateViewportSize(size: Size, calculate: Boolean) {
        if (!calculate) {
            viewport.box.resize(size)
            updateLimitRect()
            updateFirstVisiblePage()
            return
        }

        var scale = viewport.actualScale
        var id = currentBoxId
        val current = visibleBoxes().firstOrNull()
        val offsetX: Float
        val offsetY: Float
        if (current == null) {
            offsetX = 0F
            offsetY = 0F
        } else {
            id = current.id
            scale = current.actualScale
            // The visible rect is relative to the viewport, so its negated left/top is the
            // viewport's offset inside the box, which scrollTo re-applies.
            offsetX = -current.visibleRect.left
            offsetY = -current.visibleRect.top
        }
        viewport.box.resize(size)
        initScale(scale)
        scrollTo(id, offsetX, offsetY)
    }

    /**
     * Returns false for an unknown id. A box no taller than the viewport is aligned with
     * alignCenterVertical and only the horizontal offset is applied. A tall box with a zero offset
     * is top-aligned. Otherwise the viewport starts at the box origin, is moved by the offset, and
     * is rebounded if it then spans more than one container.
     */
    override fun scrollTo(boxId: String, offsetX: Float, offsetY: Float): Boolean {
        val pair = boxIdIndexedList.getIndexElementPairWithId(boxId) ?: return false
        firstVisibleIndex = pair.first
        viewport.id = boxId
        // A copy, so the alignment helpers below cannot move the stored box.
        val box = pair.second.box.copy()
        val targetRectF = getTargetDisplayRectF(box)
        if (box.height() <= viewport.height()) {
            targetRectF.alignCenterVertical(box)
            viewport.box.alignOrigin(targetRectF)
            scrollBy(offsetX, 0F)
        } else if (offsetX == 0f && offsetY == 0F) {
            targetRectF.topAlign(box)
            viewport.box.alignOrigin(targetRectF)
            updateFirstVisiblePage()
        } else {
            viewport.box.alignOrigin(box)
            scrollBy(offsetX, offsetY)
            reboundViewportEnsureSingleDisplayContainerAfterScroll(box)
        }
        return true
    }

    /**
     * Ends in updateFirstVisiblePage so horizontal clamping and the first visible index follow
     * every absolute move.
     */
    override fun scrollTo(newX: Float, newY: Float): BoxManager {
        this.viewport.box.offsetTo(newX, newY)
        updateFirstVisiblePage()
        return this
    }

    /**
     * Same as the absolute form: the viewport is offset, then clamped and re-searched.
     */
    override fun scrollBy(dx: Float, dy: Float): BoxManager {
        viewport.offset(dx, dy)
        updateFirstVisiblePage()
        return this
    }

    /**
     * The horizontal clamp runs first so search sees the final viewport position.
     */
    private fun updateFirstVisiblePage() {
        limitAndCenterHorizontal()
        search()
    }

    /**
     * Linear scan for the first container whose verCheck against the viewport returns 0. It sets
     * firstVisibleIndex and takes the viewport id from the box at the same index. If none matches,
     * a viewport above the first container is top-aligned to it, and one past the last bottom is
     * moved onto that bottom. In any other case the index stays -1.
     */
    private fun search() {
        // Reset so an empty list or a miss leaves visibleBoxes returning nothing.
        firstVisibleIndex = -1
        if (containerIdIndexedList.size <= 0) {
            return
        }
        val gap = gapWithScale()
        for ((index, element) in containerIdIndexedList.withIndex()) {
            if (element.verCheck(viewport, gap) == 0) {
                firstVisibleIndex = index
                viewport.id = boxIdIndexedList[index].id
                return
            }
        }
        val currentFirst = containerIdIndexedList.first()
        // The whole viewport lies above the column, so it snaps back to the first container's top.
        if (viewport.bottom() < currentFirst.top()) {
            firstVisibleIndex = 0
            viewport.id = boxIdIndexedList.first().id
            viewport.box.topAlign(currentFirst.box)
            return
        }

        val currentLast = containerIdIndexedList.last()
        // The viewport has run past the end of the column, so its bottom is pinned to the last
        // container's bottom.
        if (viewport.bottom() > currentLast.bottom()) {
            firstVisibleIndex = containerIdIndexedList.size - 1
            viewport.id = boxIdIndexedList.last().id
            viewport.moveToBottom(currentLast.bottom())
        }
    }

    /**
     * Walks containers from firstVisibleIndex and stops at the first one verCheck rejects. It
     * skips ones failing the height test and returns copies of the matching boxes with visibleRect
     * set against the viewport. It also picks the current box, min scale and viewport scale as
     * side effects, which updateCurrentBoxId and updateViewportSize rely on.
     */
    override fun visibleBoxes(): List<BoxInfo> {
        val result = mutableListOf<BoxInfo>()
        if (firstVisibleIndex < 0) {
            return result
        }
        val gap = gapWithScale()
        // Starts with zero height, so the first box that overlaps the viewport is always accepted.
        // The strict comparison keeps the earlier box on ties; visible heights 300 then 700 make
        // the second one current.
        val lastVisibleRegion =  RectF()
        for (index in firstVisibleIndex until containerIdIndexedList.size) {
            val container = containerIdIndexedList[index]
            if (container.verCheck(viewport, gap) != 0) {
                break
            }
            if (!container.isVisibleIntersectHeight(viewport)) {
                log("not visible height")
                continue
            }
            val origin: BoxInfo = boxIdIndexedList[index]
            val copy = origin.copy()
            copy.updateVisibleRect(viewport.box)
            result.add(copy)

            // the box with the largest visible height becomes the current one.
            updateCurrentBoxInfo(copy, lastVisibleRegion) { currentRect, oldRect ->
                return@updateCurrentBoxInfo currentRect.height() > oldRect.height()
            }
        }
        // Min scale follows the newly chosen current box, and the viewport scale is then copied
        // from that box.
        updateCurrentMinScale(currentBoxId)
        updateViewportActualScale()
        if (DEBUG_LOG) {
            log("visibleBoxInfo size = ${result.size}")
        }
        return result
    }

    /**
     * Temporarily moves and scales the viewport to viewArgs, collects the visible boxes, then
     * restores viewport, index, min scale and current id in finally, even if the collection
     * throws. The factor is actualScale over the requested scale, so actual 1.0 and requested 2.0
     * shrink the viewport by 0.5.
     */
    override fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo> {
        val originViewport = viewport.copy()
        val originFirstVisibleIndex = firstVisibleIndex
        val originCurrentBoxId = currentBoxId
        val originCurrentMinScale = currentMinScale
        val currentVisibleList = mutableListOf<BoxInfo>()
        try {
            val factor = originViewport.actualScale / viewArgs.scale
            viewport.box.offsetTo(viewArgs.viewportLeft, viewArgs.viewportTop)
            viewport.box.scaleRect(factor)
            updateFirstVisiblePage()
            currentVisibleList.addAll(visibleBoxes())
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            viewport = originViewport
            firstVisibleIndex = originFirstVisibleIndex
            currentMinScale = originCurrentMinScale
            currentBoxId = originCurrentBoxId
        }
        return convertToVisibleBoxList(currentVisibleList)
    }

    /**
     * Mutates each item in place and returns the same list.
     */
    override fun convertToVisibleBoxList(list: List<BoxInfo>): List<BoxInfo> {
        list.forEach { boxInfo ->
            updateToVisibleBox(boxInfo)
        }
        return list
    }

    override fun updateToVisibleBox(box: BoxInfo) {
        box.updateVisibleRect(viewport.box)
    }

    /**
     * Boxes are stacked in order, so once the first intersecting box is found the run of
     * consecutive intersecting ones ends at the first miss. No intersection gives an empty list,
     * and the results are copies.
     */
    override fun collectIntersectsVisibleBoxList(documentRectF: RectF): List<BoxInfo> {
        val measuredBoxList = mutableListOf<BoxInfo>()
        var beginIndex = boxIdIndexedList.indexOfFirst { RectF.intersects(documentRectF, it.box) }
        if (beginIndex < 0) {
            return measuredBoxList
        }
        for (index in beginIndex until boxIdIndexedList.size) {
            val boxInfo = boxIdIndexedList[index]
            if (!RectF.intersects(documentRectF, boxInfo.box)) {
                break
            }
            val visibleBox = boxInfo.copy()
            updateToVisibleBox(visibleBox)
            measuredBoxList.add(visibleBox)
        }
        return measuredBoxList
    }

    /**
     * Same walk as visibleBoxes but returns the containers themselves and leaves the current box,
     * min scale and viewport scale untouched.
     */
    private fun visibleContainerBoxes(): List<BoxInfo> {
        val result = mutableListOf<BoxInfo>()
        if (firstVisibleIndex < 0) {
            return result
        }
        val gap = gapWithScale()
        for (index in firstVisibleIndex until containerIdIndexedList.size) {
            val container = containerIdIndexedList[index]
            if (container.verCheck(viewport, gap) != 0) {
                break
            }
            if (!container.isVisibleIntersectHeight(viewport)) {
                log("not visible height")
                continue
            }
            result.add(container)
        }
        return result
    }

    /**
     * With no boxes the viewport keeps its previous actualScale.
     */
    private fun updateViewportActualScale() {
        getCurrentOrFirstBoxInfo()?.let {
            viewport.actualScale = it.actualScale
        }
    }

    /**
     * The region is one viewport height below the current viewport.
     */
    override fun collectNextViewportVisibleBoxList(): List<BoxInfo> {
        val measureRegion = viewport.box.copy()
        measureRegion.offset(0F, measureRegion.height())
        return collectIntersectsVisibleBoxList(measureRegion)
    }

    /**
     * The region is one viewport height above the current viewport.
     */
    override fun collectPrevViewportVisibleBoxList(): List<BoxInfo> {
        val measureRegion = viewport.box.copy()
        measureRegion.offset(0F, -measureRegion.height())
        return collectIntersectsVisibleBoxList(measureRegion)
    }

    /**
     * Counts boxes; the container list can be empty before the first initScale.
     */
    override fun pageCount(): Int {
        return boxIdIndexedList.size
    }

    override fun setScale(scale: Float) {
        initScale(scale)
    }

    /**
     * The display scale is the requested scale over the current box's min scale, clamped below at
     * minDisplayScale, so the actual scale never drops under currentMinScale. With a min scale of
     * 0.5, a request of 0.4 gives 0.8, which is clamped to 1.0, and the actual scale becomes 0.5.
     * The containers are then rebuilt.
     */
    override fun initScale(scale: Float) {
        updateCurrentMinScale(currentBoxId)
        currentDisplayScale = scale / currentMinScale
        val minDisplayScale = minDisplayScale()
        if (currentDisplayScale < minDisplayScale) {
            currentDisplayScale = minDisplayScale
            viewport.actualScale = minDisplayScale * currentMinScale
        } else {
            viewport.actualScale = scale
        }

        onScaleChanged(scale)
    }

    override fun currentDisplayScale(): Float {
        return currentDisplayScale
    }

    private fun getCurrentOrFirstContainer(): BoxInfo? {
        val currentBoxInfo = getCurrentOrFirstBoxInfo() ?: return null
        val index = boxIdIndexedList.indexOfId(currentBoxInfo.id)
        return containerIdIndexedList.getOrNull(index)
    }

    /**
     * A copy of the current or first box rect in column coordinates; null only when there are no
     * boxes.
     */
    private fun getCurrentDisplayRectF(): RectF? {
        val currentBoxInfo = getCurrentOrFirstBoxInfo() ?: return null
        return currentBoxInfo.box.copy()
    }

    /**
     * Each container starts as the zero-origin viewport scaled by the display scale, and the box
     * is scaled into it. A box that is taller once rounded grows its container to the box height.
     * Box and container are shifted down by bottomOffset, which adds up container heights. With a
     * 1000-tall viewport at display scale 1 and boxes 800 and 1500 tall, the containers span
     * 0–1000 and 1000–2500.
     */
    private fun onScaleChanged(scale: Float) {
        containerIdIndexedList.clear()
        val currentDisplayScale = currentDisplayScale()
        var bottomOffset = 0.0
        val originRectF = viewport.toZeroOriginRoundRectF()
        originRectF.scaleRect(currentDisplayScale)
        boxIdIndexedList.forEachIndexed { index, element ->
            val destContainer = BoxInfo(index.toString(), originRectF.copy())
            destContainer.actualScale = currentDisplayScale
            var destBoxHeight = destContainer.box.height().toDouble()
            element.scaleToViewportWithAspectScaleCheck(destContainer.box, false)
            val srcBoxHeight = element.height().toDouble()
            // Rounding ignores sub-pixel differences; 1000.3 against 1000.0 does not grow the
            // container.
            if (Math.rint(srcBoxHeight) > Math.rint(destBoxHeight)) {
                destContainer.box.bottom = srcBoxHeight.toFloat()
                destBoxHeight = srcBoxHeight
            }
            val boxTop = element.box.top + bottomOffset
            element.box.top = boxTop.toFloat()
            element.box.bottom = (srcBoxHeight + boxTop).toFloat()
            // Runs after the box has its final column position so the children follow it.
            element.updateChildrenDisplayRectF()

            destContainer.box.apply {
                top = bottomOffset.toFloat()
                // The container takes the box's horizontal extent, so horizontal limits depend on
                // each box's width.
                left = element.box.left
                right = element.box.right
                bottom = (bottomOffset + destBoxHeight).toFloat()
            }
            bottomOffset += destBoxHeight

            containerIdIndexedList.add(destContainer)
        }
        updatePagesBoundingRect()
    }

    /**
     * The union of all containers, empty when there are none; the scroll limit is then copied from
     * it.
     */
    override fun updatePagesBoundingRect() {
        boundingRect.setEmpty()
        containerIdIndexedList.forEachIndexed { index, container ->
            if (boundingRect.isEmpty) {
                boundingRect.set(container.box)
            } else {
                boundingRect.union(container.box)
            }
        }

        updateLimitRect()
    }

    // continuous scroll by fling.
    private fun createContinuousFlingScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        // The axis with the larger speed gets friction 1 and the other gets Float.MAX_VALUE. The
        // other axis may start from the scroll-begin coordinate when isRestoreScrollBegin is set.
        // For vx 200 and vy -900 the vertical branch is taken.
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.velocityX = args.velocityX
        scrollerArgs.velocityY = args.velocityY
        scrollerArgs.limitRect = viewportLimitRect.copy()
        if (abs(args.velocityX) > abs(args.velocityY)) {
            scrollerArgs.startX = this.viewport.box.left
            scrollerArgs.startY = if (args.isRestoreScrollBegin) args.scrollBeginY else this.viewport.box.top
            scrollerArgs.frictionX = 1.0F
            scrollerArgs.frictionY = Float.MAX_VALUE
        } else {
            scrollerArgs.startX = if (args.isRestoreScrollBegin) args.scrollBeginX else this.viewport.box.left
            scrollerArgs.startY = this.viewport.box.top
            scrollerArgs.frictionX = Float.MAX_VALUE
            scrollerArgs.frictionY = 1.0F
        }
        return scrollerArgs
    }

    /**
     * Flings inside one tall current box whose top and bottom the viewport has not crossed scroll
     * freely within it. Otherwise a page switch needs a mostly vertical fling, more vertical than
     * horizontal drag since scroll begin, and |vy| at least minFlingVelocity. Positive vy goes to
     * the next box, negative to the previous one, and anything else rebounds. A null result falls
     * back to a free fling.
     */
    override fun createRxScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val visibleContainerList = visibleContainerBoxes()
        // With no boxes there is nothing to snap to, so a free fling is returned.
        val currentRectF = getCurrentDisplayRectF() ?: return createContinuousScrollCurrentScrollerArgs(args)
        if (visibleContainerList.size <= 1
            && currentRectF.height() > viewport.height()
            && viewport.bottom() <= currentRectF.bottom
            && viewport.top() >= currentRectF.top) {
            log("continuous fling in current display rect")
            return createContinuousScrollCurrentScrollerArgs(args)
        }

        val userVelocity = args.velocityY
        val minFlingVelocity = BoxManager.minFlingVelocity

        // A screen switch needs more vertical than horizontal drag.
        val leftDiff = abs(viewport.left() - args.scrollBeginX)
        // For example, vy 1500, vx 100, a minimum of 1000 and drags of 80 vertical and 10
        // horizontal allow a switch to the next box.
        val topDiff = abs(viewport.top() - args.scrollBeginY)
        val dragThreshold = topDiff > leftDiff

        val flyVertically = abs(args.velocityY) > abs(args.velocityX)
        val allowSwitchScreen = flyVertically
                && dragThreshold
                && abs(userVelocity) >= minFlingVelocity
        val scrollerArgs = when {
            allowSwitchScreen && userVelocity > 0.0F -> {
                log("next screen")
                createNextScreenScrollerArgs(args)
            }
            allowSwitchScreen && userVelocity < 0.0F -> {
                log("prev screen")
                createPrevScreenScrollerArgs(args)
            }
            else -> {
                log("rebound screen")
                createReboundCurrentScreenScrollerArgs()
            }
        }
        scrollerArgs?.let {
            // Snap and rebound flings are marked so they are not aborted; the free-fling fallback
            // keeps its default.
            it.enabledAbortFlingAnimation = false
        }
        if (DEBUG_LOG && scrollerArgs != null) {
            log("userVelocity = $userVelocity, minFlingVelocity = ${minFlingVelocity}, scrollArgs = ${scrollerArgs.debugString}")
        }
        if (scrollerArgs == null) {
            return createContinuousScrollCurrentScrollerArgs(args)
        }
        return scrollerArgs
    }

    // continuous scroll by fling.
    private fun createContinuousScrollCurrentScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        // The limit becomes the current box shrunk by one viewport on the right and bottom, which
        // is the range of the viewport's top-left corner. A 3000-tall box with a 1000-tall
        // viewport lets top move over 0–2000.
        log("create continuous fling in current display rect")
        val scrollerArgs = createContinuousFlingScrollerArgs(args)

        getCurrentDisplayRectF()?.let {
            val limitRect = it.copy()
            limitRect.bottom -= viewport.height()
            limitRect.right -= viewport.width()
            scrollerArgs.limitRect = limitRect
            scrollerArgs.flingActionType = RxScrollerArgs.FlingActionType.CONTINUOUS_SCROLL_IN_CURRENT_SCREEN
        }
        return scrollerArgs
    }

    /**
     * Returns null when there is no box after the scroll-begin box. The target rect has viewport
     * height and is then shifted up by that height, so the limit's bottom is the final viewport
     * top. Its top is lowered to startY so the start lies inside the limit. For a start of 900 and
     * a target top of 2000, the limit is 900–2000 and the velocity covers at least 1100.
     */
    private fun createNextScreenScrollerArgs(args: BoxFlingArgs): RxScrollerArgs? {
        val beginBoxIndex = boxIdIndexedList.indexOfId(args.scrollBeginBoxId)
        val nextBoxInfo = boxIdIndexedList.getOrNull(beginBoxIndex + 1) ?: return null
        val copiedRectF = nextBoxInfo.box.copy()
        val targetRectF = getTargetDisplayRectF(copiedRectF)
        if (copiedRectF.height() <= viewport.height()) {
            targetRectF.alignCenterVertical(copiedRectF)
        } else {
            targetRectF.topAlign(copiedRectF)
        }
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.startX = this.viewport.box.left
        scrollerArgs.startY = this.viewport.box.top
        scrollerArgs.velocityX = 0.0F
        targetRectF.offset(0.0F, -viewport.height())
        targetRectF.top = min(scrollerArgs.startY, targetRectF.top)
        scrollerArgs.limitRect = targetRectF
        scrollerArgs.velocityY = max(args.velocityY, getAutoScrollToNewBoxVelocityValue(scrollerArgs.limitRect.bottom - viewport.box.top))
        scrollerArgs.frictionY = autoScrollToNewBoxFriction
        scrollerArgs.flingActionType = RxScrollerArgs.FlingActionType.NEXT_SCREEN
        return scrollerArgs
    }

    /**
     * Mirror of the next-box case: a tall previous box is bottom-aligned, and the limit's top is
     * the final viewport top. The bottom is raised to startY, and the velocity is negated, with a
     * magnitude at least enough for the distance up to that top.
     */
    private fun createPrevScreenScrollerArgs(args: BoxFlingArgs): RxScrollerArgs? {
        val beginBoxIndex = boxIdIndexedList.indexOfId(args.scrollBeginBoxId)
        val prevBoxInfo = boxIdIndexedList.getOrNull(beginBoxIndex - 1) ?: return null
        val copiedRectF = prevBoxInfo.box.copy()
        val targetRectF = getTargetDisplayRectF(copiedRectF)
        if (copiedRectF.height() <= viewport.height()) {
            targetRectF.alignCenterVertical(copiedRectF)
        } else {
            targetRectF.bottomAlign(copiedRectF)
        }
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.startX = this.viewport.box.left
        scrollerArgs.startY = this.viewport.box.top
        scrollerArgs.velocityX = 0.0F
        targetRectF.bottom = max(scrollerArgs.startY, targetRectF.bottom)
        scrollerArgs.limitRect = targetRectF
        scrollerArgs.velocityY = -max(abs(args.velocityY), getAutoScrollToNewBoxVelocityValue(viewport.box.top - scrollerArgs.limitRect.top))
        scrollerArgs.frictionY = autoScrollToNewBoxFriction
        scrollerArgs.flingActionType = RxScrollerArgs.FlingActionType.PREV_SCREEN
        return scrollerArgs
    }

    /**
     * Overshoot past the target bottom rebounds upward; every other case uses the top rebound.
     */
    private fun createReboundCurrentScreenScrollerArgs(): RxScrollerArgs? {
        val targetRectF = getCurrentReboundDisplayRectF() ?: return null
        val scrollerArgs = when {
            viewport.box.bottom > targetRectF.bottom -> {
                log("rebound bottom, targetRectF = $targetRectF, viewportRect = ${viewport.box}")
                createReboundBottomScrollArgs(targetRectF)
            }
            viewport.box.top < targetRectF.top -> {
                log("rebound top, targetRectF = $targetRectF, viewportRect = ${viewport.box}")
                createReboundTopScrollArgs(targetRectF)
            }
            else -> {
                log("else, rebound top, targetRectF = $targetRectF, viewportRect = ${viewport.box}")
                createReboundTopScrollArgs(targetRectF)
            }
        }

        scrollerArgs.flingActionType = RxScrollerArgs.FlingActionType.REBOUND_CURRENT_SCREEN
        return scrollerArgs
    }

    /**
     * Short boxes use alignCenterVertical. For tall boxes, the bottom or top is aligned depending
     * on which edge the viewport has crossed, and top-aligning is the default.
     */
    private fun getCurrentReboundDisplayRectF(): RectF? {
        val displayRectF = getCurrentDisplayRectF() ?: return null
        val targetRectF = getTargetDisplayRectF(displayRectF)
        if (displayRectF.height() <= viewport.height()) {
            log("alignCenterVertical")
            targetRectF.alignCenterVertical(displayRectF)
        } else if (viewport.box.bottom > displayRectF.bottom) {
            log("bottomAlign")
            targetRectF.bottomAlign(displayRectF)
        } else if (viewport.box.top < displayRectF.top) {
            log("topAlign")
            targetRectF.topAlign(displayRectF)
        } else {
            log("default align, topAlign")
            targetRectF.topAlign(displayRectF)
        }
        return targetRectF
    }

    /**
     * Horizontal extent of the given rect, vertical extent of the viewport; callers then move it
     * vertically with the align helpers.
     */
    private fun getTargetDisplayRectF(displayRectF: RectF): RectF {
        return RectF(displayRectF.left, viewport.top(), displayRectF.right, viewport.bottom())
    }

    private fun createReboundBottomScrollArgs(targetRectF: RectF): RxScrollerArgs {
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.startX = this.viewport.box.left
        scrollerArgs.startY = this.viewport.box.top
        scrollerArgs.velocityX = 0.0F
        scrollerArgs.limitRect = targetRectF
        // Keeps the limit exactly one viewport tall ending at the target bottom. A start of 2300
        // with a limit top of 2000 gives a negative velocity sized for 300.
        scrollerArgs.limitRect.top = scrollerArgs.limitRect.bottom - viewport.height()
        scrollerArgs.velocityY = -getAutoScrollToNewBoxVelocityValue(scrollerArgs.startY - scrollerArgs.limitRect.top)
        scrollerArgs.frictionY = reboundToCurrentBoxInfoFriction
        return scrollerArgs
    }

    private fun createReboundTopScrollArgs(targetRectF: RectF): RxScrollerArgs {
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.startX = this.viewport.box.left
        scrollerArgs.startY = this.viewport.box.top
        scrollerArgs.velocityX = 0.0F
        scrollerArgs.limitRect = targetRectF
        // Shifted up by its own height so the limit's bottom lands on the target's top, and the
        // distance passed is startY minus that bottom.
        scrollerArgs.limitRect.offset(0F, -scrollerArgs.limitRect.height())
        scrollerArgs.velocityY = getAutoScrollToNewBoxVelocityValue(scrollerArgs.startY - scrollerArgs.limitRect.bottom)
        scrollerArgs.frictionY = reboundToCurrentBoxInfoFriction
        return scrollerArgs
    }

    /**
     * Maps the viewport into gesture space with left*scale minus transX, and scales the current
     * box by the same factor. The viewport is clamped with limitAndCenterIf, and a copy of the
     * matrix is returned, post-translated by the opposite of the clamp's movement. The input
     * matrix is left unchanged, and with no boxes it is returned as is.
     */
    override fun loadReboundMatrix(matrix: Matrix): Matrix {
        val targetRectF = getCurrentDisplayRectF() ?: return matrix

        val currentDisplayRectF = targetRectF.copy()
        val viewportRectF = viewport.box.copy()
        val currentAspectRectF = targetRectF.copy()

        val matrixValues = FloatArray(9)
        matrix.getValues(matrixValues)
        val factor = matrixValues[Matrix.MSCALE_X]
        val tx = -matrixValues[Matrix.MTRANS_X]
        val ty = -matrixValues[Matrix.MTRANS_Y]

        val newViewportLeft = viewportRectF.left * factor + tx
        val newViewportTop = viewportRectF.top * factor + ty
        viewportRectF.offsetTo(newViewportLeft, newViewportTop)
        currentDisplayRectF.scaleRect(factor)
        currentAspectRectF.scaleRect(factor)

        viewportRectF.limitAndCenterIf(currentDisplayRectF, currentAspectRectF)
        return Matrix(matrix).apply {
            val offsetX = -(viewportRectF.left - newViewportLeft)
            val offsetY = -(viewportRectF.top - newViewportTop)
            postTranslate(offsetX, offsetY)
        }
    }

    /**
     * The new scale is the display scale times the gesture scale, clamped to the range and
     * converted back with currentMinScale. Display 1.0, gesture 1.5 and range 1–3 give 1.5 times
     * the min scale. The viewport's top-left is mapped through the rebuilt matrix to get the new
     * position.
     */
    override fun toBoxManagerViewArgs(gestureDeltaMatrix: Matrix, displayScaleRange: Range<Float>): BoxManagerViewArgs {
        val matrixValues = gestureDeltaMatrix.getMatrixValue()
        val tx = -matrixValues.getMatrixTransX()
        val ty = -matrixValues.getMatrixTransY()
        val matrix = Matrix().apply {
            setScale(matrixValues.getMatrixScaleX(), matrixValues.getMatrixScaleY())
            postTranslate(tx, ty)
        }
        val gestureScale = matrix.getScaleX()
        val scale = currentDisplayScale() * gestureScale
        val newScale = MathUtils.clamp(scale, displayScaleRange.minimum, displayScaleRange.maximum) * currentMinScale

        val viewportRectF = viewport.box.copy()
        val leftTop = PointF(viewportRectF.left, viewportRectF.top)
        matrix.mapSelfPoint(leftTop)
        return BoxManagerViewArgs(newScale, leftTop.x, leftTop.y)
    }


    /**
     * Always reports false, and assignments are ignored.
     */
    override var enableFreeMovePaper: Boolean
        get() = false
        set(value) {
        }

    /**
     * Always false for this manager.
     */
    override fun isEnabledContinuousScroll() = false

    /**
     * A copy, so later edits to the limit do not touch boundingRect.
     */
    private fun updateLimitRect() {
        viewportLimitRect = RectF(boundingRect)
    }

    override fun alignCenter() {
        limitAndCenterHorizontal()
    }

    /**
     * Lower clamp for currentDisplayScale in initScale.
     */
    fun minDisplayScale(): Float {
        return 1.0f
    }

    /**
     * Gap passed to every verCheck call.
     */
    private fun gapWithScale(): Float {
        return 0f
    }

    /**
     * The copied visible rect is clipped to the zero-origin viewport, and a box with no overlap is
     * ignored. An accepted box becomes current, and the min scale is taken from a copy fitted to
     * the viewport.
     */
    private fun updateCurrentBoxInfo(resultBox: BoxInfo, lastVisibleRegion: RectF, accept : (current: RectF, last: RectF) -> Boolean) {
        val visibleRect = resultBox.visibleRect.copy()
        val originRect = viewport.toZeroOriginRoundRectF()
        if (!visibleRect.intersect(originRect)) {
            return
        }
        if (accept(visibleRect, lastVisibleRegion)) {
            currentBoxId = resultBox.id
            val currentBox = resultBox.copy()
            currentBox.scaleToViewportWithAspectScaleCheck(originRect)
            currentMinScale = currentBox.actualScale
            lastVisibleRegion.set(visibleRect)
        }
    }

    /**
     * Each box is copied, so callers cannot change the stored list.
     */
    override fun copyBoxList(): List<BoxInfo> {
        return boxIdIndexedList.map { it.copy() }.toMutableList()
    }

    /**
     * The first visible box is captured and its visible rect mapped before setScale rebuilds the
     * containers. The new scale is applied, then the viewport scrolls to that box at the mapped
     * offset, or to the raw position when no box is visible. Finally the current box is recomputed
     * and the viewport is clamped into it.
     */
    override fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: Range<Float>) {
        val firstVisibleBoxInfo = getFirstVisibleBoxInfoWithMatrix(gestureDeltaMatrix)
        val viewArgs = toBoxManagerViewArgs(gestureDeltaMatrix, displayScaleRange)
        setScale(viewArgs.scale)
        if (firstVisibleBoxInfo == null) {
            scrollTo(viewArgs.viewportLeft, viewArgs.viewportTop)
        } else {
            scrollTo(firstVisibleBoxInfo.id, -firstVisibleBoxInfo.visibleRect.left, -firstVisibleBoxInfo.visibleRect.top)
        }

        updateCurrentBoxId()
        limitAndCenterCurrentDisplayRectF()
        updateFirstVisiblePage()
    }

    /**
     * mapRect changes the visible rect of the copy returned by visibleBoxes, so the stored boxes
     * are untouched.
     */
    private fun getFirstVisibleBoxInfoWithMatrix(gestureDeltaMatrix: Matrix): BoxInfo? {
        val currentBox = visibleBoxes().firstOrNull() ?: return null
        val rectF = currentBox.visibleRect
        gestureDeltaMatrix.mapRect(rectF)
        return currentBox
    }

    /**
     * Falls back to the first box for an unknown id; with no boxes nothing changes. Besides
     * currentMinScale, it also sets currentBoxId.
     */
    override fun updateCurrentMinScale(pageId: String) {
        val minScaleBox = boxIdIndexedList.getWithId(pageId) ?: boxIdIndexedList.firstOrNull() ?: return
        val currentBox = minScaleBox.copy()
        currentBox.scaleToViewportWithAspectScaleCheck(viewport.toZeroOriginRoundRectF())
        currentMinScale = currentBox.actualScale
        currentBoxId = currentBox.id
    }

    /**
     * With a current box, the horizontal limits are narrowed to that box's left and right while
     * the vertical ones stay. With no boxes the whole bounding rect is used.
     */
    private fun limitAndCenterHorizontal() {
        val currentDisplayRectF = getCurrentDisplayRectF()
        if (currentDisplayRectF == null) {
            this.viewport.box.limitAndCenterHorizontalIf(viewportLimitRect, boundingRect)
            return
        }
        val limitRect = viewportLimitRect.copy()
        limitRect.left = currentDisplayRectF.left
        limitRect.right = currentDisplayRectF.right
        val targetRectF = boundingRect.copy()
        targetRectF.left = currentDisplayRectF.left
        targetRectF.right = currentDisplayRectF.right
        viewport.box.limitAndCenterHorizontalIf(limitRect, targetRectF)
    }

    /**
     * Clamps both axes into the current box.
     */
    private fun limitAndCenterCurrentDisplayRectF() {
        val currentDisplayRectF = getCurrentDisplayRectF() ?: return
        this.viewport.box.limitAndCenterIf(currentDisplayRectF, currentDisplayRectF)
    }

    /**
     * Called only for the side effects of visibleBoxes on the current box and scales.
     */
    private fun updateCurrentBoxId() {
        visibleBoxes()
    }

    /**
     * Runs after an offset scroll. If the viewport now overlaps more than one container, it is
     * pulled back inside the given box and the visible page is searched again.
     */
    private fun reboundViewportEnsureSingleDisplayContainerAfterScroll(displayRectF: RectF) {
        val visibleBoxList = visibleContainerBoxes()
        if (visibleBoxList.size > 1) {
            viewport.box.limitAndCenterIf(displayRectF, displayRectF)
            updateFirstVisiblePage()
        }
    }
}
