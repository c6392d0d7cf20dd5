/*
 * Lays out pages as a two-column grid of rows stacked vertically for continuous scrolling, and
 * tracks which rows fall inside a scaled viewport. onScaleChanged rescales every box and stacks
 * the rows with a scaled gap. updatePagesBoundingRect then unions the boxes, splits them into left
 * and right columns, and rebuilds the limit rect that the viewport is clamped to. Each scroll runs
 * updateFirstVisiblePage, which clamps the viewport and finds the first matching row. visibleBoxes
 * walks onward from that row, collecting clipped copies and updating currentBoxId and
 * currentMinScale, while collectVisibleBoxList runs the same pass for a hypothetical viewport and
 * restores the saved state afterwards.
 */
package com.vallezo.android.sdk.geometry.boxmanager

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF

import com.vallezo.android.sdk.utils.Debug
import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.extension.getMatrixScaleX
import com.vallezo.android.sdk.extension.getMatrixScaleY
import com.vallezo.android.sdk.extension.getMatrixTransX
import com.vallezo.android.sdk.extension.getMatrixTransY
import com.vallezo.android.sdk.extension.getMatrixValue
import com.vallezo.android.sdk.extension.getScaleX
import com.vallezo.android.sdk.extension.mapSelfPoint
import com.vallezo.android.sdk.extension.toSimpleNameString
import com.vallezo.android.sdk.geometry.data.BoxFlingArgs
import com.vallezo.android.sdk.geometry.data.BoxInfo
import com.vallezo.android.sdk.geometry.data.BoxManagerViewArgs
import com.vallezo.android.sdk.geometry.extension.alignCenterHorizontalIf
import com.vallezo.android.sdk.geometry.extension.alignCenterVertical
import com.vallezo.android.sdk.geometry.extension.centerAlign
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.leftAlign
import com.vallezo.android.sdk.geometry.extension.limit
import com.vallezo.android.sdk.geometry.extension.moveToEnd
import com.vallezo.android.sdk.geometry.extension.resize
import com.vallezo.android.sdk.geometry.extension.rightAlign
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.geometry.extension.scaleToPageWithAspectScaleCheck
import com.vallezo.android.sdk.geometry.extension.topAlign
import com.vallezo.android.sdk.geometry.extension.unionOrCopy
import com.vallezo.android.sdk.geometry.extension.alignOrigin
import com.vallezo.android.sdk.extension.verCheck
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.utils.MathUtils

import kotlin.math.abs
import kotlin.math.max

import org.apache.commons.lang3.Range

class VDualBoxContinuousManager : BoxManager() {

    /**
     * Every row loop steps by this count, so index i is a row's left box and i + 1 its right box,
     * which is absent on the last row when the count is odd.
     */
    private val columnCount = 2
    /**
     * Gap in the same scaled space as the laid-out boxes, for example a gap of 8 at scale 1.5
     * gives 12.
     */
    private fun gapWithScale(): Float {
        return gap * viewport.actualScale
    }

    override fun isEnabledContinuousScroll(): Boolean {
        return true
    }

    /**
     * Only replaces the list contents and does no layout; updateDataAndApplyScale is the path that
     * also repositions the boxes.
     */
    override fun setData(boxList: List<BoxInfo>) {
        boxIdIndexedList.clear()
        boxIdIndexedList.addAll(boxList)
    }

    /**
     * The order matters: the min scale is computed for the new data first, then initScale forces a
     * full re-layout even when the scale is unchanged, and only then are the viewport clamp and
     * visible-row search run against the new positions.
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
     * Sets the rect directly with no clamping or search, so visibility state stays stale until the
     * next scroll or update.
     */
    override fun setViewport(viewport: RectF): BoxManager {
        this.viewport.box.set(viewport)
        return this
    }

    /**
     * The limit rect is rebuilt before the search because, with free move enabled, its margins
     * depend on the viewport's width and height.
     */
    override fun updateViewportSize(size: Size, calculate: Boolean) {
        viewport.box.resize(size)
        updateLimitRect()
        updateFirstVisiblePage()
    }

    /**
     * Returns false when the id is unknown. Otherwise it aligns the viewport origin to that box
     * and then applies the offset through scrollBy, whose clamp and search may overwrite the
     * firstVisibleIndex and viewport.id set here.
     */
    override fun scrollTo(boxId: String, offsetX: Float, offsetY: Float): Boolean {
        val indexElementPair = boxIdIndexedList.getIndexElementPairWithId(boxId) ?: return false
        firstVisibleIndex = indexElementPair.first
        viewport.id = boxId
        viewport.box.alignOrigin(indexElementPair.second.box)
        scrollBy(offsetX, offsetY)
        return true
    }

    override fun scrollTo(newX: Float, newY: Float): BoxManager {
        viewport.offsetTo(newX, newY)
        updateFirstVisiblePage()
        return this
    }

    override fun scrollBy(dx: Float, dy: Float): BoxManager {
        viewport.offset(dx, dy)
        updateFirstVisiblePage()
        return this
    }


    /**
     * Clamping comes first so that the search runs against the final viewport position.
     */
    private fun updateFirstVisiblePage() {
        limitAndCenterHorizontal()
        search()
    }

    /**
     * Resets firstVisibleIndex to -1 and scans rows top to bottom, taking the first row whose
     * verCheck against the viewport (with a gap tolerance) returns 0. If no row matches, it snaps
     * to the first row when the viewport is entirely above it, or to the last row when the
     * viewport is below it. Any other case leaves the index at -1.
     */
    private fun search() {
        firstVisibleIndex = -1
        val listSize = boxIdIndexedList.size
        if (listSize <= 0) {
            return
        }
        val gapWithScale = gapWithScale()
        for (i in 0 until listSize step columnCount) {
            val boxInfo = boxIdIndexedList[i]
            val rightBoxInfo = boxIdIndexedList.getOrNull(i + 1)
            val rectF = getRowDisplayRectF(boxInfo, rightBoxInfo)
            val check = rectF.verCheck(viewport.box, gapWithScale)
            if (check != 0) {
                continue
            }
            firstVisibleIndex = i
            viewport.id = boxInfo.id
            break
        }
        if (firstVisibleIndex >= 0) {
            // a visible row was found
            return
        }
        val firstPage = boxIdIndexedList.first()
        if (viewport.bottom() < firstPage.top()) {
            firstVisibleIndex = 0
            viewport.id = firstPage.id
            viewport.box.topAlign(firstPage.box)
            return
        }
        // Integer division rounds down to the start of the last row: 5 boxes give 4 / 2 * 2 = 4,
        // and 6 boxes give 5 / 2 * 2 = 4.
        val lastRowFirstIndex = (listSize - 1) / columnCount * columnCount
        val lastBoxInfo = boxIdIndexedList[lastRowFirstIndex]
        val rightLastBoxInfo = boxIdIndexedList.getOrNull(lastRowFirstIndex + 1)
        val lastRowDisplayRectF = getRowDisplayRectF(lastBoxInfo, rightLastBoxInfo)
        if (viewport.bottom() > lastRowDisplayRectF.bottom) {
            firstVisibleIndex = lastRowFirstIndex
            viewport.id = lastBoxInfo.id
            viewport.moveToBottom(lastRowDisplayRectF.bottom)
        }
    }

    /**
     * Returns an empty list and leaves currentMinScale untouched when no row was found. Otherwise
     * it walks rows from firstVisibleIndex and stops at the first one failing verCheck, which
     * relies on rows being ordered top to bottom as onScaleChanged lays them out.
     */
    override fun visibleBoxes(): MutableList<BoxInfo> {
        val result = mutableListOf<BoxInfo>()
        if (firstVisibleIndex < 0) {
            return result
        }
        val gapWithScale = gapWithScale()
        val lastVisibleRegion = RectF()
        val visibleMinScaleList = mutableListOf<Float>()
        for (i in firstVisibleIndex until boxIdIndexedList.size step columnCount) {
            val boxInfo = boxIdIndexedList[i]
            val rightBoxInfo = boxIdIndexedList.getOrNull(i + 1)
            val rowDisplayRectF = getRowDisplayRectF(boxInfo, rightBoxInfo)
            val check = rowDisplayRectF.verCheck(viewport.box, gapWithScale)
            if (check != 0) {
                break
            }
            val resultList = mutableListOf<BoxInfo>()
            addVisibleBox(boxInfo, resultList)
            rightBoxInfo?.let { addVisibleBox(it, resultList) }
            val scale = computeCurrentMinScale(
                firstBox = boxInfo,
                secondBox = rightBoxInfo
            )
            visibleMinScaleList.add(scale)
            // lastVisibleRegion is shared across rows, so currentBoxId ends up on the row with the
            // tallest visible part.
            updateCurrentBoxInfo(resultList = resultList, lastVisibleRegion = lastVisibleRegion)
            result.addAll(resultList)
        }
        // Uses the smallest per-row fit scale among the visible rows, or 1 when the loop collected
        // none.
        currentMinScale = visibleMinScaleList.minOrNull() ?: 1f
        return result
    }

    /**
     * Saves the viewport, first index, current box id and min scale, then moves the viewport to
     * the requested origin. The viewport rect is scaled by oldScale / requestedScale, for example
     * 2 / 4 = 0.5, before the search and collection run. Failures are printed, and the finally
     * block always restores the saved state; the conversion afterwards therefore measures visible
     * rects against the restored viewport.
     */
    override fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo> {
        val oldViewport = viewport.copy()
        val oldFirstVisibleIndex = firstVisibleIndex
        val oldCurrentBoxId = currentBoxId
        val oldCurrentMinScale = currentMinScale
        val result: MutableList<BoxInfo> = mutableListOf()
        try {
            val viewScale = oldViewport.actualScale / viewArgs.scale
            viewport.box.offsetTo(viewArgs.viewportLeft, viewArgs.viewportTop)
            viewport.box.scaleRect(viewScale)

            updateFirstVisiblePage()
            result.addAll(visibleBoxes())
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            // The property is reassigned to the saved copy, so the viewport object after this call
            // is a different instance from the one before it.
            viewport = oldViewport
            firstVisibleIndex = oldFirstVisibleIndex
            currentMinScale = oldCurrentMinScale
            currentBoxId = oldCurrentBoxId
        }
        return convertToVisibleBoxList(result)
    }

    override fun convertToVisibleBoxList(list: List<BoxInfo>): List<BoxInfo> {
        for (boxInfo in list) {
            updateToVisibleBox(boxInfo)
        }
        return list
    }

    override fun updateToVisibleBox(box: BoxInfo) {
        box.updateVisibleRect(viewport.box)
    }

    /**
     * Starts at the first box intersecting the rect, then takes boxes in pairs from there and
     * stops at the first pair where neither box intersects. Each hit is added as a copy with its
     * visible rect set, and an empty list is returned when nothing intersects.
     */
    override fun collectIntersectsVisibleBoxList(documentRectF: RectF): MutableList<BoxInfo> {
        val result: MutableList<BoxInfo> = mutableListOf()
        val startIndex = boxIdIndexedList.indexOfFirst { RectF.intersects(documentRectF, it.box) }
        if (startIndex < 0) {
            return result
        }
        for (i in startIndex until boxIdIndexedList.size step columnCount) {
            val boxInfo = boxIdIndexedList[i]
            val rightBoxInfo = boxIdIndexedList.getOrNull(i + 1)
            var isIntersects = addIntersectBoxInfo(documentRectF, boxInfo, result)
            if (rightBoxInfo != null && addIntersectBoxInfo(documentRectF, rightBoxInfo, result)) {
                isIntersects = true
            }
            if (!isIntersects) {
                break
            }
        }
        return result
    }

    /**
     * The copy is clipped to the viewport, but the intersection test uses the original box, so the
     * stored list is never modified.
     */
    private fun addVisibleBox(boxInfo: BoxInfo, list: MutableList<BoxInfo>) {
        val visibleBox = boxInfo.copy()
        visibleBox.updateVisibleRect(viewport.box)
        if (boxInfo.intersect(viewport)) {
            list.add(visibleBox)
        }
    }

    /**
     * Queries the area exactly one viewport height below the current one; the previous variant
     * shifts it up by the same amount.
     */
    override fun collectNextViewportVisibleBoxList(): MutableList<BoxInfo> {
        val viewportRect = viewport.box.copy()
        viewportRect.offset(0f, viewportRect.height())
        return collectIntersectsVisibleBoxList(viewportRect)
    }

    override fun collectPrevViewportVisibleBoxList(): MutableList<BoxInfo> {
        val viewportRect = viewport.box.copy()
        viewportRect.offset(0f, -viewportRect.height())
        return collectIntersectsVisibleBoxList(viewportRect)
    }

    override fun pageCount(): Int {
        return boxIdIndexedList.size
    }

    /**
     * Re-layout happens only when the scale actually changes, whereas initScale always re-lays
     * out.
     */
    override fun setScale(scale: Float) {
        if (viewport.actualScale != scale) {
            viewport.actualScale = scale
            onScaleChanged(scale)
        }
    }

    override fun initScale(scale: Float) {
        viewport.actualScale = scale
        onScaleChanged(scale)
    }

    /**
     * Actual scale relative to the fit scale, for example 3 / 1.5 = 2.
     */
    override fun currentDisplayScale(): Float {
        return viewport.actualScale / currentMinScale
    }

    /**
     * Accumulates the row offset as a double. Each left box is placed at the offset with its own
     * height, and the right box is moved to follow it by the scaled gap and top-aligned with it.
     * The offset then advances by the full row height, so a taller right box pushes the next row
     * down. For example, with a gap of 10 and row heights of 100 and 120, the rows start at 0 and
     * 110, and a third row would start at 240.
     */
    private fun onScaleChanged(scale: Float) {
        var offset = 0.0
        val gapWithScale = gapWithScale().toDouble()
        for (i in 0 until boxIdIndexedList.size step columnCount) {
            val boxInfo = boxIdIndexedList[i]
            boxInfo.setScale(scale)
            val rightBoxInfo = boxIdIndexedList.getOrNull(i + 1)
            rightBoxInfo?.setScale(scale)
            val rowHeight = getRowDisplayRectF(boxInfo, rightBoxInfo).height().toDouble()
            val height = boxInfo.height().toDouble()
            if (i > 0) {
                offset += gapWithScale
            }
            val pageNewBottom = offset + height
            boxInfo.box.top = offset.toFloat()
            boxInfo.box.bottom = pageNewBottom.toFloat()
            rightBoxInfo?.let {
                it.box.moveToEnd(boxInfo.box, false, gapWithScale())
                it.box.topAlign(boxInfo.box)
            }
            offset += rowHeight
        }
        // Bounds, column alignment and limit rect all depend on the new positions, so they are
        // refreshed last.
        updatePagesBoundingRect()
    }

    /**
     * Boxes with NaN geometry are skipped with a warning, and the trace is logged only for the
     * first such box per call. The remaining boxes are unioned into boundingRect. alignCenter may
     * then widen boundingRect, and updateLimitRect has to follow it because it copies those final
     * bounds.
     */
    override fun updatePagesBoundingRect() {
        var first = true
        boundingRect.setEmpty()
        for ((index, boxInfo) in boxIdIndexedList.withIndex()) {
            if (boxInfo.isNaNBox()) {
                Debug.w(
                    this.toSimpleNameString(),
                    "updatePagesBoundingRect, find NANBox, index = $index, ${boxInfo.getDebugString()}"
                )
                if (first) {
                    first = false
                    boxInfo.logNaNTrace()
                }
                continue
            }
            // boundingRect was just emptied, so the first valid box seeds it instead of being
            // unioned with an empty rect.
            if (boundingRect.isEmpty) {
                boundingRect.set(boxInfo.box)
            } else {
                boundingRect.union(boxInfo.box)
            }
        }
        alignCenter(boxIdIndexedList, boundingRect)
        updateLimitRect()
    }

    /**
     * Picks the dominant fling axis, with ties going to vertical. The other axis gets
     * Float.MAX_VALUE friction and takes its start from the scroll-begin position when
     * isRestoreScrollBegin is set. The limit rect is a copy, so the scroller cannot alter
     * viewportLimitRect.
     */
    override fun createRxScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val rxScrollerArgs = RxScrollerArgs()
        rxScrollerArgs.velocityX = args.velocityX
        rxScrollerArgs.velocityY = args.velocityY
        rxScrollerArgs.limitRect = viewportLimitRect.copy()
        if (abs(args.velocityX) > abs(args.velocityY)) {
            rxScrollerArgs.startX = viewport.box.left
            rxScrollerArgs.startY = if (args.isRestoreScrollBegin) {
                args.scrollBeginY
            } else {
                viewport.box.top
            }
            rxScrollerArgs.frictionX = 1f
            rxScrollerArgs.frictionY = Float.MAX_VALUE
        } else {
            rxScrollerArgs.startX = if (args.isRestoreScrollBegin) {
                args.scrollBeginX
            } else {
                viewport.box.left
            }
            rxScrollerArgs.startY = viewport.box.top
            rxScrollerArgs.frictionX = Float.MAX_VALUE
            rxScrollerArgs.frictionY = 1f
        }
        return rxScrollerArgs
    }

    /**
     * Computes where the viewport origin lands under the matrix, clamps it to the limit and
     * content rects scaled by the same factor, and returns a copy translated by the correction.
     * For example, with scaleX 2, left 50 and transX -20, x = 20 + 100 = 120; if the limit clamps
     * it to 100, offsetX is -20 and the result is post-translated by +20.
     */
    override fun loadReboundMatrix(matrix: Matrix): Matrix {
        val originLimitRect = viewportLimitRect.copy()
        val rect = viewport.box.copy()
        val originContentRect = boundingRect.copy()
        val values = FloatArray(9)
        matrix.getValues(values)
        val scaleX = values[Matrix.MSCALE_X]
        val x = -values[Matrix.MTRANS_X] + rect.left * scaleX
        // The y origin is also multiplied by the X scale value, matching the uniform scaling used
        // elsewhere in this class.
        val y = -values[Matrix.MTRANS_Y] + rect.top * scaleX
        rect.offsetTo(x, y)
        originLimitRect.scaleRect(scaleX)
        originContentRect.scaleRect(scaleX)
        rect.limit(originLimitRect)
        if (!enableFreeMovePaper) {
            rect.alignCenterHorizontalIf(originContentRect)
        }
        val offsetX = rect.left - x
        val offsetY = rect.top - y
        return Matrix(matrix).apply {
            postTranslate(-offsetX, -offsetY)
        }
    }

    /**
     * Converts a gesture matrix into a target actual scale and viewport origin. The display scale
     * is multiplied by the gesture scale, clamped to the allowed range, and converted back by
     * currentMinScale; for example, min 0.5, display 2 and gesture 3 give 6, clamped to a max of
     * 4, which yields 2. The origin is mapped through the unclamped matrix as left * scaleX -
     * transX.
     */
    override fun toBoxManagerViewArgs(gestureDeltaMatrix: Matrix, displayScaleRange: Range<Float>): BoxManagerViewArgs {
        val matrixValue = gestureDeltaMatrix.getMatrixValue()
        val dx = -matrixValue.getMatrixTransX()
        val dy = -matrixValue.getMatrixTransY()
        val matrix = Matrix()
        matrix.setScale(matrixValue.getMatrixScaleX(), matrixValue.getMatrixScaleY())
        matrix.postTranslate(dx, dy)
        val displayScale = currentDisplayScale() * matrix.getScaleX()
        val viewScale = MathUtils.clamp(
            displayScale,
            displayScaleRange.minimum,
            displayScaleRange.maximum
        ) * currentMinScale
        val rect = viewport.box.copy()
        val pointF = PointF(rect.left, rect.top)
        matrix.mapSelfPoint(pointF)
        return BoxManagerViewArgs(viewScale, pointF.x, pointF.y)
    }

    /**
     * Without free move the viewport is confined to the page bounds. With free move the limit
     * grows by one viewport size on every side and is then inset by EXPANSION_OFFSET.
     */
    private fun updateLimitRect() {
        viewportLimitRect = boundingRect.copy()
        if (!enableFreeMovePaper) {
            return
        }
        viewportLimitRect.inset(-viewport.box.width(), -viewport.box.height())
        viewportLimitRect.inset(EXPANSION_OFFSET, EXPANSION_OFFSET)
    }

    override fun alignCenter() {
        limitAndCenterHorizontal()
    }

    /**
     * The row's visible rect is a fresh copy, so intersecting it with the zero-origin viewport
     * does not change the boxes. A row replaces the current box only when its visible height
     * exceeds the tallest row seen so far, which starts at 0.
     */
    private fun updateCurrentBoxInfo(resultList: MutableList<BoxInfo>, lastVisibleRegion: RectF) {
        if (resultList.isEmpty()) {
            return
        }
        val leftBoxInfo = resultList.first()
        val rightBoxInfo = resultList.getOrNull(1)
        val boxVisibleRectF = getRowVisibleRectF(leftBoxInfo, rightBoxInfo)
        if (!boxVisibleRectF.intersect(viewport.toZeroOriginRoundRectF())) {
            return
        }
        val height = boxVisibleRectF.height()
        val maxHeight = lastVisibleRegion.height()
        if (height > maxHeight) {
            val currentBoxInfo = computeCurrentBox(leftBoxInfo, rightBoxInfo)
            currentBoxId = currentBoxInfo.id
            lastVisibleRegion.set(boxVisibleRectF)
        }
    }

    /**
     * Picks whichever box of the row shows the wider visible part inside the viewport. It returns
     * the left box when there is no right box, when the right box is off-screen, or when the
     * widths are equal.
     */
    private fun computeCurrentBox(firstBox: BoxInfo, secondBox: BoxInfo?): BoxInfo {
        if (secondBox == null) {
            return firstBox
        }
        val viewportRectF = viewport.toZeroOriginRoundRectF()
        val rightVisibleRect = secondBox.visibleRect.copy()
        if (!rightVisibleRect.intersect(viewportRectF)) {
            return firstBox
        }
        val leftVisibleRect = firstBox.visibleRect.copy()
        leftVisibleRect.intersect(viewportRectF)
        return if (rightVisibleRect.width() > leftVisibleRect.width()) {
            secondBox
        } else {
            firstBox
        }
    }

    override fun copyBoxList(): MutableList<BoxInfo> {
        return boxIdIndexedList.map { it.copy() }.toMutableList()
    }

    /**
     * setScale runs before scrollTo, so the new origin is applied to the re-laid-out coordinates.
     */
    override fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: Range<Float>) {
        val viewArgs = toBoxManagerViewArgs(gestureDeltaMatrix, displayScaleRange)
        setScale(viewArgs.scale)
        scrollTo(viewArgs.viewportLeft, viewArgs.viewportTop)
    }

    /**
     * Falls back to the first box when the id is not found, and does nothing on an empty list. The
     * fit is computed on a copy, so the stored box keeps its geometry; that box also becomes the
     * current box.
     */
    override fun updateCurrentMinScale(pageId: String) {
        val boxInfo = boxIdIndexedList.getWithId(pageId) ?: boxIdIndexedList.firstOrNull() ?: return
        val minScaleBox: BoxInfo = boxInfo.copy()
        val zeroOriginRect = viewport.toZeroOriginRoundRectF()
        minScaleBox.scaleToViewportWithAspectScaleCheck(zeroOriginRect)
        currentMinScale = minScaleBox.actualScale
        currentBoxId = minScaleBox.id
    }

    /**
     * Clamping is applied first, then horizontal centering when free move is disabled.
     */
    private fun limitAndCenterHorizontal() {
        viewport.box.limit(viewportLimitRect)
        if (!enableFreeMovePaper) {
            viewport.box.alignCenterHorizontalIf(boundingRect)
        }
    }

    /**
     * A single box is simply centered. Otherwise the bounds are widened to twice the widest box
     * plus the gap and split into two halves around the gap. Left boxes are right-aligned to the
     * left half and right boxes left-aligned to the right half, and each box is vertically
     * centered within its row. For example, with left 0, widest 100 and gap 10, the halves are 0
     * to 100 and 110 to 210.
     */
    private fun alignCenter(boxInfoList: List<BoxInfo>, boundingRectF: RectF) {
        if (boxInfoList.size == 1) {
            // special case, center align
            boxInfoList.first().apply {
                box.centerAlign(boundingRectF)
                updateChildrenDisplayRectF()
            }
            return
        }
        expandBoundingRectF(boxInfoList, boundingRectF)
        val leftRectF = boundingRectF.copy()
        leftRectF.right = leftRectF.left + leftRectF.width() / 2 - gapWithScale() / 2
        val rightRectF = boundingRectF.copy()
        rightRectF.left += rightRectF.width() / 2 + gapWithScale() / 2
        val rowDisplayRectF = RectF()
        for (i in 0 until boxInfoList.size step columnCount) {
            val boxInfo = boxInfoList[i]
            boxInfo.box.rightAlign(leftRectF)
            rowDisplayRectF.set(boxInfo.box)
            val rightBoxInfo = boxInfoList.getOrNull(i + 1)
            rightBoxInfo?.let {
                it.box.leftAlign(rightRectF)
                rowDisplayRectF.union(it.box)
                it.box.alignCenterVertical(rowDisplayRectF)
                it.updateChildrenDisplayRectF()
            }
            boxInfo.box.alignCenterVertical(rowDisplayRectF)
            boxInfo.updateChildrenDisplayRectF()
        }
    }

    /**
     * Mutates the caller's rect, which is boundingRect when called from updatePagesBoundingRect.
     */
    private fun expandBoundingRectF(boxInfoList: List<BoxInfo>, boundingRectF: RectF) {
        var maxWidth = 0f
        boxInfoList.forEach {
            maxWidth = max(maxWidth, it.box.width())
        }
        boundingRectF.right = boundingRectF.left + maxWidth * 2 + gapWithScale()
    }


    /**
     * Works on the unscaled rects with margin and the unscaled gap. The row width is the left
     * width plus the gap plus the right width, and the height is the taller of the two boxes. That
     * combined row is then fitted into the zero-origin viewport.
     */
    private fun computeCurrentMinScale(firstBox: BoxInfo, secondBox: BoxInfo?): Float {
        val rowRect = firstBox.originRectFWithMargin.copy()
        secondBox?.let {
            rowRect.right += gap
            rowRect.right += it.originRectFWithMargin.width()
            val rowHeight = max(rowRect.height(), it.originRectFWithMargin.height())
            rowRect.bottom = rowRect.top + rowHeight
        }
        return rowRect.scaleToPageWithAspectScaleCheck(viewport.toZeroOriginRoundRectF())
    }

    /**
     * Always returns a new rect, so callers may mutate the result without touching the boxes.
     */
    private fun getRowDisplayRectF(firstBox: BoxInfo, secondBox: BoxInfo?): RectF {
        val rowRectF = firstBox.box.copy()
        if (secondBox != null) {
            return rowRectF.unionOrCopy(secondBox.box)
        }
        return rowRectF
    }

    private fun getRowVisibleRectF(firstBox: BoxInfo, secondBox: BoxInfo?): RectF {
        val rowRectF = firstBox.visibleRect.copy()
        if (secondBox != null) {
            return rowRectF.unionOrCopy(secondBox.visibleRect)
        }
        return rowRectF
    }

    /**
     * Adds a clipped copy only for an intersecting box. The boolean result tells
     * collectIntersectsVisibleBoxList whether to keep scanning.
     */
    private fun addIntersectBoxInfo(
        documentRectF: RectF,
        firstBox: BoxInfo,
        list: MutableList<BoxInfo>
    ): Boolean {
        if (RectF.intersects(documentRectF, firstBox.box)) {
            val boxInfo = firstBox.copy()
            updateToVisibleBox(boxInfo)
            list.add(boxInfo)
            return true
        }
        return false
    }
}
