/*
 * Lays out a list of boxes two to a row, with each row wrapped in a container box, and places the
 * containers side by side horizontally so the viewport pages from row to row. Data enters through
 * setData into boxIdIndexedList, and initScale then turns a requested scale into a display scale
 * relative to currentMinScale; onScaleChanged rebuilds containerIdIndexedList, the bounding rect
 * and the limit rect. Every move of viewport.box ends in updateFirstVisiblePage, which clamps the
 * viewport vertically and searches for the first visible container, setting firstVisibleIndex and
 * viewport.id. visibleBoxes walks rows from that index, returns copies of the boxes with their
 * visible rects, and picks currentBoxId from the row with the widest visible part. The fling
 * methods build RxScrollerArgs that either keep scrolling inside the current row, move to the next
 * or previous row, or rebound onto the current row.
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
import com.vallezo.android.sdk.extension.isLastElement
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
import com.vallezo.android.sdk.geometry.extension.unionOrCopy
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.utils.MathUtils

import org.apache.commons.lang3.Range

/**
 * Box index i sits in container i / columnCount and column i % columnCount, so container c holds
 * boxes 2c and 2c + 1, and a last box with no partner fills a row alone.
 */
class HDualBoxManager : BoxManager() {

    /**
     * Every index conversion in the class divides or multiplies by this value; for example, box 5
     * belongs to container 2 and is in its second column.
     */
    private val columnCount: Int = 2

    /**
     * Keyed by the id onScaleChanged gives each container, which is the index of its first box as
     * a string ("0", "2", "4" and so on). The list is cleared and rebuilt on every scale change,
     * so its order matches the current box list only after initScale has run.
     */
    private val containerIdIndexedList: StringIndexedArrayList<BoxInfo> = StringIndexedArrayList<BoxInfo>({ it.id })

    /**
     * The result is the viewport at zero origin, inset by half the gap on every edge; with a gap
     * of 20 each edge moves in by 10. updateCurrentBoxInfo and computeCurrentBox clip visible
     * rects to it before comparing widths.
     */
    private fun getViewportRectWithPadding(): RectF {
        return viewport.toZeroOriginRoundRectF().also {
            it.inset(gap / 2.0f, gap / 2.0f)
        }
    }

    /**
     * Only the box list is replaced here. The containers still describe the old data until
     * initScale rebuilds them, so callers that need a consistent layout go through
     * updateDataAndApplyScale.
     */
    override fun setData(boxList: List<BoxInfo>) {
        boxIdIndexedList.clear()
        boxIdIndexedList.addAll(boxList)
    }

    /**
     * The order matters: the minimum scale must come from the new boxes first, because initScale
     * divides by it and then rebuilds the containers that updateFirstVisiblePage searches.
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

    /**
     * Only the rectangle is set; firstVisibleIndex, the containers and the limits are left as they
     * are until a later scroll or scale call.
     */
    override fun setViewport(viewport: RectF): BoxManager {
        this.viewport.box.set(viewport)
        return this
    }

    /**
     * Without calculate, the layout is kept and only the limits and the visible page are
     * refreshed. With calculate, the first visible box is used as an anchor: its id, its scale and
     * the viewport's offset inside it (the negated origin of its visible rect) are captured before
     * the resize. The layout is then rebuilt at that scale, and the viewport scrolls back to the
     * same spot in the same box.
     */
    override fun updateViewportSize(size: Size, calculate: Boolean) {
        if (!calculate) {
            viewport.box.resize(size)
            updateLimitRect()
            updateFirstVisiblePage()
            return
        }
        var actualScale = viewport.actualScale
        var currentBoxId = this.currentBoxId
        var offsetX = 0f
        var offsetY = 0f
        visibleBoxes().firstOrNull()?.let {
            currentBoxId = it.id
            offsetX = -it.visibleRect.left
            offsetY = -it.visibleRect.top
            actualScale = it.actualScale
        }
        viewport.box.resize(size)
        initScale(actualScale)
        scrollTo(currentBoxId, offsetX, offsetY)
    }

    /**
     * Returns false for an unknown id or for a row that has no display rect. A row no wider than
     * the viewport is centred horizontally, and only offsetY is applied. A wider row with no
     * offsets starts at its left edge. Otherwise the viewport is aligned to the box's own origin,
     * shifted by the offsets and pulled back into the row if more than one container shows.
     */
    override fun scrollTo(boxId: String, offsetX: Float, offsetY: Float): Boolean {
        var indexElementPair = boxIdIndexedList.getIndexElementPairWithId(boxId)
        indexElementPair ?: return false
        firstVisibleIndex = indexElementPair.first
        viewport.id = boxId
        // firstVisibleIndex is a box index here, so it is divided by columnCount to get the row;
        // box 7 maps to row 3.
        val displayRectF = getRowDisplayRectF(firstVisibleIndex / columnCount) ?: return false
        val targetDisplayRectF = getTargetDisplayRectF(displayRectF)
        if (displayRectF.width() <= viewport.width()) {
            targetDisplayRectF.alignCenterHorizontal(displayRectF)
            viewport.box.alignOrigin(targetDisplayRectF)
            scrollBy(0f, offsetY)
        } else {
            if (offsetX == 0f && offsetY == 0f) {
                targetDisplayRectF.leftAlign(displayRectF)
                viewport.box.alignOrigin(targetDisplayRectF)
                updateFirstVisiblePage()
            } else {
                viewport.box.alignOrigin(indexElementPair.second.box)
                scrollBy(offsetX, offsetY)
                reboundViewportEnsureSingleDisplayContainerAfterScroll(displayRectF)
            }
        }
        return true
    }

    /**
     * Both absolute and relative moves end in updateFirstVisiblePage, so the vertical clamp and
     * firstVisibleIndex always follow the new position.
     */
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
     * The returned list is discarded. The call is made for what visibleBoxes changes along the
     * way: currentBoxId, currentMinScale and viewport.actualScale.
     */
    private fun updateCurrentBoxId() {
        visibleBoxes()
    }

    /**
     * The vertical clamp runs first, so search sees the viewport at its final position.
     */
    private fun updateFirstVisiblePage() {
        limitAndCenterVertical()
        search()
    }

    /**
     * firstVisibleIndex is reset to -1 first and stays -1 when there are no containers, which
     * makes visibleBoxes return an empty list. The first container whose horCheck against the
     * viewport returns 0 sets firstVisibleIndex to its first box, so container 3 gives box 6. When
     * no container matches, the viewport snaps to the first container if it lies entirely before
     * it, or to the end of the last container if it runs past it. Otherwise firstVisibleIndex
     * stays -1.
     */
    private fun search() {
        firstVisibleIndex = -1
        if (containerIdIndexedList.size <= 0) {
            return
        }
        val gap = gapWithScale()
        for ((index, container) in containerIdIndexedList.withIndex()) {
            if (container.horCheck(viewport, gap) == 0) {
                firstVisibleIndex = index * columnCount
                viewport.id = boxIdIndexedList[firstVisibleIndex].id
                return
            }
        }
        val firstContainer = containerIdIndexedList.first()
        if (viewport.right() < firstContainer.left()) {
            firstVisibleIndex = 0
            viewport.id = boxIdIndexedList.first().id
            viewport.box.leftAlign(firstContainer.box)
            return
        }
        val lastContainer = containerIdIndexedList.last()
        if (viewport.right() > lastContainer.right()) {
            firstVisibleIndex = (containerIdIndexedList.size - 1) * columnCount
            viewport.id = boxIdIndexedList[firstVisibleIndex].id
            viewport.box.moveToEnd(lastContainer.box, false)
        }
    }

    /**
     * Starting from the row of firstVisibleIndex, rows are added until horCheck returns a nonzero
     * value. A row that fails isVisibleIntersectWidth is skipped, but the scan goes on to the next
     * row. Each row adds copies of its one or two boxes with visible rects set against the
     * viewport. Afterwards, currentMinScale and viewport.actualScale are refreshed from whichever
     * box became current.
     */
    override fun visibleBoxes(): List<BoxInfo> {
        val resultList = mutableListOf<BoxInfo>()
        if (firstVisibleIndex < 0) {
            return resultList
        }
        val gap = gapWithScale()
        // Shared across all rows and starting with zero width, so the first row with any visible
        // width wins until a wider row replaces it.
        val lastVisibleRegion = RectF()
        for (begin in (firstVisibleIndex / columnCount) until containerIdIndexedList.size) {
            var container = containerIdIndexedList[begin]
            val compare = container.horCheck(viewport, gap)
            if (compare != 0) {
                break
            }
            if (!container.isVisibleIntersectWidth(viewport)) {
                log("not visible width")
                continue
            }
            val rowResultList = mutableListOf<BoxInfo>()
            addVisibleBox(boxIdIndexedList[begin * columnCount], rowResultList)
            boxIdIndexedList.getOrNull(begin * columnCount + 1)?.also {
                addVisibleBox(it, rowResultList)
            }

            updateCurrentBoxInfo(rowResultList, lastVisibleRegion)
            resultList.addAll(rowResultList)
        }
        updateCurrentMinScale(currentBoxId)
        updateViewportActualScale()
        if (DEBUG_LOG) {
            log("visibleBoxInfo size = ${resultList.size}")
        }
        return resultList
    }

    /**
     * Works as a dry run: the viewport is moved and scaled to the position in viewArgs, the
     * visible boxes are computed, and then the four state fields are restored in finally, so the
     * live state is the same afterwards even if an exception is thrown. The box is scaled by
     * viewport.actualScale / viewArgs.scale; for example, 2 / 4 gives 0.5. The returned boxes then
     * have their visible rects recomputed against the restored viewport.
     */
    override fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo> {
        val viewportCopy = viewport.copy()
        val visibleIndexCopy = firstVisibleIndex
        val currentBoxIdCopy = currentBoxId
        val currentMinScaleCopy = currentMinScale
        val boxInfoList = mutableListOf<BoxInfo>()
        try {
            val scale = viewport.actualScale / viewArgs.scale
            viewport.box.offsetTo(viewArgs.viewportLeft, viewArgs.viewportTop)
            viewport.box.scaleRect(scale)
            updateFirstVisiblePage()
            boxInfoList.addAll(visibleBoxes())
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            viewport = viewportCopy
            firstVisibleIndex = visibleIndexCopy
            currentMinScale = currentMinScaleCopy
            currentBoxId = currentBoxIdCopy
        }
        return convertToVisibleBoxList(boxInfoList)
    }

    /**
     * Changes the given boxes in place and returns the same list.
     */
    override fun convertToVisibleBoxList(list: List<BoxInfo>): List<BoxInfo> {
        list.forEach { updateToVisibleBox(it) }
        return list
    }

    override fun updateToVisibleBox(box: BoxInfo) {
        box.updateVisibleRect(viewport.box)
    }

    /**
     * Finds the first box, in list order, that intersects documentRectF. From there it checks
     * boxes in pairs counted from that index, so a start of 3 checks boxes 3 and 4, then 5 and 6.
     * It stops at the first pair in which neither box intersects. Each intersecting box is added
     * as a copy with its visible rect set.
     */
    override fun collectIntersectsVisibleBoxList(documentRectF: RectF): MutableList<BoxInfo> {
        var boxInfoList = mutableListOf<BoxInfo>()
        val intersectBoxIndex = boxIdIndexedList.indexOfFirst {
            RectF.intersects(documentRectF, it.box)
        }
        if (intersectBoxIndex < 0) {
            return boxInfoList
        }
        for (begin in (intersectBoxIndex until boxIdIndexedList.size) step columnCount) {
            val firstBox = boxIdIndexedList[begin]
            val secondBox = boxIdIndexedList.getOrNull(begin + 1)
            var intersect = addIntersectBoxInfo(documentRectF, firstBox, boxInfoList)
            secondBox?.also {
                if (addIntersectBoxInfo(documentRectF, it, boxInfoList)) {
                    intersect = true
                }
            }
            if (!intersect) {
                break
            }
        }
        return boxInfoList
    }

    /**
     * Uses the same walk as visibleBoxes but returns the stored container objects themselves,
     * without copying them and without changing currentBoxId. Callers use it to count how many
     * rows are on screen.
     */
    private fun visibleContainerBoxes(): MutableList<BoxInfo> {
        val resultList = mutableListOf<BoxInfo>()
        if (firstVisibleIndex < 0) {
            return resultList
        }
        val gap = gapWithScale()
        for (begin in (firstVisibleIndex / columnCount) until containerIdIndexedList.size) {
            var container = containerIdIndexedList[begin]
            val compare = container.horCheck(viewport, gap)
            if (compare != 0) {
                break
            }
            if (!container.isVisibleIntersectWidth(viewport)) {
                log("not visible width")
                continue
            }
            resultList.add(container)
        }
        return resultList
    }

    /**
     * When there is no box at all, viewport.actualScale is left unchanged.
     */
    private fun updateViewportActualScale() {
        getCurrentOrFirstBoxInfo()?.also {
            viewport.actualScale = it.actualScale
        }
    }

    /**
     * A viewport-sized rect one full width to the right, used to find the boxes the next screen
     * would show.
     */
    override fun collectNextViewportVisibleBoxList(): MutableList<BoxInfo> {
        return viewport.box.copy().also {
            it.offset(it.width(), 0f)
        }.run {
            collectIntersectsVisibleBoxList(this)
        }
    }

    /**
     * The same as the next-screen version, shifted one width to the left.
     */
    override fun collectPrevViewportVisibleBoxList(): MutableList<BoxInfo> {
        return viewport.box.copy().also {
            it.offset(-it.width(), 0f)
        }.run {
            collectIntersectsVisibleBoxList(this)
        }
    }

    /**
     * Counts boxes, not rows, so 5 boxes give 5 even though they occupy 3 containers.
     */
    override fun pageCount(): Int {
        return boxIdIndexedList.size
    }

    /**
     * A copy is added so that setting the visible rect never changes the stored layout box.
     */
    private fun addVisibleBox(boxInfo: BoxInfo, layoutChildren: MutableList<BoxInfo>) {
        layoutChildren.add(boxInfo.copy().also {
            it.updateVisibleRect(viewport.box)
        })
    }

    /**
     * Lower bound for the display scale: at 1, the current box just fits its half of the viewport,
     * or the whole viewport when it is alone in its row.
     */
    fun minDisplayScale(): Float {
        return 1.0f
    }

    /**
     * The display scale is stored relative to currentMinScale; the actual scale equals
     * currentDisplayScale × currentMinScale.
     */
    private var currentDisplayScale = 1.0f

    override fun setScale(scale: Float) {
        initScale(scale)
    }

    /**
     * For example, with currentMinScale 0.5 a requested scale of 0.4 gives 0.8, which is below 1,
     * so the display scale becomes 1 and actualScale 0.5. A requested scale of 1.5 gives a display
     * scale of 3 and keeps 1.5. onScaleChanged lays out using currentDisplayScale(), not the raw
     * argument.
     */
    override fun initScale(scale: Float) {
        updateCurrentMinScale(currentBoxId)
        currentDisplayScale = scale / currentMinScale
        if (currentDisplayScale < minDisplayScale()) {
            currentDisplayScale = minDisplayScale()
            viewport.actualScale = currentMinScale * minDisplayScale()
        } else {
            viewport.actualScale = scale
        }
        onScaleChanged(scale)
    }

    override fun currentDisplayScale(): Float {
        return currentDisplayScale
    }

    /**
     * Returns the container for the current box's row, or null when the list is empty or the row
     * has not been built.
     */
    private fun getCurrentOrFirstContainer(): BoxInfo? {
        return getCurrentOrFirstBoxInfo()?.let {
            containerIdIndexedList.getOrNull(boxIdIndexedList.indexOfId(it.id) / columnCount)
        }
    }

    /**
     * Returns the layout rect of the row that holds the current box, or the first box as a
     * fallback. Returns null only when there is no box.
     */
    private fun getCurrentRowDisplayRectF(): RectF? {
        return getCurrentOrFirstBoxInfo()?.let {
            getRowDisplayRectF(boxIdIndexedList.indexOfId(it.id) / columnCount)
        }
    }

    /**
     * Returns null when the row index is out of range, for example -1 (getOrNull(-2)) or one past
     * the last row. The next-screen and previous-screen builders rely on this to detect that there
     * is no neighbouring row.
     */
    private fun getRowDisplayRectF(containerIndex: Int): RectF? {
        val firstBox = boxIdIndexedList.getOrNull(columnCount * containerIndex)
        firstBox ?: return null
        return getRowDisplayRectF(firstBox, boxIdIndexedList.getOrNull(containerIndex * columnCount + 1))
    }

    // Lays out each pair of boxes as one container row, placing the rows one after another horizontally.
    private fun onScaleChanged(scale: Float) {
        // The boxes themselves are changed in place here: their boxes and children's display rects
        // are moved into the new layout.
        containerIdIndexedList.clear()
        var scale = currentDisplayScale()
        // The full viewport and its left and right halves, all scaled by the display scale, are
        // the targets each row's boxes are fitted into.
        val rect = viewport.toZeroOriginRoundRectF().also { it.scaleRect(scale) }
        val left = getLeftViewportRectF().also { it.scaleRect(scale) }
        val right = getRightViewportRectF().also { it.scaleRect(scale) }
        // A running x position that places each container right after the previous one; it is a
        // Double so repeated additions stay precise.
        var containerOffset = 0.0
        for (begin in 0 until boxIdIndexedList.size step columnCount) {
            val container = BoxInfo(begin.toString(), rect.copy())
            container.actualScale = scale
            var maxWidth = container.box.width().toDouble()
            val firstBox = boxIdIndexedList[begin]
            val secondBox = boxIdIndexedList.getOrNull(begin + 1)
            var rowDisplayRect = RectF()
            // In a pair, the first box fits the left half and is right-aligned against it, so the
            // two boxes meet near the middle. A box without a partner is fitted into the full
            // rect.
            if (secondBox != null) {
                firstBox.scaleToViewportWithAspectScaleCheck(left, false)
                firstBox.box.rightAlign(left)
            } else {
                firstBox.scaleToViewportWithAspectScaleCheck(rect, false)
            }
            firstBox.box.offset(containerOffset.toFloat(), 0f)
            firstBox.updateChildrenDisplayRectF()
            rowDisplayRect.set(firstBox.box)
            secondBox?.also {
                it.scaleToViewportWithAspectScaleCheck(right, false)
                it.box.leftAlign(right)
                it.box.offset(containerOffset.toFloat(), 0f)
                it.updateChildrenDisplayRectF()
                rowDisplayRect.unionOrCopy(it.box)
            }
            // A container is at least one scaled viewport wide and grows to the row's width when
            // the rounded row width is larger. With a scaled viewport of 1000 and a row of 1240,
            // the container is 1240 wide, and the next one starts 1240 further along.
            if (Math.rint(rowDisplayRect.width().toDouble()) > Math.rint(maxWidth)) {
                maxWidth = rowDisplayRect.width().toDouble()
                container.box.right = maxWidth.toFloat()
            }
            container.box.left = containerOffset.toFloat()
            // The container takes its vertical extent from the row, not from the viewport.
            container.box.top = rowDisplayRect.top
            containerOffset += maxWidth
            container.box.right = containerOffset.toFloat()
            container.box.bottom = rowDisplayRect.bottom

            containerIdIndexedList.add(container)
        }
        // The bounding and limit rects are rebuilt so that scroll limits cover the new layout.
        updatePagesBoundingRect()
    }

    /**
     * Union of the layout rects of the row's boxes; a lone box gives its own rect.
     */
    private fun getRowDisplayRectF(firstBox: BoxInfo, secondBox: BoxInfo?): RectF {
        val rect = firstBox.box.copy()
        return secondBox?.let { rect.unionOrCopy(it.box) } ?: rect
    }

    /**
     * The same union as getRowDisplayRectF, taken over the boxes' visible rects.
     */
    private fun getRowVisibleRectF(firstBox: BoxInfo, secondBox: BoxInfo?): RectF {
        val rect = firstBox.visibleRect.copy()
        return secondBox?.let { rect.unionOrCopy(it.visibleRect) } ?: rect
    }

    /**
     * Returns whether the box intersected, so the caller can stop at the first row that has no
     * intersection.
     */
    private fun addIntersectBoxInfo(documentRectF: RectF, firstBox: BoxInfo, boxInfoList: MutableList<BoxInfo>): Boolean {
        var intersect = false
        if (RectF.intersects(documentRectF, firstBox.box)) {
            intersect = true
            var boxInfo = firstBox.copy()
            updateToVisibleBox(boxInfo)
            boxInfoList.add(boxInfo)
        }
        return intersect
    }

    /**
     * The union of all containers, so an empty layout leaves boundingRect empty. The limit rect is
     * then copied from it.
     */
    override fun updatePagesBoundingRect() {
        boundingRect.setEmpty()
        containerIdIndexedList.forEach {
            if (boundingRect.isEmpty) {
                boundingRect.set(it.box)
            } else {
                boundingRect.union(it.box)
            }
        }
        updateLimitRect()
    }

    /**
     * The axis with the larger velocity gets friction 1, and the other gets Float.MAX_VALUE. For
     * example, velocityX -3000 with velocityY 500 takes the horizontal branch. On the other axis,
     * the start can be reset to the scroll-begin position when isRestoreScrollBegin is set.
     */
    private fun createContinuousFlingScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.velocityX = args.velocityX
        scrollerArgs.velocityY = args.velocityY
        scrollerArgs.limitRect = viewportLimitRect.copy()
        if (Math.abs(args.velocityX) > Math.abs(args.velocityY)) {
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

    /**
     * The checks run in this order: with no current row, scroll freely; with one visible
     * container, a row wider than the viewport and the viewport fully inside that row
     * horizontally, scroll freely within it. Otherwise a horizontal fling needs |velocityY| <
     * |velocityX|, a smaller vertical drag than horizontal drag and |velocityX| ≥
     * minFlingVelocity. Positive velocity goes to the next row, negative to the previous one, and
     * anything else rebounds. A null result, such as when no neighbouring row exists, falls back
     * to free scrolling.
     */
    override fun createRxScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        var scrollArgs: RxScrollerArgs? = null
        val boxInfoList = visibleContainerBoxes()
        val displayRectF = getCurrentRowDisplayRectF() ?: return createContinuousScrollCurrentScrollerArgs(args)
        if (boxInfoList.size <= 1 && displayRectF.width() > viewport.width() &&
            viewport.right() <= displayRectF.right && viewport.left() >= displayRectF.left
        ) {
            log("continuous fling in current display rect")
            return createContinuousScrollCurrentScrollerArgs(args)
        }
        val userVelocityX = args.velocityX
        val minVelocity: Float = minFlingVelocity
        val xDiff = Math.abs(viewport.left() - args.scrollBeginX)
        val yDiff = Math.abs(viewport.top() - args.scrollBeginY)
        val velocityXMoreThanVelocityY = Math.abs(args.velocityY) < Math.abs(args.velocityX) && yDiff < xDiff
        val velocityXReachMinVelocity = Math.abs(userVelocityX) >= minVelocity
        val flingHorizontally = velocityXMoreThanVelocityY && velocityXReachMinVelocity
        if (flingHorizontally && userVelocityX > 0) {
            log("next screen")
            scrollArgs = createNextScreenScrollerArgs(args)
        } else if (flingHorizontally && userVelocityX < 0) {
            log("prev screen")
            scrollArgs = createPrevScreenScrollerArgs(args)
        } else {
            log("rebound screen")
            scrollArgs = createReboundCurrentScreenScrollerArgs()
        }
        scrollArgs?.enabledAbortFlingAnimation = false
        if (DEBUG_LOG) {
            scrollArgs?.also {
                log("userVelocity = $userVelocityX, minFlingVelocity = $minFlingVelocity, scrollArgs = ${it.debugString}")
            }
        }
        return scrollArgs ?: createContinuousScrollCurrentScrollerArgs(args)
    }

    /**
     * The limit is the current row shrunk by the viewport's size on the right and bottom, so it
     * bounds the viewport's top-left corner. A row spanning 0..2400 with a viewport 1000 wide
     * allows left positions 0..1400. Without a row, the bounding limit from
     * createContinuousFlingScrollerArgs is kept.
     */
    private fun createContinuousScrollCurrentScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        log("create continuous fling in current display rect")
        val scrollerArgs = createContinuousFlingScrollerArgs(args)
        getCurrentRowDisplayRectF()?.also {
            scrollerArgs.limitRect = it.copy().also { rectF ->
                rectF.bottom -= viewport.height()
                rectF.right -= viewport.width()
            }
            scrollerArgs.flingActionType = RxScrollerArgs.FlingActionType.CONTINUOUS_SCROLL_IN_CURRENT_SCREEN
        }
        return scrollerArgs
    }

    /**
     * Targets the row after the one holding scrollBeginBoxId and returns null past the last row.
     * The viewport-sized target is centred on a narrow row or left-aligned to a wide one. It is
     * then shifted left by one viewport width, so its right edge is the target left position. For
     * example, with the viewport at 900, a target at 2000 and a width of 1000, the limit runs from
     * 900 to 2000 and the velocity covers at least a distance of 1100.
     */
    private fun createNextScreenScrollerArgs(args: BoxFlingArgs): RxScrollerArgs? {
        val displayRectF = getRowDisplayRectF(boxIdIndexedList.indexOfId(args.scrollBeginBoxId) / columnCount + 1) ?: return null
        val targetRectF: RectF = getTargetDisplayRectF(displayRectF)
        when {
            displayRectF.width() <= viewport.width() -> {
                targetRectF.alignCenterHorizontal(displayRectF)
            }
            else -> {
                targetRectF.leftAlign(displayRectF)
            }
        }
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.startX = viewport.box.left
        scrollerArgs.startY = viewport.box.top
        scrollerArgs.velocityY = 0f
        targetRectF.offset(-viewport.width(), 0f)
        targetRectF.left = Math.min(scrollerArgs.startX, targetRectF.left)
        scrollerArgs.limitRect = targetRectF
        scrollerArgs.velocityX = Math.max(
            args.velocityX,
            getAutoScrollToNewBoxVelocityValue(scrollerArgs.limitRect.right - viewport.box.left)
        )
        scrollerArgs.frictionX = autoScrollToNewBoxFriction
        scrollerArgs.flingActionType = RxScrollerArgs.FlingActionType.NEXT_SCREEN
        return scrollerArgs
    }

    /**
     * The mirror of the next-row case: a wide row is right-aligned, and the right edge of the
     * limit is raised to the current start. Its left edge is the target left position. The
     * velocity is negative with a magnitude of at least the auto-scroll speed for the distance
     * viewport.left - limit.left; for example, 2100 - 1000 gives 1100.
     */
    private fun createPrevScreenScrollerArgs(args: BoxFlingArgs): RxScrollerArgs? {
        val displayRectF = getRowDisplayRectF(boxIdIndexedList.indexOfId(args.scrollBeginBoxId) / columnCount - 1) ?: return null
        val targetRectF: RectF = getTargetDisplayRectF(displayRectF)
        when {
            displayRectF.width() <= viewport.width() -> {
                targetRectF.alignCenterHorizontal(displayRectF)
            }
            else -> {
                targetRectF.rightAlign(displayRectF)
            }
        }
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.startX = viewport.box.left
        scrollerArgs.startY = viewport.box.top
        scrollerArgs.velocityY = 0f
        targetRectF.right = Math.max(scrollerArgs.startX, targetRectF.right)
        scrollerArgs.limitRect = targetRectF
        scrollerArgs.velocityX =
            -Math.max(
                Math.abs(args.velocityX),
                getAutoScrollToNewBoxVelocityValue(viewport.box.left - scrollerArgs.limitRect.left)
            )
        scrollerArgs.frictionX = autoScrollToNewBoxFriction
        scrollerArgs.flingActionType = RxScrollerArgs.FlingActionType.PREV_SCREEN
        return scrollerArgs
    }

    /**
     * Returns null only when there is no current row. An overshoot past the target's right edge
     * rebounds to the right; every other case rebounds to the left.
     */
    private fun createReboundCurrentScreenScrollerArgs(): RxScrollerArgs? {
        var scrollArgs: RxScrollerArgs? = null

        val targetRectF = getCurrentReboundDisplayRectF() ?: return null
        when {
            viewport.box.right > targetRectF.right -> {
                log("rebound right, targetRectF = $targetRectF, viewportRect = ${viewport.box}")
                scrollArgs = createReboundRightScrollArgs(targetRectF)
            }
            viewport.box.left < targetRectF.left -> {
                log("rebound left, targetRectF = $targetRectF, viewportRect = ${viewport.box}")
                scrollArgs = createReboundLeftScrollArgs(targetRectF)
            }
            else -> {
                log("else, rebound left, targetRectF = $targetRectF, viewportRect = ${viewport.box}")
                scrollArgs = createReboundLeftScrollArgs(targetRectF)
            }
        }
        scrollArgs.flingActionType = RxScrollerArgs.FlingActionType.REBOUND_CURRENT_SCREEN
        return scrollArgs
    }

    /**
     * Builds a viewport-sized rect at the row's height. A row no wider than the viewport is
     * centred on it. A viewport past the row's right edge is right-aligned to it. A viewport
     * before the row's left edge, or already inside the row, is left-aligned.
     */
    private fun getCurrentReboundDisplayRectF(): RectF? {
        val displayRectF = getCurrentRowDisplayRectF() ?: return null
        val targetRectF = getTargetDisplayRectF(displayRectF)
        when {
            displayRectF.width() <= viewport.width() -> {
                log("alignCenterHorizontal")
                targetRectF.alignCenterHorizontal(displayRectF)
            }
            viewport.box.right > displayRectF.right -> {
                log("rightAlign")
                targetRectF.rightAlign(displayRectF)
            }
            viewport.box.left < displayRectF.left -> {
                log("leftAlign")
                targetRectF.leftAlign(displayRectF)
            }
            else -> {
                log("default align, leftAlign")
                targetRectF.leftAlign(displayRectF)
            }
        }
        return targetRectF
    }

    /**
     * Combines the viewport's horizontal span with the row's vertical span.
     */
    private fun getTargetDisplayRectF(displayRectF: RectF) =
        RectF(viewport.left(), displayRectF.top, viewport.right(), displayRectF.bottom)

    /**
     * The target is already one viewport wide, so the limit becomes [right - width, right]. For
     * example, a start of 1500 with a target right of 2400 and a width of 1000 gives a limit left
     * of 1400, a distance of 100 and a velocity of -v(100).
     */
    private fun createReboundRightScrollArgs(targetRectF: RectF): RxScrollerArgs {
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.startX = viewport.box.left
        scrollerArgs.startY = viewport.box.top
        scrollerArgs.velocityY = 0f
        scrollerArgs.limitRect = targetRectF
        scrollerArgs.limitRect.left = scrollerArgs.limitRect.right - viewport.width()
        val distance = scrollerArgs.startX - scrollerArgs.limitRect.left
        scrollerArgs.velocityX = -getAutoScrollToNewBoxVelocityValue(distance)
        scrollerArgs.frictionX = reboundToCurrentBoxInfoFriction
        return scrollerArgs
    }

    /**
     * Shifting the target left by its own width puts its right edge at the target's left position.
     * A start of 800 against a target left of 1000 gives a distance of -200.
     */
    private fun createReboundLeftScrollArgs(targetRectF: RectF): RxScrollerArgs {
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.startX = viewport.box.left
        scrollerArgs.startY = viewport.box.top
        scrollerArgs.velocityY = 0f
        scrollerArgs.limitRect = targetRectF
        scrollerArgs.limitRect.offset(-scrollerArgs.limitRect.width(), 0f)
        val distance = scrollerArgs.startX - scrollerArgs.limitRect.right
        scrollerArgs.velocityX = getAutoScrollToNewBoxVelocityValue(distance)
        scrollerArgs.frictionX = reboundToCurrentBoxInfoFriction
        return scrollerArgs
    }

    /**
     * The viewport is mapped into the gesture's scaled space and clamped into the scaled row. The
     * matrix is then post-translated by the correction: a prevLeft of 120 clamped to 100 adds a
     * translation of 20.
     */
    override fun loadReboundMatrix(matrix: Matrix): Matrix {
        // Without a current row, the input matrix is returned unchanged; otherwise a new matrix is
        // returned and the input is left untouched.
        val displayRect = getCurrentRowDisplayRectF() ?: return matrix
        val targetDisplayRect = displayRect.copy()
        val viewportRectF = viewport.box.copy()
        val limitRectF = displayRect.copy()

        val matrixValue = FloatArray(9)
        matrix.getValues(matrixValue)
        val scale = matrixValue[Matrix.MSCALE_X]
        // The translation is negated so that prevLeft and prevTop give the viewport's origin in
        // the gesture's scaled space.
        val translateX = -matrixValue[Matrix.MTRANS_X]
        val translateY = -matrixValue[Matrix.MTRANS_Y]
        val prevLeft = viewportRectF.left * scale + translateX
        val prevTop = viewportRectF.top * scale + translateY
        viewportRectF.offsetTo(prevLeft, prevTop)

        targetDisplayRect.scaleRect(scale)
        limitRectF.scaleRect(scale)

        // The scaled row serves as both the target and the limit, so the viewport is clamped to
        // that single row.
        viewportRectF.limitAndCenterIf(targetDisplayRect, limitRectF)

        val resultMatrix = Matrix(matrix)
        resultMatrix.postTranslate(-(viewportRectF.left - prevLeft), -(viewportRectF.top - prevTop))

        return resultMatrix
    }

    /**
     * The new display scale is the current display scale times the gesture scale, clamped to
     * displayScaleRange. For example, 1.5 × 2 = 3 is clamped to a maximum of 2.5, and newScale
     * becomes 2.5 × currentMinScale. The viewport's top-left corner, mapped through the rebuilt
     * matrix, becomes the new viewport origin.
     */
    override fun toBoxManagerViewArgs(gestureDeltaMatrix: Matrix, displayScaleRange: Range<Float>): BoxManagerViewArgs {
        val matrixValue = gestureDeltaMatrix.getMatrixValue()
        val matrixTransX = -matrixValue.getMatrixTransX()
        val matrixTransY = -matrixValue.getMatrixTransY()
        var matrixCreateByEventContent = Matrix()
        matrixCreateByEventContent.setScale(matrixValue.getMatrixScaleX(), matrixValue.getMatrixScaleY())
        matrixCreateByEventContent.postTranslate(matrixTransX, matrixTransY)
        val scale = matrixCreateByEventContent.getScaleX()
        var newDisplayScale = MathUtils.clamp(
            currentDisplayScale() * scale,
            displayScaleRange.minimum,
            displayScaleRange.maximum
        )
        val newScale = newDisplayScale * currentMinScale
        val viewportRectF = viewport.box.copy()
        val viewportPointF = PointF(viewportRectF.left, viewportRectF.top)
        matrixCreateByEventContent.mapSelfPoint(viewportPointF)
        return BoxManagerViewArgs(
            newScale,
            viewportPointF.x,
            viewportPointF.y,
        )
    }

    /**
     * A new RectF is created so that later changes to the limit do not alter boundingRect.
     */
    private fun updateLimitRect() {
        viewportLimitRect = RectF(boundingRect)
    }

    /**
     * Only the vertical position is corrected; the horizontal position is left to the scroll and
     * rebound logic.
     */
    override fun alignCenter() {
        limitAndCenterVertical()
    }

    /**
     * The row's visible rect is a fresh copy, so clipping it to the padded viewport leaves the
     * boxes untouched. A row that does not touch the padded viewport is ignored. The current box
     * changes only when this row's clipped width is strictly greater than the best so far, so on a
     * tie the earlier row stays current.
     */
    private fun updateCurrentBoxInfo(
        resultList: MutableList<BoxInfo>,
        lastVisibleRegion: RectF
    ) {
        if (resultList.isEmpty()) {
            return
        }
        val first = resultList.first()
        val second = resultList.getOrNull(1)
        val visibleRect = getRowVisibleRectF(first, second)
        if (!visibleRect.intersect(getViewportRectWithPadding())) {
            return
        }
        if (visibleRect.width() > lastVisibleRegion.width()) {
            currentBoxId = computeCurrentBox(first, second).id
            lastVisibleRegion.set(visibleRect)
        }
    }

    /**
     * The second box wins only when its clipped visible width is strictly greater; on a tie the
     * first box wins. If the first box does not overlap the padded viewport, RectF.intersect
     * leaves its rect unclipped, and its full visible width is what gets compared.
     */
    private fun computeCurrentBox(first: BoxInfo, second: BoxInfo?): BoxInfo {
        if (second == null) {
            return first
        }
        val viewportRect = getViewportRectWithPadding()
        val secondVisibleRect = second.visibleRect.copy()
        if (!secondVisibleRect.intersect(viewportRect)) {
            return first
        }
        val firstVisibleRect = first.visibleRect.copy()
        firstVisibleRect.intersect(viewportRect)
        if (secondVisibleRect.width() > firstVisibleRect.width()) {
            return second
        }
        return first
    }

    /**
     * Returns copies, so callers can change the result without affecting the layout.
     */
    override fun copyBoxList(): MutableList<BoxInfo> {
        return boxIdIndexedList.map { it.copy() }.toMutableList()
    }

    /**
     * Order matters: the first visible box is captured and mapped through the gesture before the
     * scale change rebuilds the layout. The viewport then scrolls to that box at its mapped
     * offsets, or to the mapped viewport origin when nothing is visible. Finally the current box
     * is refreshed, the viewport is clamped to its row and the visible page is searched again.
     */
    override fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: Range<Float>) {
        val visibleBox = getFirstVisibleBoxInfoWithMatrix(gestureDeltaMatrix)
        var viewArgs = toBoxManagerViewArgs(gestureDeltaMatrix, displayScaleRange)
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
     * visibleBoxes returns copies, so mapping the visible rect in place does not change the stored
     * boxes.
     */
    private fun getFirstVisibleBoxInfoWithMatrix(gestureDeltaMatrix: Matrix) =
        visibleBoxes().firstOrNull()?.also {
            gestureDeltaMatrix.mapRect(it.visibleRect)
        }

    /**
     * An unknown id falls back to the first box, and an empty list changes nothing. The minimum
     * scale is the scale at which a copy of the box fits its slot. A box alone in the last row
     * uses the full viewport, a first-column box the left half, and any other box the right half;
     * with 5 boxes, box 4 uses the full width, box 2 the left half and box 3 the right half.
     * currentBoxId is also set, so an unknown id resets it to the first box.
     */
    override fun updateCurrentMinScale(pageId: String) {
        val boxInfo: BoxInfo = boxIdIndexedList.getWithId(pageId) ?: boxIdIndexedList.firstOrNull() ?: return
        val index = boxIdIndexedList.indexOfId(boxInfo.id)
        val isFirstColumn = index % columnCount == 0
        if (isFirstColumn && boxIdIndexedList.isLastElement(index)) {
            currentMinScale = boxInfo.copy().also { it.scaleToViewportWithAspectScaleCheck(viewport.toZeroOriginRoundRectF()) }.actualScale
        } else if (isFirstColumn) {
            currentMinScale = boxInfo.copy().also { it.scaleToViewportWithAspectScaleCheck(getLeftViewportRectF()) }.actualScale
        } else {
            currentMinScale = boxInfo.copy().also { it.scaleToViewportWithAspectScaleCheck(getRightViewportRectF()) }.actualScale
        }
        currentBoxId = boxInfo.id
    }

    /**
     * The halves are split at width / columnCount, with a full gap on each side of the midline.
     * With a width of 1000 and a gap of 20, the left half spans 0..480 and the right half
     * 520..1000.
     */
    private fun getRightViewportRectF() = RectF(viewport.width() / columnCount + gap, 0f, viewport.width(), viewport.height())

    private fun getLeftViewportRectF() = RectF(0f, 0f, viewport.width() / columnCount - gap, viewport.height())

    override fun isEnabledContinuousScroll() = false

    /**
     * The getter always returns false, and the setter ignores its value.
     */
    override var enableFreeMovePaper: Boolean
        get() = false
        set(value) {
        }

    /**
     * The viewport's vertical extent is clamped to the current row while the horizontal limits are
     * kept. With no row, the whole limit and bounding rects are used.
     */
    private fun limitAndCenterVertical() {
        val rect = getCurrentRowDisplayRectF()
        if (rect == null) {
            viewport.box.limitAndCenterVerticalIf(viewportLimitRect, boundingRect)
            return
        }
        viewportLimitRect.copy().also {
            it.top = rect.top
            it.bottom = rect.bottom
        }.also {
            boundingRect.copy().also { bR ->
                bR.top = rect.top
                bR.bottom = rect.bottom
            }.also { bR ->
                viewport.box.limitAndCenterVerticalIf(it, bR)
            }
        }
    }

    /**
     * Clamps both axes to the current row, which serves as both the target and the limit.
     */
    private fun limitAndCenterCurrentDisplayRectF() {
        getCurrentRowDisplayRectF()?.also {
            viewport.box.limitAndCenterIf(it, it)
        }
    }

    /**
     * After an offset scroll, if more than one container shows, the viewport is pulled back into
     * the target row and the visible page is searched again.
     */
    private fun reboundViewportEnsureSingleDisplayContainerAfterScroll(displayRectF: RectF) {
        if (visibleContainerBoxes().size > 1) {
            viewport.box.limitAndCenterIf(displayRectF, displayRectF)
            updateFirstVisiblePage()
        }
    }

    /**
     * A zero gap is passed to every horCheck call, so containers are compared against the viewport
     * with no extra margin.
     */
    private fun gapWithScale() = 0f
}
