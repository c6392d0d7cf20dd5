/*
 * Lays out a list of boxes two per row, with rows stacked vertically, and moves a viewport over
 * them. A scale change re-fits every box into the left half, right half or full width of the
 * viewport and rebuilds one container rectangle per row. Scrolling and searching use those
 * containers to find the first visible row. Fling requests become scroller arguments that scroll
 * inside a tall row or snap to the next, previous or current row. Visible-box queries also update
 * the shared currentBoxId, currentMinScale and viewport.actualScale, so collectVisibleBoxList
 * saves and restores that state around its temporary viewport move.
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
import com.vallezo.android.sdk.extension.isLastElement
import com.vallezo.android.sdk.geometry.data.BoxFlingArgs
import com.vallezo.android.sdk.geometry.data.BoxInfo
import com.vallezo.android.sdk.geometry.data.BoxManagerViewArgs
import com.vallezo.android.sdk.geometry.extension.alignCenterVertical
import com.vallezo.android.sdk.geometry.extension.alignOrigin
import com.vallezo.android.sdk.geometry.extension.bottomAlign
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.leftAlign
import com.vallezo.android.sdk.geometry.extension.limitAndCenterHorizontalIf
import com.vallezo.android.sdk.geometry.extension.limitAndCenterIf
import com.vallezo.android.sdk.geometry.extension.resize
import com.vallezo.android.sdk.geometry.extension.rightAlign
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.geometry.extension.topAlign
import com.vallezo.android.sdk.geometry.extension.unionOrCopy
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.utils.MathUtils

import org.apache.commons.lang3.Range

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round

/**
 * Row k holds the boxes at indices 2k and 2k+1 of boxIdIndexedList, and its container sits at
 * position k of containerIdIndexedList. A container's id is the string of its row's first box
 * index ("0", "2", "4", ...), not the id of any box.
 */
class VDualBoxManager : BoxManager() {

    /**
     * Boxes per row. Box index i belongs to row i / columnCount, and row k starts at box k *
     * columnCount. For example, box 5 is the second box of row 2.
     */
    private val columnCount = 2

    // scale relative to the current box's minimum scale
    private var currentDisplayScale = 1.0f


    // one container per row of boxes
    private val containerIdIndexedList = StringIndexedArrayList {
        // Containers are keyed by their row-start index string, so indexOfId on this list expects
        // "0", "2" and so on, not box ids.
        record: BoxInfo -> record.id
    }

    /**
     * Only swaps the box list. Containers, scale and firstVisibleIndex keep their old values until
     * initScale and a search run, which is what updateDataAndApplyScale does.
     */
    override fun setData(boxList: List<BoxInfo>) {
        boxIdIndexedList.clear()
        boxIdIndexedList.addAll(boxList)
    }

    /**
     * The order matters. The min scale must be set before initScale divides by it, and initScale
     * rebuilds the containers that updateFirstVisiblePage then searches.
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
     * Copies the values into the existing viewport box rather than keeping the caller's RectF, and
     * returns this for chaining.
     */
    override fun setViewport(viewport: RectF): BoxManager {
        this.viewport.box.set(viewport)
        return this
    }

    /**
     * Without calculate, the viewport is only resized and re-limited at the current layout. With
     * calculate, the first visible box's id, its scale and the negated origin of its visible rect
     * are captured before the resize. The layout is then rebuilt at that scale and scrolled back
     * to that box with that offset. If no box is visible, it uses currentBoxId, the viewport's
     * scale and a zero offset.
     */
    override fun updateViewportSize(size: Size, calculate: Boolean) {
        if (!calculate) {
            viewport.box.resize(size)
            updateLimitRect()
            updateFirstVisiblePage()
            return
        }
        var actualScale = viewport.actualScale
        var boxId:String = currentBoxId
        var xOffset = 0.0f
        var yOffset = 0.0f
        visibleBoxes().firstOrNull()?.let { firstVisibleBox ->
            boxId = firstVisibleBox.id
            actualScale = firstVisibleBox.actualScale
            xOffset = -firstVisibleBox.visibleRect.left
            yOffset = -firstVisibleBox.visibleRect.top
        }
        viewport.box.resize(size)
        initScale(actualScale)
        scrollTo(boxId, xOffset, yOffset)
    }

    /**
     * Returns false when the id is unknown or its row cannot be built. A row no taller than the
     * viewport is centred vertically, and offsetY is forced to 0 so only offsetX applies. For a
     * taller row, a nonzero offset places the viewport at the box origin plus the offset and pulls
     * it back if two rows end up visible. A zero offset top-aligns the viewport to the row.
     */
    override fun scrollTo(boxId: String, offsetX: Float, offsetY: Float): Boolean {
        val pair = boxIdIndexedList.getIndexElementPairWithId(boxId) ?: return false
        firstVisibleIndex = pair.first
        viewport.id = boxId
        // Integer division maps the box index to its row; for example, index 5 gives row 2.
        val displayRectF = getRowDisplayRectF(firstVisibleIndex / columnCount) ?: return false
        // Starts from the row's horizontal span and the viewport's current vertical span, so the
        // alignments below only move it vertically.
        val finalRectF = getTargetDisplayRectF(displayRectF)
        var scrollXOffset = offsetX
        var scrollYOffset = offsetY
        if (displayRectF.height() <= viewport.height()) {
            scrollYOffset = 0f
            finalRectF.alignCenterVertical(displayRectF)
            viewport.box.alignOrigin(finalRectF)
            scrollBy(scrollXOffset, scrollYOffset)
        } else {
            if (scrollXOffset != 0f || scrollYOffset != 0f) {
                viewport.box.alignOrigin(pair.second.box)
                scrollBy(scrollXOffset, scrollYOffset)
                reboundViewportEnsureSingleDisplayContainerAfterScroll(displayRectF)
            } else {
                finalRectF.topAlign(displayRectF)
                viewport.box.alignOrigin(finalRectF)
                updateFirstVisiblePage()
            }
        }
        return true
    }

    /**
     * Moves the viewport origin directly, then re-clamps it horizontally and searches for the
     * first visible row.
     */
    override fun scrollTo(newX: Float, newY: Float): BoxManager {
        viewport.box.offsetTo(newX, newY)
        updateFirstVisiblePage()
        return this
    }

    /**
     * Relative counterpart of scrollTo(newX, newY), with the same clamp and search afterwards.
     */
    override fun scrollBy(dx: Float, dy: Float): BoxManager {
        viewport.offset(dx, dy)
        updateFirstVisiblePage()
        return this
    }

    /**
     * The horizontal clamp runs first so the search sees the clamped viewport. The search itself
     * may still move the viewport vertically.
     */
    private fun updateFirstVisiblePage() {
        limitAndCenterHorizontal()
        search()
    }

    /**
     * Resets firstVisibleIndex to -1, then takes the first container whose verCheck against the
     * viewport returns 0 and maps it to that row's first box. If no container matches, a viewport
     * whose bottom lies above the first row is snapped to that row's top. A viewport whose bottom
     * lies past the last row is moved so its bottom meets the last row's bottom. In every other
     * case, including an empty container list, firstVisibleIndex stays -1.
     */
    private fun search() {
        firstVisibleIndex = -1
        if (containerIdIndexedList.size <= 0) {
            return
        }
        // gapWithScale returns 0.0, so verCheck is given no extra margin.
        val gap = gapWithScale()
        for (index in 0 until containerIdIndexedList.size) {
            val record = containerIdIndexedList[index]
            if (record.verCheck(viewport, gap) == 0) {
                firstVisibleIndex = index * columnCount
                viewport.id = boxIdIndexedList[firstVisibleIndex].id
                return
            }
        }

        val firstVisibleItem = containerIdIndexedList.first()
        if (viewport.bottom() < firstVisibleItem.top()) {
            firstVisibleIndex = 0
            viewport.id = boxIdIndexedList.first().id
            viewport.box.topAlign(firstVisibleItem.box)
            return
        }
        val lastVisibleItem = containerIdIndexedList.last()
        if (viewport.bottom() > lastVisibleItem.bottom()) {
            // The last row's first box; for example, 3 rows give index 4.
            firstVisibleIndex = (containerIdIndexedList.size - 1) * columnCount
            viewport.id = boxIdIndexedList[firstVisibleIndex].id
            viewport.moveToBottom(lastVisibleItem.bottom())
        }
    }

    /**
     * Walks rows downward from the first visible row. It stops at the first row whose verCheck is
     * nonzero and skips rows that fail isVisibleIntersectHeight. Each remaining row adds copy()
     * results of its one or two boxes, with visible rects set against the viewport. As a side
     * effect, it makes currentBoxId the chosen box of the row with the tallest visible area, then
     * refreshes currentMinScale and viewport.actualScale from it. updateCurrentBoxId depends on
     * this side effect.
     */
    override fun visibleBoxes(): List<BoxInfo> {
        val resultList: MutableList<BoxInfo> = ArrayList()
        if (firstVisibleIndex < 0) {
            return resultList
        }
        val gap = gapWithScale()
        val lastVisibleRegion = RectF()
        for (index in firstVisibleIndex / columnCount until containerIdIndexedList.size) {
            val record = containerIdIndexedList[index]
            if (record.verCheck(viewport, gap) != 0) {
                // stop collecting
                break
            }
            if (!record.isVisibleIntersectHeight(viewport)) {
                log("not visible height")
                continue
            }
            val list: MutableList<BoxInfo> = ArrayList()
            // The first-column box always exists for a container row, while the second is absent
            // in a trailing single-box row.
            addVisibleBox(boxIdIndexedList[columnCount * index], list)
            boxIdIndexedList.getOrNull(index * columnCount + 1)?.let { it ->
                addVisibleBox(it, list)
            }
            // lastVisibleRegion is shared across rows, so a later row replaces currentBoxId only
            // if its clipped visible height is strictly larger. On ties, the earlier row wins.
            updateCurrentBoxInfo(list, lastVisibleRegion)
            resultList.addAll(list)
        }
        updateCurrentMinScale(currentBoxId)
        updateViewportActualScale()
        if (DEBUG_LOG) {
            log("visibleBoxInfo size = " + resultList.size)
        }
        return resultList
    }

    /**
     * Computes the boxes visible for a viewport at viewArgs' top-left and scale without keeping
     * any state change. The finally block restores the viewport, firstVisibleIndex,
     * currentMinScale and currentBoxId even if the query throws. In that case the error is printed
     * and whatever was collected before it is returned.
     */
    override fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo> {
        // Kept as a separate object because the finally block assigns it back as the viewport
        // itself.
        val backupViewport = viewport.copy()
        val backupFirstVisibleIndex = firstVisibleIndex

        val backupCurrentBoxId = currentBoxId
        val backupCurrentMinScale = currentMinScale
        val visibleBoxList = mutableListOf<BoxInfo>()
        try {
            // This is a ratio of the current scale to the requested one and is passed to
            // scaleRect. For example, a current 2.0 and a requested 4.0 give 0.5.
            val scale = backupViewport.actualScale / viewArgs.scale
            viewport.box.offsetTo(viewArgs.viewportLeft, viewArgs.viewportTop)
            viewport.box.scaleRect(scale)
            updateFirstVisiblePage()
            visibleBoxList.addAll(visibleBoxes())
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            viewport = backupViewport
            firstVisibleIndex = backupFirstVisibleIndex

            currentMinScale = backupCurrentMinScale
            currentBoxId = backupCurrentBoxId
        }
        // Runs after the restore, so the visible rects of the returned boxes are recomputed
        // against the restored viewport, not the temporary one.
        return convertToVisibleBoxList(visibleBoxList)
    }

    /**
     * Updates each box in place and returns the same list instance.
     */
    override fun convertToVisibleBoxList(list: List<BoxInfo>): List<BoxInfo> {
        list.forEach { updateToVisibleBox(it) }
        return list
    }

    override fun updateToVisibleBox(box: BoxInfo) {
        box.updateVisibleRect(viewport.box)
    }

    /**
     * Finds the first box, in list order, that intersects documentRectF. From there it walks one
     * row step at a time and adds copies of intersecting boxes. It stops at the first step where
     * neither box intersects, which relies on rows being stacked top to bottom. Returns an empty
     * list when nothing intersects.
     */
    override fun collectIntersectsVisibleBoxList(documentRectF: RectF): List<BoxInfo> {
        val intersectedList = mutableListOf<BoxInfo>()
        val firstMatchedIndex = boxIdIndexedList.indexOfFirst {
            RectF.intersects(documentRectF, it.box)
        }
        if (firstMatchedIndex < 0) {
            return intersectedList
        }
        for (index in firstMatchedIndex until boxIdIndexedList.size step columnCount) {
            val first = boxIdIndexedList[index]
            var hasIntersect = addIntersectBoxInfo(documentRectF, first, intersectedList)
            boxIdIndexedList.getOrNull(index + 1)?.let { second ->
                if (addIntersectBoxInfo(documentRectF, second, intersectedList)) {
                    hasIntersect = true
                }
            }
            if (!hasIntersect) {
                break
            }
        }
        return intersectedList
    }

    /**
     * Uses the same walk as visibleBoxes but returns the row containers themselves, with no copies
     * and no change to the current-box state. Callers use its size to count visible rows.
     */
    private fun visibleContainerBoxes(): List<BoxInfo> {
        val resultList: MutableList<BoxInfo> = ArrayList()
        if (firstVisibleIndex < 0) {
            return resultList
        }
        val gap = gapWithScale()
        for (index in firstVisibleIndex / columnCount until containerIdIndexedList.size) {
            val record = containerIdIndexedList[index]
            if (record.verCheck(viewport, gap) != 0) {
                // stop collecting
                break
            }
            if (!record.isVisibleIntersectHeight(viewport)) {
                log("not visible height")
                continue
            }
            resultList.add(record)
        }
        return resultList
    }

    /**
     * Makes the viewport's scale follow the current box, or the first box when there is no current
     * box. It is left unchanged when there are no boxes.
     */
    private fun updateViewportActualScale() {
        getCurrentOrFirstBoxInfo()?.let {
            viewport.actualScale = it.actualScale
        }
    }

    /**
     * Looks one viewport height below the current viewport and collects the boxes intersecting
     * that area.
     */
    override fun collectNextViewportVisibleBoxList(): List<BoxInfo> {
        val nextViewportRectF = viewport.box.copy()
        nextViewportRectF.offset(0.0f, nextViewportRectF.height())
        return collectIntersectsVisibleBoxList(nextViewportRectF)
    }

    /**
     * Mirror of collectNextViewportVisibleBoxList, looking one viewport height above.
     */
    override fun collectPrevViewportVisibleBoxList(): List<BoxInfo> {
        val prevViewportRectF = viewport.box.copy()
        prevViewportRectF.offset(0.0f, -prevViewportRectF.height())
        return collectIntersectsVisibleBoxList(prevViewportRectF)
    }

    /**
     * Counts boxes, not rows; 5 boxes give 5 even though they fill 3 rows.
     */
    override fun pageCount(): Int {
        return boxIdIndexedList.size
    }

    /**
     * The visible rect is set on the copy() result rather than on the box in boxIdIndexedList.
     */
    private fun addVisibleBox(boxInfo: BoxInfo, list: MutableList<BoxInfo>) {
        val copy = boxInfo.copy()
        copy.updateVisibleRect(viewport.box)
        list.add(copy)
    }

    override fun setScale(scale: Float) {
        initScale(scale)
    }

    /**
     * Refreshes currentMinScale for currentBoxId, then converts the requested absolute scale into
     * a display scale relative to it. A result below minDisplayScale is raised to it. For example,
     * scale 0.8 with currentMinScale 1.6 gives 0.5, which is raised to 1.0, so
     * viewport.actualScale becomes 1.6. The layout is then rebuilt from currentDisplayScale.
     */
    override fun initScale(scale: Float) {
        updateCurrentMinScale(currentBoxId)
        currentDisplayScale = scale / currentMinScale
        val minScale = minDisplayScale()
        if (currentDisplayScale < minScale) {
            currentDisplayScale = minScale
            viewport.actualScale = minScale * currentMinScale
        } else {
            viewport.actualScale = scale
        }
        onScaleChanged(scale)
    }

    override fun currentDisplayScale(): Float {
        return currentDisplayScale
    }

    /**
     * Maps the current (or first) box to the container of its row; returns null when there are no
     * boxes.
     */
    private fun getCurrentOrFirstContainer(): BoxInfo? {
        val boxInfo = getCurrentOrFirstBoxInfo() ?: return null
        val index = boxIdIndexedList.indexOfId(boxInfo.id)
        return containerIdIndexedList.getOrNull(index / columnCount)
    }

    /**
     * Union of the box rects in the row holding the current or first box. Returns null when the
     * list is empty.
     */
    private fun getCurrentRowDisplayRectF(): RectF? {
        val boxInfo = getCurrentOrFirstBoxInfo() ?: return null
        return getRowDisplayRectF(boxIdIndexedList.indexOfId(boxInfo.id) / columnCount)
    }

    /**
     * Returns null when the row's first index is out of range. That includes row -1, whose first
     * index is -2, and rows past the end. The previous-row and next-row fling builders rely on
     * this.
     */
    private fun getRowDisplayRectF(containerIndex: Int): RectF? {
        val first = boxIdIndexedList.getOrNull(columnCount * containerIndex) ?: return null
        val second = boxIdIndexedList.getOrNull(containerIndex * columnCount + 1)
        return getRowDisplayRectF(first, second)
    }

    /**
     * Lays out every box in place and rebuilds all containers. The base rect is the viewport size
     * at the origin, and it and the left and right half-rects are all passed to scaleRect with the
     * display scale. In a two-box row, the first box is fitted to the left half and right-aligned
     * to it, and the second is fitted to the right half and left-aligned. A lone box is fitted to
     * the whole base rect. Each container spans its boxes horizontally, and its height is the base
     * height unless the boxes are taller.
     */
    private fun onScaleChanged(scale: Float) {
        containerIdIndexedList.clear()
        val currentDisplayScale = currentDisplayScale()
        val baseRect = viewport.toZeroOriginRoundRectF()
        baseRect.scaleRect(currentDisplayScale)
        val leftViewportRectF = getLeftViewportRectF()
        leftViewportRectF.scaleRect(currentDisplayScale)
        val rightViewportRectF = getRightViewportRectF()
        rightViewportRectF.scaleRect(currentDisplayScale)
        // rows are stacked vertically, each one starting where the previous ended
        var topOffset = 0.0
        for (index in 0 until boxIdIndexedList.size step columnCount) {
            val backBoundRect = baseRect.copy()
            val container = BoxInfo(index.toString(), backBoundRect)
            container.actualScale = currentDisplayScale

            var baseContainerHeight = container.box.height().toDouble()
            val first = boxIdIndexedList[index]
            val second = boxIdIndexedList.getOrNull(index + 1)
            val rowRectF = RectF()
            if (second != null) {
                // A first box with a partner is pushed against the inner edge of the left half,
                // toward the centre gap.
                first.scaleToViewportWithAspectScaleCheck(leftViewportRectF, false)
                first.box.rightAlign(leftViewportRectF)
            } else {
                first.scaleToViewportWithAspectScaleCheck(baseRect, false)
            }
            val rowTop = topOffset.toFloat()
            first.box.offset(0.0f, rowTop)
            first.updateChildrenDisplayRectF()
            rowRectF.set(first.box)
            second?.let {
                second.scaleToViewportWithAspectScaleCheck(rightViewportRectF, false)
                second.box.leftAlign(rightViewportRectF)
                second.box.offset(0.0f, rowTop)
                second.updateChildrenDisplayRectF()
                rowRectF.unionOrCopy(second.box)
            }
            val actualContainerHeight = rowRectF.height().toDouble()
            // Heights are compared after rounding, so a row within half a unit of the base height
            // keeps the base height. For example, 1000.4 and 1000.0 both round to 1000.
            if (round(actualContainerHeight) > round(baseContainerHeight)) {
                baseContainerHeight = actualContainerHeight
                container.box.bottom = actualContainerHeight.toFloat()
            }
            container.box.top = rowTop
            container.box.left = rowRectF.left
            container.box.right = rowRectF.right
            // Rows stack without gaps. For example, with a base height of 1000, rows of height 800
            // and 1200 get containers spanning 0 to 1000 and 1000 to 2200.
            topOffset += baseContainerHeight
            container.box.bottom = topOffset.toFloat()
            containerIdIndexedList.add(container)
        }
        updatePagesBoundingRect()
    }

    /**
     * The bounding rect becomes the union of all row containers, and it stays empty when there are
     * none. The viewport limit rect is then copied from it.
     */
    override fun updatePagesBoundingRect() {
        boundingRect.setEmpty()
        containerIdIndexedList.forEachIndexed { index, box ->
            if (boundingRect.isEmpty) {
                boundingRect.set(box.box)
            } else {
                boundingRect.union(box.box)
            }
        }
        updateLimitRect()
    }

    /**
     * Locks the fling to its dominant axis. The other axis gets friction Float.MAX_VALUE and the
     * dominant axis gets 1.0. When isRestoreScrollBegin is set, the locked axis starts from its
     * scroll-begin coordinate instead of the viewport's. Equal speeds take the vertical branch.
     */
    private fun createContinuousFlingScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val scrollArgs = RxScrollerArgs()
        scrollArgs.velocityX = args.velocityX
        scrollArgs.velocityY = args.velocityY
        scrollArgs.limitRect = viewportLimitRect.copy()
        if (abs(args.velocityX) > abs(args.velocityY)) {
            scrollArgs.startX = viewport.box.left
            scrollArgs.startY = if (args.isRestoreScrollBegin) args.scrollBeginY else viewport.box.top
            scrollArgs.frictionX = 1.0f
            scrollArgs.frictionY = Float.MAX_VALUE
        } else {
            scrollArgs.startX = if (args.isRestoreScrollBegin) args.scrollBeginX else viewport.box.left
            scrollArgs.startY = viewport.box.top
            scrollArgs.frictionX = Float.MAX_VALUE
            scrollArgs.frictionY = 1.0f
        }
        return scrollArgs
    }

    /**
     * Returns a free scroll bounded to the current row when the following all hold: at most one
     * row is visible, the current row is taller than the viewport, and the viewport lies fully
     * inside that row. Otherwise, a mostly vertical gesture at or above minFlingVelocity snaps to
     * the next row (positive velocity) or the previous row (negative velocity). Any other gesture
     * rebounds to the current row. A null result, such as when there is no next or previous row,
     * falls back to scrolling within the current row.
     */
    override fun createRxScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val containerList = visibleContainerBoxes()
        val currentRowDisplayRectF = getCurrentRowDisplayRectF() ?:
                return createContinuousScrollCurrentScrollerArgs(args)
        if (containerList.size <= 1 && currentRowDisplayRectF.height() > viewport.height()
                && viewport.bottom() <= currentRowDisplayRectF.bottom
                && viewport.top() >= currentRowDisplayRectF.top) {

            log("continuous fling in current display rect")
            return createContinuousScrollCurrentScrollerArgs(args)
        }

        val userVelocity = args.velocityY
        val minFlingVelocity = minFlingVelocity
        val deltaX = abs(viewport.left() - args.scrollBeginX)
        val deltaY = abs(viewport.top() - args.scrollBeginY)
        // Both the velocity and the distance travelled since the scroll began must favour the
        // vertical axis. For example, vy 2000, vx 500, with 30 down and 10 sideways, counts as
        // continuous.
        val continuousFling = abs(args.velocityY) > abs(args.velocityX) && deltaY > deltaX
        val enableFling = abs(userVelocity) >= minFlingVelocity
        var result: RxScrollerArgs? = if (continuousFling && enableFling && userVelocity > 0.0f) {
            log("next screen")
            createNextScreenScrollerArgs(args)
        } else if (continuousFling && enableFling && userVelocity < 0.0f) {
            log("prev screen")
            createPrevScreenScrollerArgs(args)
        } else {
            log("rebound screen")
            createReboundCurrentScreenScrollerArgs()
        }
        // Only the snap and rebound results get this flag; the fallback built below keeps its
        // default.
        result?.enabledAbortFlingAnimation = false
        if (DEBUG_LOG && result != null) {
            log("userVelocity = $userVelocity, minFlingVelocity = $minFlingVelocity, scrollArgs = ${result.debugString}")
        }
        if (result == null) {
            result = createContinuousScrollCurrentScrollerArgs(args)
        }
        return result
    }

    /**
     * Starts from the axis-locked fling arguments and, when a current row exists, narrows the
     * limit to that row. The limit's bottom and right are reduced by the viewport size so the
     * limit bounds the viewport origin. For example, a row spanning 0 to 3000 with a viewport
     * height of 1000 allows tops from 0 to 2000. Without a row, the limit stays at
     * viewportLimitRect.
     */
    private fun createContinuousScrollCurrentScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        log("create continuous fling in current display rect")
        return createContinuousFlingScrollerArgs(args).also { scrollArgs ->
            getCurrentRowDisplayRectF()?.let { rowRectF ->
                val limitRect = rowRectF.copy()
                limitRect.bottom -= viewport.height()
                limitRect.right -= viewport.width()
                scrollArgs.limitRect = limitRect
                scrollArgs.flingActionType = RxScrollerArgs.FlingActionType.CONTINUOUS_SCROLL_IN_CURRENT_SCREEN
            }
        }
    }

    /**
     * Targets the row after the scroll-begin box's row. The target is centred on that row when the
     * row fits, otherwise top-aligned. Shifting it up by the viewport height makes the limit's
     * bottom equal the target top. Its top is lowered to startY if needed. For example, a target
     * top of 3000, a height of 1000 and startY 1500 give a limit from 1500 to 3000. The speed is
     * at least the auto speed for a distance of 1500.
     */
    private fun createNextScreenScrollerArgs(args: BoxFlingArgs): RxScrollerArgs? {
        val displayRectF = getRowDisplayRectF(boxIdIndexedList.indexOfId(args.scrollBeginBoxId) / columnCount + 1)
                ?: return null
        val finalRectF = getTargetDisplayRectF(displayRectF)
        if (displayRectF.height() <= viewport.height()) {
            finalRectF.alignCenterVertical(displayRectF)
        } else {
            finalRectF.topAlign(displayRectF)
        }
        val scrollArgs = RxScrollerArgs()
        scrollArgs.startX = viewport.box.left
        scrollArgs.startY = viewport.box.top
        scrollArgs.velocityX = 0.0f
        finalRectF.offset(0f, -viewport.height())
        finalRectF.top = min(scrollArgs.startY, finalRectF.top)
        scrollArgs.limitRect = finalRectF
        scrollArgs.velocityY = max(args.velocityY, getAutoScrollToNewBoxVelocityValue(scrollArgs.limitRect.bottom - viewport.box.top))
        scrollArgs.frictionY = autoScrollToNewBoxFriction
        scrollArgs.flingActionType = RxScrollerArgs.FlingActionType.NEXT_SCREEN
        return scrollArgs
    }

    /**
     * Targets the row before the scroll-begin box's row. A tall row is bottom-aligned so the
     * viewport lands at its end. The limit's top is the target top, and its bottom is raised to
     * startY if needed. For example, a target from 1800 to 2800 with startY 3200 gives a limit
     * from 1800 to 3200. The speed is negative, with a magnitude of at least the auto speed for a
     * distance of 1400.
     */
    private fun createPrevScreenScrollerArgs(args: BoxFlingArgs): RxScrollerArgs? {
        val displayRectF = getRowDisplayRectF(boxIdIndexedList.indexOfId(args.scrollBeginBoxId) / columnCount - 1)
                ?: return null
        val finalRectF = getTargetDisplayRectF(displayRectF)
        if (displayRectF.height() <= viewport.height()) {
            finalRectF.alignCenterVertical(displayRectF)
        } else {
            finalRectF.bottomAlign(displayRectF)
        }
        val scrollArgs = RxScrollerArgs()
        scrollArgs.startX = viewport.box.left
        scrollArgs.startY = viewport.box.top
        scrollArgs.velocityX = 0.0f
        finalRectF.bottom = max(scrollArgs.startY, finalRectF.bottom)
        scrollArgs.limitRect = finalRectF
        scrollArgs.velocityY = -max(abs(args.velocityY), getAutoScrollToNewBoxVelocityValue(viewport.box.top - scrollArgs.limitRect.top))
        scrollArgs.frictionY = autoScrollToNewBoxFriction
        scrollArgs.flingActionType = RxScrollerArgs.FlingActionType.PREV_SCREEN
        return scrollArgs
    }

    /**
     * Rebounds toward the bottom only when the viewport bottom has passed the target bottom; every
     * other case rebounds toward the top. Returns null when there is no current row.
     */
    private fun createReboundCurrentScreenScrollerArgs(): RxScrollerArgs? {
        val targetRectF = getCurrentReboundDisplayRectF() ?: return null
        val scrollArgs: RxScrollerArgs
        if (viewport.box.bottom > targetRectF.bottom) {
            log("rebound bottom, targetRectF = $targetRectF, viewportRect = ${viewport.box}")
            scrollArgs = createReboundBottomScrollArgs(targetRectF)
        } else if (viewport.box.top < targetRectF.top) {
            log("rebound top, targetRectF = $targetRectF, viewportRect = ${viewport.box}")
            scrollArgs = createReboundTopScrollArgs(targetRectF)
        } else {
            log("else, rebound top, targetRectF = $targetRectF, viewportRect = ${viewport.box}")
            scrollArgs = createReboundTopScrollArgs(targetRectF)
        }
        scrollArgs.flingActionType = RxScrollerArgs.FlingActionType.REBOUND_CURRENT_SCREEN
        return scrollArgs
    }

    /**
     * A row no taller than the viewport is centred. A taller row is aligned to whichever edge the
     * viewport has passed, with the bottom checked first and the top as the default.
     */
    private fun getCurrentReboundDisplayRectF(): RectF? {
        val displayRectF = getCurrentRowDisplayRectF() ?: return null
        val finalRectF = getTargetDisplayRectF(displayRectF)
        if (displayRectF.height() <= viewport.height()) {
            log("alignCenterVertical")
            finalRectF.alignCenterVertical(displayRectF)
        } else if (viewport.box.bottom > displayRectF.bottom) {
            log("bottomAlign")
            finalRectF.bottomAlign(displayRectF)
        } else if (viewport.box.top < displayRectF.top) {
            log("topAlign")
            finalRectF.topAlign(displayRectF)
        } else {
            log("default align, topAlign")
            finalRectF.topAlign(displayRectF)
        }
        return finalRectF
    }

    /**
     * A new rect with the row's horizontal span and the viewport's vertical span, so its height
     * always equals the viewport height.
     */
    private fun getTargetDisplayRectF(displayRectF: RectF): RectF {
        return RectF(
                displayRectF.left,
                viewport.top(),
                displayRectF.right,
                viewport.bottom())
    }

    /**
     * The limit's top becomes the viewport top at which the viewport bottom meets the target
     * bottom. For example, a bottom of 2800 and a height of 1000 give 1800, and startY 2100 gives
     * a delta of 300 and velocity -auto(300). limitRect is targetRectF itself, so the caller's
     * rect is changed too.
     */
    private fun createReboundBottomScrollArgs(targetRectF: RectF): RxScrollerArgs {
        val scrollArgs = RxScrollerArgs()
        scrollArgs.startX = viewport.box.left
        scrollArgs.startY = viewport.box.top
        scrollArgs.velocityX = 0.0f
        scrollArgs.limitRect = targetRectF

        scrollArgs.limitRect.top = scrollArgs.limitRect.bottom - viewport.height()
        val delta = scrollArgs.startY - scrollArgs.limitRect.top
        scrollArgs.velocityY = -getAutoScrollToNewBoxVelocityValue(delta)
        scrollArgs.frictionY = reboundToCurrentBoxInfoFriction
        return scrollArgs
    }

    /**
     * Shifting the target up by its own height makes the limit's bottom equal the old target top.
     * For example, a target from 500 to 1500 becomes -500 to 500, and startY 300 gives a delta of
     * -200 passed to the auto-speed function. This also changes targetRectF in place.
     */
    private fun createReboundTopScrollArgs(targetRectF: RectF): RxScrollerArgs {
        val scrollArgs = RxScrollerArgs()
        scrollArgs.startX = viewport.box.left
        scrollArgs.startY = viewport.box.top
        scrollArgs.velocityX = 0.0f
        scrollArgs.limitRect = targetRectF

        scrollArgs.limitRect.offset(0f, -scrollArgs.limitRect.height())
        val delta = scrollArgs.startY - scrollArgs.limitRect.bottom
        scrollArgs.velocityY = getAutoScrollToNewBoxVelocityValue(delta)
        scrollArgs.frictionY = reboundToCurrentBoxInfoFriction
        return scrollArgs
    }

    /**
     * Reads the scale (MSCALE_X only, used for both axes) and the negated translation from the
     * matrix. It places the viewport in the scaled content space, then passes it to
     * limitAndCenterIf with the current row scaled by the same factor. It returns a new matrix
     * post-translated by the negated correction, leaving the input matrix unchanged. For example,
     * scale 2, viewport left 100 and MTRANS_X -50 give an active x of 250. Returns the input
     * matrix when there is no current row.
     */
    override fun loadReboundMatrix(matrix: Matrix): Matrix {
        var rowRectF = getCurrentRowDisplayRectF() ?: return matrix
        rowRectF = rowRectF.copy()
        var viewportRectF = viewport.box.copy()
        val originTargetRect = rowRectF.copy()

        val matrixValues = FloatArray(9)
        matrix.getValues(matrixValues)
        val scale = matrixValues[Matrix.MSCALE_X]
        val transX = -matrixValues[Matrix.MTRANS_X]
        val transY = -matrixValues[Matrix.MTRANS_Y]

        val transActiveX = viewportRectF.left * scale + transX
        val transActiveY = viewportRectF.top * scale + transY
        viewportRectF.offsetTo(transActiveX, transActiveY)

        rowRectF.scaleRect(scale)
        originTargetRect.scaleRect(scale)
        viewportRectF.limitAndCenterIf(rowRectF, originTargetRect)

        val restoreMatrix = Matrix(matrix)
        val finalTransX = viewportRectF.left - transActiveX
        val finalTransY = viewportRectF.top - transActiveY

        restoreMatrix.postTranslate(-finalTransX, -finalTransY)
        return restoreMatrix
    }

    /**
     * Rebuilds a scale-plus-translate matrix from the gesture's scales and negated translation. It
     * multiplies the current display scale by its x scale, clamps the result to the range and
     * converts it back to an absolute scale. For example, display 1.0, delta 1.5, range [1, 3] and
     * currentMinScale 0.8 give 1.2. The viewport's top-left, mapped through the matrix, becomes
     * the new origin.
     */
    override fun toBoxManagerViewArgs(gestureDeltaMatrix: Matrix, displayScaleRange: Range<Float>): BoxManagerViewArgs {
        val matrixValue = gestureDeltaMatrix.getMatrixValue()
        val transX = -matrixValue.getMatrixTransX()
        val transY = -matrixValue.getMatrixTransY()
        val scaleMatrix = Matrix()
        scaleMatrix.setScale(matrixValue.getMatrixScaleX(), matrixValue.getMatrixScaleY())
        scaleMatrix.postTranslate(transX, transY)

        val deltaScale = scaleMatrix.getScaleX()
        val newDisplayScale = MathUtils.clamp(currentDisplayScale() * deltaScale, displayScaleRange.minimum, displayScaleRange.maximum)
        val newScale = newDisplayScale * currentMinScale
        val viewportRectF = viewport.box.copy()
        val floatPoint = PointF(viewportRectF.left, viewportRectF.top)
        scaleMatrix.mapSelfPoint(floatPoint)
        return BoxManagerViewArgs(newScale, floatPoint.x, floatPoint.y)
    }

    /**
     * Always reports false, and assignments are ignored.
     */
    override var enableFreeMovePaper: Boolean
        get() = false
        set(value) {}

    override fun isEnabledContinuousScroll(): Boolean {
        return false
    }

    /**
     * The viewport is limited to the union of all rows, as a separate RectF so later edits to
     * either rect do not affect the other.
     */
    private fun updateLimitRect() {
        viewportLimitRect = RectF(boundingRect)
    }

    /**
     * Only the horizontal axis is clamped and centred here.
     */
    override fun alignCenter() {
        limitAndCenterHorizontal()
    }

    /**
     * The display scale is relative to the fitted min scale, so 1.0 keeps boxes from shrinking
     * below their fitted size.
     */
    fun minDisplayScale(): Float {
        return 1.0f //  min display scale is 1.0f
    }

    /**
     * Unions the row's visible rects and clips the result to the viewport-sized rect inset by half
     * the gap. Rows with no overlap are ignored. A row with a larger clipped height than any
     * earlier row sets currentBoxId to the box chosen by computeCurrentBox.
     */
    private fun updateCurrentBoxInfo(resultList: MutableList<BoxInfo>,
                                     lastVisibleRegion: RectF) {
        if (resultList.isEmpty()) {
            return
        }
        val first = resultList.first()
        val second = resultList.getOrNull(1)
        val visibleRect = getRowVisibleRectF(first, second)
        if (!visibleRect.intersect(getViewportRectWithPadding())) {
            return
        }
        if (visibleRect.height() > lastVisibleRegion.height()) {
            currentBoxId = computeCurrentBox(first, second).id
            lastVisibleRegion.set(visibleRect)
        }
    }

    /**
     * The viewport size at the origin, inset by half the gap on each side. For example, 1080x1920
     * with gap 16 gives 8, 8, 1072, 1912. This uses the gap field, not gapWithScale.
     */
    private fun getViewportRectWithPadding(): RectF {
        return viewport.toZeroOriginRoundRectF().apply {
            inset(gap / 2, gap / 2)
        }
    }

    /**
     * Picks the second box only when its clipped visible width is strictly greater than the
     * first's. A missing second box, a second box outside the padded rect, or a tie all give the
     * first.
     */
    private fun computeCurrentBox(first: BoxInfo,
                                  second: BoxInfo?): BoxInfo {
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
        return if (secondVisibleRect.width() > firstVisibleRect.width()) {
            second
        } else {
            first
        }
    }

    /**
     * Returns a new list of copy() results.
     */
    override fun copyBoxList(): List<BoxInfo> {
        return boxIdIndexedList.map { item -> item.copy() }.toMutableList()
    }

    /**
     * Captures the first visible box, with its visible rect mapped through the gesture matrix,
     * before the layout changes. It applies the new scale, which relays out everything, then
     * scrolls so that box keeps its mapped offset. Without a visible box, it scrolls to the
     * matrix-mapped viewport origin. It then refreshes currentBoxId, clamps the viewport into the
     * current row and searches again.
     */
    override fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: Range<Float>) {
        val firstVisibleBoxInfo = getFirstVisibleBoxInfoWithMatrix(gestureDeltaMatrix)
        val viewArgs = toBoxManagerViewArgs(gestureDeltaMatrix, displayScaleRange)
        setScale(viewArgs.scale)
        if (firstVisibleBoxInfo == null) {
            scrollTo(viewArgs.viewportLeft, viewArgs.viewportTop)
        } else {
            val offsetX = -(firstVisibleBoxInfo.visibleRect.left)
            val offsetY = -(firstVisibleBoxInfo.visibleRect.top)
            scrollTo(firstVisibleBoxInfo.id, offsetX, offsetY)
        }
        updateCurrentBoxId()
        limitAndCenterCurrentDisplayRectF()
        updateFirstVisiblePage()
    }

    /**
     * mapRect rewrites the visible rect of the object returned by visibleBoxes, and that object is
     * what applyMatrix reads.
     */
    private fun getFirstVisibleBoxInfoWithMatrix(gestureDeltaMatrix: Matrix): BoxInfo? {
        return visibleBoxes().firstOrNull()?.let {
            gestureDeltaMatrix.mapRect(it.visibleRect)
            it
        }
    }

    /**
     * Falls back to the first box for an unknown id and does nothing when there are no boxes. The
     * min scale is the actualScale a copy of the box gets when fitted to its slot. A first-column
     * box for which isLastElement holds is fitted to the whole viewport, other first-column boxes
     * to the left half, and second-column boxes to the right half. currentBoxId is then set,
     * possibly to the fallback box.
     */
    override fun updateCurrentMinScale(pageId: String) {
        val boxInfo = boxIdIndexedList.getWithId(pageId)
                ?: boxIdIndexedList.firstOrNull()
                ?: return
        val isFirstColumn = boxIdIndexedList.indexOfId(boxInfo.id) % columnCount == 0
        if (isFirstColumn && boxIdIndexedList.isLastElement(boxIdIndexedList.indexOfId(boxInfo.id))) {
            val fullScreenRectF = viewport.toZeroOriginRoundRectF()
            currentMinScale = boxInfo.copy().let {
                it.scaleToViewportWithAspectScaleCheck(fullScreenRectF)
                it
            }.actualScale
        } else if (isFirstColumn) {
            val leftRect = getLeftViewportRectF()
            currentMinScale = boxInfo.copy().let { it ->
                it.scaleToViewportWithAspectScaleCheck(leftRect)
                it
            }.actualScale
        } else {
            val rightRect = getRightViewportRectF()
            currentMinScale = boxInfo.copy().let { it ->
                it.scaleToViewportWithAspectScaleCheck(rightRect)
                it
            }.actualScale
        }
        currentBoxId = boxInfo.id
    }

    /**
     * The right slot begins gap past the centre. For example, width 1080 and gap 16 give 556 to
     * 1080.
     */
    private fun getRightViewportRectF(): RectF {
        return RectF(viewport.width() / 2 + gap, 0.0f, viewport.width(), viewport.height())
    }

    /**
     * The left slot ends gap before the centre. For example, width 1080 and gap 16 give 0 to 524,
     * leaving 32 units between the slots.
     */
    private fun getLeftViewportRectF(): RectF {
        return RectF(0.0f, 0.0f, viewport.width() / 2 - gap, viewport.height())
    }

    /**
     * Always 0.0, so the row search and visible-row walks add no gap margin.
     */
    private fun gapWithScale(): Float {
        return 0.0f
    }

    /**
     * Limits the viewport horizontally to the current row's span while keeping the vertical extent
     * of the limit and bounding rects. With no boxes, it uses the whole rects.
     */
    private fun limitAndCenterHorizontal() {
        val rowDisplayRectF = getCurrentRowDisplayRectF()
        if (rowDisplayRectF == null) {
            viewport.box.limitAndCenterHorizontalIf(viewportLimitRect, boundingRect)
            return
        }
        val limitRectF = viewportLimitRect.copy()
        limitRectF.left = rowDisplayRectF.left
        limitRectF.right = rowDisplayRectF.right
        val boundingRectF = boundingRect.copy()
        boundingRectF.left = rowDisplayRectF.left
        boundingRectF.right = rowDisplayRectF.right
        viewport.box.limitAndCenterHorizontalIf(limitRectF, boundingRectF)
    }

    /**
     * Constrains the viewport in both axes to the current row. Does nothing when there are no
     * boxes.
     */
    private fun limitAndCenterCurrentDisplayRectF() {
        val displayRectF = getCurrentRowDisplayRectF() ?: return
        viewport.box.limitAndCenterIf(displayRectF, displayRectF)
    }

    /**
     * Called only for the currentBoxId side effect of visibleBoxes; the returned list is
     * discarded.
     */
    private fun updateCurrentBoxId() {
        visibleBoxes()
    }

    /**
     * The viewport is pulled back into displayRectF only when the last scroll left more than one
     * row visible, so a single row stays on screen.
     */
    private fun reboundViewportEnsureSingleDisplayContainerAfterScroll(displayRectF: RectF) {
        if (visibleContainerBoxes().size > 1) {
            viewport.box.limitAndCenterIf(displayRectF, displayRectF)
            updateFirstVisiblePage()
        }
    }

    /**
     * Bounds of a row's box rects, built on a copy so the boxes themselves are not changed.
     */
    private fun getRowDisplayRectF(firstBox: BoxInfo, secondBox: BoxInfo?): RectF {
        val displayRectF = firstBox.box.copy()
        return if (secondBox != null) displayRectF.unionOrCopy(secondBox.box) else displayRectF
    }

    /**
     * Same union as getRowDisplayRectF, but over the boxes' visible rects.
     */
    private fun getRowVisibleRectF(firstBox: BoxInfo, secondBox: BoxInfo?): RectF {
        val visibleRectF = firstBox.visibleRect.copy()
        return if (secondBox != null) visibleRectF.unionOrCopy(secondBox.visibleRect) else visibleRectF
    }

    /**
     * Adds a copy of the box, with its visible rect set, only when it intersects documentRectF.
     * The return value tells the caller whether the row produced a hit.
     */
    private fun addIntersectBoxInfo(documentRectF: RectF,
                                    firstBox: BoxInfo,
                                    list: MutableList<BoxInfo>): Boolean {
        if (RectF.intersects(documentRectF, firstBox.box)) {
            val boxInfo = firstBox.copy()
            updateToVisibleBox(boxInfo)
            list.add(boxInfo)
            return true
        }
        return false
    }
}
