/*
 * Keeps boxes on a grid of rows and cells and maps a scrollable, scalable viewport onto that grid.
 * Each box sits both in the inherited boxIdIndexedList and in table, keyed by its cell, and the
 * visible-box queries look cells up through table. Scroll and scale calls end in
 * updateFirstVisiblePage, which finds the cell under the viewport's top-left corner, rebuilds the
 * bounding rect and clamps the viewport to it. Visible boxes are found by dividing the viewport
 * edges by the scaled size of the first box, then laid out edge to edge in whole pixels. A gesture
 * matrix becomes a target scale and viewport origin, which applyMatrix applies and
 * collectVisibleBoxList tries out before restoring the previous viewport state.
 */
package com.vallezo.android.sdk.geometry.boxmanager

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF

import com.vallezo.android.sdk.utils.Debug
import com.vallezo.android.sdk.utils.ResManager
import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.extension.area
import com.vallezo.android.sdk.extension.floor
import com.vallezo.android.sdk.extension.getMatrixScaleX
import com.vallezo.android.sdk.extension.getMatrixScaleY
import com.vallezo.android.sdk.extension.getMatrixTransX
import com.vallezo.android.sdk.extension.getMatrixTransY
import com.vallezo.android.sdk.extension.getMatrixValue
import com.vallezo.android.sdk.extension.getScaleX
import com.vallezo.android.sdk.extension.mapSelfPoint
import com.vallezo.android.sdk.extension.toSimpleNameString
import com.vallezo.android.sdk.geometry.data.BoxCellInfo
import com.vallezo.android.sdk.geometry.data.BoxFlingArgs
import com.vallezo.android.sdk.geometry.data.BoxInfo
import com.vallezo.android.sdk.geometry.data.BoxManagerViewArgs
import com.vallezo.android.sdk.geometry.extension.alignCenterIf
import com.vallezo.android.sdk.geometry.extension.alignOrigin
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.limit
import com.vallezo.android.sdk.geometry.extension.resize
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.utils.MathUtils

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt

import org.apache.commons.lang3.Range

/**
 * boxInfoCreator is called only from ensureBoxInfo, to build the box for a cell that has no entry
 * in table.
 */
class DraftBoxManager constructor(val boxInfoCreator: (BoxCellInfo) -> BoxInfo) : BoxManager() {

    /**
     * Keyed by getCellInfoCopy() of each box in setData, so a lookup with a fresh BoxCellInfo(row,
     * cell) finds the box at that grid position.
     */
    val table = mutableMapOf<BoxCellInfo, BoxInfo>()
    /**
     * Spans ±Int.MAX_VALUE as floats, which leaves the viewport with practically no limit on
     * either axis.
     */
    private val draftLimitRectF = RectF(
        -Int.MAX_VALUE / 1.0f,
        -Int.MAX_VALUE / 1.0f,
        Int.MAX_VALUE / 1.0f, Int.MAX_VALUE / 1.0f
    )

    /**
     * The setter discards assignments, so reads always return draftLimitRectF.
     */
    override var viewportLimitRect: RectF
        get() = draftLimitRectF
        set(value) {}

    /**
     * Every cell is sized like the first box: a 300-wide origin rect at actualScale 2 gives 600.
     */
    private fun cellWidthWithScale(): Double {
        return firstCellOriginRect().width().toDouble() * viewport.actualScale
    }

    private fun cellHeightWithScale(): Double {
        return firstCellOriginRect().height().toDouble() * viewport.actualScale
    }

    /**
     * Falls back to the screen rect when the list is empty, so the cell size used by the index
     * math still has a value.
     */
    private fun firstCellOriginRect(): RectF {
        return (boxIdIndexedList.firstOrNull()?.originRectF) ?: ResManager.screenRectF
    }

    /**
     * update box.to.display
     */
    private fun updateBoxDisplay(boxInfo: BoxInfo) {
        // The displayed box is rebuilt from the origin rect on every call, so successive scale
        // changes do not compound.
        val rect = boxInfo.getCellOriginRectFCopy()
        if (boxInfo.actualScale != 1f) {
            rect.scaleRect(boxInfo.actualScale)
        }
        boxInfo.box = rect
    }

    /**
     * Replaces the list and the table together; if two boxes share a cell, both stay in the list
     * but table keeps only the later one.
     */
    override fun setData(boxList: List<BoxInfo>) {
        boxIdIndexedList.clear()
        boxIdIndexedList.addAll(boxList)
        table.clear()
        boxList.forEach { table[it.getCellInfoCopy()] = it }
    }

    /**
     * Order matters: the min scale is computed from the new list, initScale then rescales every
     * box and the bounding rect, and only after that are search and clamping run.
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

    override fun updateViewportSize(size: Size, calculate: Boolean) {
        viewport.box.resize(size)
        updateFirstVisiblePage()
    }

    /**
     * The viewport is first aligned to the box origin and then moved by the offset; scrollBy
     * reruns search, which may replace the index and id set here with those of the cell under the
     * shifted corner.
     */
    override fun scrollTo(boxId: String, offsetX: Float, offsetY: Float): Boolean {
        val pair = boxIdIndexedList.getIndexElementPairWithId(boxId) ?: return false
        firstVisibleIndex = pair.first
        viewport.id = boxId
        viewport.box.alignOrigin(pair.second.box)
        // use offset to scroll to the right position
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
     * search runs on the unclamped viewport, and the bounding rect has to be rebuilt before
     * limitAndCenter clamps against it.
     */
    private fun updateFirstVisiblePage() {
        search()
        updatePagesBoundingRect()
        limitAndCenter()
    }

    /**
     * Picks the cell under the viewport's top-left corner: left 650 with a cell width of 300 gives
     * 2.1667, which floors to column 2.
     */
    private fun search() {
        firstVisibleIndex = 0
        if (boxIdIndexedList.size <= 0) {
            return
        }
        val cellIndexAtLeft = floor(roundToNearest(viewport.box.left / cellWidthWithScale())).toInt()
        val cellIndexAtTop = floor(roundToNearest(viewport.box.top / cellHeightWithScale())).toInt()
        // With no box at that cell, firstVisibleIndex stays 0 and viewport.id keeps its previous
        // value.
        val cellInfoAtTopLeft = getBoxInfo(cellIndexAtTop, cellIndexAtLeft) ?: return
        firstVisibleIndex = boxIdIndexedList.indexOfId(cellInfoAtTopLeft.id)
        viewport.id = cellInfoAtTopLeft.id
    }

    // rounds to three decimal places
    private fun roundToNearest(number: Double): Double {
        // Rounding first keeps float error from dropping to the previous cell: 2.99996 becomes
        // 3000 / 1000 = 3.0, which floors to 3 rather than 2.
        return (number * 1000.0).roundToInt() / 1000.0
    }

    /**
     * Left and top floor while right and bottom ceil, so a viewport from 0 to 900 over 300-wide
     * cells walks columns 0 to 2.
     */
    override fun visibleBoxes(): List<BoxInfo> {
        val result = mutableListOf<BoxInfo>()
        val cellIndexAtLeft = floor(roundToNearest(viewport.box.left / cellWidthWithScale())).toInt()
        val cellIndexAtTop = floor(roundToNearest(viewport.box.top / cellHeightWithScale())).toInt()
        val cellIndexAtRight = ceil(roundToNearest(viewport.box.right / cellWidthWithScale())).toInt()
        val cellIndexAtBottom = ceil(roundToNearest(viewport.box.bottom / cellHeightWithScale())).toInt()
        val resultBox = RectF()
        val cellIndexMap = mutableMapOf<String, BoxInfo>()

        // The max(..., start + 1) bound walks at least one row and one column even when both edges
        // round to the same index.
        for (row in cellIndexAtTop until max(cellIndexAtBottom, cellIndexAtTop + 1)) {
            for (col in cellIndexAtLeft until max(cellIndexAtRight, cellIndexAtLeft + 1)) {
                val boxInfo = getBoxInfo(row, col) ?: continue
                val cellKey = boxInfo.getCellKey()
                // Keys already collected are skipped, so each cell key occurs at most once in the
                // result.
                if (cellIndexMap.containsKey(cellKey)) {
                    log("cell exist, " + cellKey)
                    continue
                }
                // The visible rect is set on the value returned by copy(), not on the table entry.
                val resultBoxInfo = boxInfo.copy()
                resultBoxInfo.updateVisibleRect(viewport.box)
                // Only boxes that intersect the viewport are kept, and resultBox, which starts
                // empty, tracks the largest visible area seen so far to choose the current box.
                if (boxInfo.intersect(viewport)) {
                    result.add(resultBoxInfo)
                    cellIndexMap[cellKey] = resultBoxInfo
                    updateCurrentBoxInfo(resultBoxInfo, resultBox) { region, maxRegion ->
                        region.area() > maxRegion.area()
                    }
                }
            }
        }
        // Sets the visible rects in list order, so the rows and columns reached by the loops
        // decide where each one is placed.
        result.ensureNotContainBlankRectList()
        return result
    }

    /**
     * Clamps the viewport into the box bounds and, unless free movement is enabled, also centers
     * it.
     */
    private fun limitAndCenter() {
        viewport.box.limit(boundingRect)
        if (!enableFreeMovePaper) {
            viewport.box.alignCenterIf(boundingRect)
        }
    }

    /**
     * Runs the normal scroll and visible-box path on a trial viewport, then puts the viewport,
     * index, min scale and current box id back.
     */
    override fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo> {
        val canvasBox = viewport.copy()
        val firstVisibleIndex = firstVisibleIndex
        val currentBoxId = currentBoxId
        val currentMinScale = currentMinScale
        val result = mutableListOf<BoxInfo>()
        try {
            // The ratio of the current scale to the requested one: actualScale 2 with
            // viewArgs.scale 4 scales the viewport rect by 0.5.
            val targetScale = canvasBox.actualScale / viewArgs.scale
            // set new scroll position
            viewport.box.offsetTo(viewArgs.viewportLeft, viewArgs.viewportTop)
            // apply the target scale
            viewport.box.scaleRect(targetScale)

            updateFirstVisiblePage()
            // collect visible data
            result.addAll(visibleBoxes())
        } catch (e: Throwable) {
            // Errors are printed and whatever was collected before the failure is still returned.
            e.printStackTrace()
        } finally {
            // restore viewport, first visible index, min scale and current box id
            viewport = canvasBox
            this.firstVisibleIndex = firstVisibleIndex
            this.currentMinScale = currentMinScale
            this.currentBoxId = currentBoxId
        }
        return convertToVisibleBoxList(result)
    }

    /**
     * Orders by row and then column before laying out, because ensureNotContainBlankRectList
     * places each rect relative to the one before it.
     */
    override fun convertToVisibleBoxList(list: List<BoxInfo>): List<BoxInfo> {
        return list
            .sortedWith(comparator)
            .also {
                it.forEach { boxInfo -> updateToVisibleBox(boxInfo) }
            }.also {
                it.ensureNotContainBlankRectList()
            }
    }

    /**
     * transform: [box]=>[visibleRect]
     */
    override fun updateToVisibleBox(box: BoxInfo) {
        box.updateVisibleRect(viewport.box)
    }

    /**
     * Walks cells like visibleBoxes but over any document rect, with no intersection test and no
     * change to the current box.
     */
    override fun collectIntersectsVisibleBoxList(documentRectF: RectF): List<BoxInfo> {
        val result = mutableListOf<BoxInfo>()
        val cellIndexAtLeft = floor(roundToNearest(documentRectF.left / cellWidthWithScale())).toInt()
        val cellIndexAtTop = floor(roundToNearest(documentRectF.top / cellHeightWithScale())).toInt()
        val cellIndexAtRight = ceil(roundToNearest(documentRectF.right / cellWidthWithScale())).toInt()
        val cellIndexAtBottom = ceil(roundToNearest(documentRectF.bottom / cellHeightWithScale())).toInt()
        val cellIndexMap = mutableMapOf<String, BoxInfo>()
        for (row in cellIndexAtTop until max(cellIndexAtBottom, cellIndexAtTop + 1)) {
            for (col in cellIndexAtLeft until max(cellIndexAtRight, cellIndexAtLeft + 1)) {
                val boxInfo = getBoxInfo(row, col) ?: continue
                val cellKey = boxInfo.getCellKey()
                if (cellIndexMap.containsKey(cellKey)) {
                    log("cell exist, " + cellKey)
                    continue
                }
                val resultBoxInfo = boxInfo.copy()
                resultBoxInfo.updateVisibleRect(viewport.box)
                result.add(resultBoxInfo)
                cellIndexMap[cellKey] = resultBoxInfo
            }
        }
        result.ensureNotContainBlankRectList()
        return result
    }

    /**
     * transform view: [visibleRect]=>floorBox
     * Floors each visible rect to whole pixels and places it right after the previous one
     * in the same row, or below it when a new row starts.
     */
    private fun List<BoxInfo>.ensureNotContainBlankRectList() {
        // Example: if the previous box in the same row ends at right 300 with top 0, this rect
        // moves to (300, 0); a box that starts a new row keeps its own floored left and takes the
        // previous bottom as its top.
        forEachIndexed { index, boxInfo ->
            val left = boxInfo.visibleRect.left.floor()
            val top = boxInfo.visibleRect.top.floor()
            // The size comes from width() and height() truncated to Int, so fractional pixels are
            // dropped.
            boxInfo.visibleRect.set(left, top, left + boxInfo.width().toInt(), top + boxInfo.height().toInt())
            val before = getOrNull(index - 1)
            before?.let {
                if (boxInfo.rowIndex() == it.rowIndex()) {
                    boxInfo.visibleRect.offsetTo(it.visibleRect.right, it.visibleRect.top)
                } else {
                    boxInfo.visibleRect.offsetTo(left, it.visibleRect.bottom)
                }
            }
            // Children get their own copy of the rect, so later offsets on the box do not move
            // them.
            boxInfo.contentInfo?.let { it.visibleRect = boxInfo.visibleRect.copy() }
            boxInfo.noteInfo?.let { it.visibleRect = boxInfo.visibleRect.copy() }
        }
    }

    /**
     * The only place that adds a box on demand: it is created once per cell, scaled to the current
     * viewport scale and merged into the bounding rect.
     */
    private fun ensureBoxInfo(rowIndex: Int, cellIndex: Int): BoxInfo {
        val cellInfo = BoxCellInfo(rowIndex, cellIndex)
        return table.computeIfAbsent(cellInfo) {
            boxInfoCreator(cellInfo).also {
                boxIdIndexedList.add(it)
                updateCellScale(it, viewport.actualScale)
                boundingRect.union(it.box)
            }
        }
    }

    private fun getBoxInfo(rowIndex: Int, cellIndex: Int): BoxInfo? {
        return table[BoxCellInfo(rowIndex, cellIndex)]
    }

    /**
     * Looks one full viewport height below the current one.
     */
    override fun collectNextViewportVisibleBoxList(): List<BoxInfo> {
        return viewport.box.copy().also { it.offset(0f, it.height()) }.let {
            collectIntersectsVisibleBoxList(it)
        }
    }

    /**
     * Looks one full viewport height above the current one.
     */
    override fun collectPrevViewportVisibleBoxList(): List<BoxInfo> {
        return viewport.box.copy().also { it.offset(0f, -it.height()) }.let {
            collectIntersectsVisibleBoxList(it)
        }
    }

    override fun pageCount(): Int = boxIdIndexedList.size

    /**
     * Does nothing when the scale is unchanged, whereas initScale always rescales.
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
     * Example: actualScale 1.5 over currentMinScale 0.75 gives a display scale of 2.0.
     */
    override fun currentDisplayScale(): Float {
        return viewport.actualScale / currentMinScale
    }

    private fun onScaleChanged(scale: Float) {
        boxIdIndexedList.forEach {
            updateCellScale(it, scale)
        }
        updatePagesBoundingRect()
    }

    private fun updateCellScale(boxInfo: BoxInfo, scale: Float) {
        boxInfo.actualScale = scale
        updateBoxDisplay(boxInfo)
        boxInfo.updateChildrenDisplayRectF()
    }

    /**
     * Boxes with NaN values are left out of the bounds; the trace of only the first one is logged
     * on each call.
     */
    override fun updatePagesBoundingRect() {
        this.boundingRect.setEmpty()
        var firstNaN = true
        boxIdIndexedList.forEachIndexed { index, boxInfo ->
            if (boxInfo.isNaNBox()) {
                Debug.w(
                    toSimpleNameString(),
                    "updatePagesBoundingRect, find NANBox, index = $index, ${boxInfo.getDebugString()}"
                )
                if (firstNaN) {
                    firstNaN = false
                    boxInfo.logNaNTrace()
                }
                return@forEachIndexed
            }
            // The first valid box sets the rect, and every later one widens it.
            if (this.boundingRect.isEmpty) {
                this.boundingRect.set(boxInfo.box)
            } else {
                this.boundingRect.union(boxInfo.box)
            }
        }
    }

    /**
     * The fling follows the faster axis: velocityX 800 with velocityY -300 scrolls horizontally,
     * and the other axis gets Float.MAX_VALUE friction, which holds it still.
     */
    override fun createRxScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.velocityX = args.velocityX
        scrollerArgs.velocityY = args.velocityY
        scrollerArgs.limitRect = viewportLimitRect.copy()
        if (abs(args.velocityX) > abs(args.velocityY)) {
            scrollerArgs.startX = viewport.box.left
            // When restoring, the locked axis starts from the coordinate where the scroll began.
            scrollerArgs.startY = if (args.isRestoreScrollBegin) args.scrollBeginY else viewport.box.top
            scrollerArgs.frictionX = 1.0f
            scrollerArgs.frictionY = Float.MAX_VALUE
        } else {
            scrollerArgs.startX = if (args.isRestoreScrollBegin) args.scrollBeginX else viewport.box.left
            scrollerArgs.startY = viewport.box.top
            scrollerArgs.frictionX = Float.MAX_VALUE
            scrollerArgs.frictionY = 1.0f
        }
        return scrollerArgs
    }

    /**
     * viewportLeft: next visibleRect.left
     * viewportTop: next visibleRect.top
     * scale: next scale
     */
    override fun toBoxManagerViewArgs(gestureDeltaMatrix: Matrix, displayScaleRange: Range<Float>): BoxManagerViewArgs {
        // The matrix is rebuilt from its scale and its negated translation, so a mapped point is
        // x' = sx * x - tx.
        val currentValues = gestureDeltaMatrix.getMatrixValue()
        val translationX = -currentValues.getMatrixTransX()
        val translationY = -currentValues.getMatrixTransY()
        val currentMatrix = Matrix()
        currentMatrix.setScale(currentValues.getMatrixScaleX(), currentValues.getMatrixScaleY())
        currentMatrix.postTranslate(translationX, translationY)
        val actualScale = currentMatrix.getScaleX()
        // Example: display scale 2 with a gesture scale of 1.5 gives 3; with a range maximum of
        // 2.5 it is clamped to 2.5 and then multiplied by currentMinScale.
        val nextDisplayScale = currentDisplayScale() * actualScale
        val limitDisplayScale = MathUtils.clamp(
            nextDisplayScale,
            displayScaleRange.minimum,
            displayScaleRange.maximum
        )

        val nextScale = limitDisplayScale * currentMinScale

        val nextViewport = viewport.box.copy()
        val point = PointF(nextViewport.left, nextViewport.top)
        // map the viewport origin through the matrix
        currentMatrix.mapSelfPoint(point)
        return BoxManagerViewArgs(nextScale, point.x, point.y)
    }

    /**
     * The visible rect is tested in zero-origin viewport coordinates; intersect shrinks
     * currentVisibleRegion to the overlap before it is compared.
     */
    private fun updateCurrentBoxInfo(
        resultBox: BoxInfo,
        lastVisibleRegion: RectF,
        accept: (RectF, RectF) -> Boolean
    ) {
        val currentVisibleRegion = resultBox.visibleRect.copy()
        val canvasRectF = viewport.toZeroOriginRoundRectF()
        // no intersection
        if (!currentVisibleRegion.intersect(canvasRectF)) {
            return
        }
        // update currentMinScale
        if (accept.invoke(currentVisibleRegion, lastVisibleRegion)) {
            this.currentBoxId = resultBox.id
            val boxInfoCopy = resultBox.copy()
            boxInfoCopy.scaleToViewportWithAspectScaleCheck(canvasRectF)
            this.currentMinScale = boxInfoCopy.actualScale
            lastVisibleRegion.set(currentVisibleRegion)
        }
    }

    /**
     * Returns copy() of every table entry, sorted by row and then column.
     */
    override fun copyBoxList(): List<BoxInfo> {
        return table.values.sortedWith(comparator).map { it.copy() }.toMutableList()
    }

    /**
     * The scale is set before scrolling so that search uses the new cell size.
     */
    override fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: Range<Float>) {
        val viewArgs = toBoxManagerViewArgs(gestureDeltaMatrix, displayScaleRange)
        setScale(viewArgs.scale)
        scrollTo(viewArgs.viewportLeft, viewArgs.viewportTop)
    }

    override fun updateCurrentMinScale(pageId: String) {
        // Falls back to the first box, and returns with nothing changed when the list is empty.
        val boxInfo = boxIdIndexedList.getWithId(pageId) ?: boxIdIndexedList.firstOrNull() ?: return
        val boxToUpdate = boxInfo.copy()
        boxToUpdate.scaleToViewportWithAspectScaleCheck(viewport.toZeroOriginRoundRectF())
        this.currentMinScale = boxToUpdate.actualScale
        this.currentBoxId = boxToUpdate.id
    }

    override fun alignCenter() {
    }

    override fun isEnabledContinuousScroll(): Boolean {
        return true
    }

    /**
     * Returns the given matrix unchanged.
     */
    override fun loadReboundMatrix(matrix: Matrix) = matrix

    /**
     * Sorts by row index, then by column index within a row.
     */
    private val comparator = Comparator<BoxInfo> { first, second ->
        val rowCompare = first.rowIndex().compareTo(second.rowIndex())
        if (rowCompare != 0) {
            rowCompare
        } else {
            first.columnIndex().compareTo(second.columnIndex())
        }
    }
}
