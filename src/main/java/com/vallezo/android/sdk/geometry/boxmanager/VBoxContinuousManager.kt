/*
 * Stacks a list of boxes into one vertical column and keeps a scrollable, scalable viewport over
 * them. A scale change relays out every box top to bottom with a scaled gap, then rebuilds the
 * bounding rect, centres the boxes horizontally and recomputes the viewport limit rect. Every
 * scroll moves the viewport, clamps it to that limit rect and then scans for the first box it
 * touches; visibleBoxes walks forward from that index. Gesture matrices become view args (scale
 * plus viewport origin), which are applied with setScale before scrollTo so that clamping uses
 * boxes laid out at the new scale.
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
import com.vallezo.android.sdk.geometry.extension.alignCenterHorizontal
import com.vallezo.android.sdk.geometry.extension.alignCenterHorizontalIf
import com.vallezo.android.sdk.geometry.extension.alignOrigin
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.limit
import com.vallezo.android.sdk.geometry.extension.resize
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.geometry.extension.topAlign
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.utils.MathUtils

import org.apache.commons.lang3.Range

import kotlin.math.abs
import kotlin.math.roundToInt

class VBoxContinuousManager : BoxManager() {

    /**
     * Only replaces the list; the boxes are not laid out again until initScale or setScale runs.
     */
    override fun setData(boxList: List<BoxInfo>) {
        boxIdIndexedList.clear()
        boxIdIndexedList.addAll(boxList)
    }

    /**
     * initScale is used rather than setScale so the boxes are laid out again even when the scale
     * is unchanged, because setScale returns early on an equal scale.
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

    override fun updateViewportSize(size: Size, calculate: Boolean) {
        viewport.box.resize(size)
        updateLimitRect()
        updateFirstVisiblePage()
    }

    /**
     * Returns false and leaves the viewport alone when the id is unknown; otherwise aligns the
     * viewport origin to the box origin and applies the offset, and scrollBy's clamp and search
     * may then pick a different first visible index.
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
     * Clamping comes first so the search sees the viewport's final position.
     */
    private fun updateFirstVisiblePage() {
        limitAndCenterHorizontal()
        search()
    }

    /**
     * A linear scan where a verCheck result of 0 counts as a hit. If nothing hits, a viewport
     * above the first box is snapped to its top and one past the last box is moved up to its
     * bottom; in any other case firstVisibleIndex stays -1 and visibleBoxes returns an empty list.
     */
    private fun search() {
        firstVisibleIndex = -1
        if (boxIdIndexedList.size <= 0) {
            return
        }
        val gap = gapWithScale()
        for (index in 0 until boxIdIndexedList.size) {
            val documentInfo = boxIdIndexedList[index]
            val result = documentInfo.verCheck(viewport, gap)
            if (result == 0) {
                firstVisibleIndex = index
                viewport.id = documentInfo.id
                return
            }
        }

        val firstItem = boxIdIndexedList.first()
        if (viewport.bottom() < firstItem.top()) {
            firstVisibleIndex = 0
            viewport.id = firstItem.id
            viewport.box.topAlign(firstItem.box)
            return
        }

        val lastItem = boxIdIndexedList.last()
        if (viewport.bottom() > lastItem.bottom()) {
            firstVisibleIndex = boxIdIndexedList.size - 1
            viewport.id = lastItem.id
            viewport.moveToBottom(lastItem.bottom())
        }
    }

    /**
     * The gap in layout units times the current scale; for example, a gap of 10 at scale 2 gives
     * 20.
     */
    private fun gapWithScale() = gap * viewport.actualScale

    /**
     * Scans forward from firstVisibleIndex and stops at the first box that is not a hit, which
     * relies on the boxes being stacked in list order. Each hit that also intersects the viewport
     * is added as a copy with its visible rect updated. currentBoxId follows the box whose visible
     * part is tallest; the comparison is strict, so on a tie the earlier box is kept.
     */
    override fun visibleBoxes(): List<BoxInfo> {
        val visibleList = mutableListOf<BoxInfo>()
        if (firstVisibleIndex < 0) {
            return visibleList
        }
        val gap = gapWithScale()
        val lastVisibleRegion = RectF()
        for (index in firstVisibleIndex until boxIdIndexedList.size) {
            val documentInfo = boxIdIndexedList[index]
            val result = documentInfo.verCheck(viewport, gap)
            if (result == 0) {
                val copy = documentInfo.copy()
                copy.updateVisibleRect(viewport.box)
                if (documentInfo.intersect(viewport)) {
                    visibleList.add(copy)
                    updateCurrentBoxInfo(copy, lastVisibleRegion) { visibleRect, lastRegion ->
                        visibleRect.height() > lastRegion.height()
                    }
                }
            } else {
                break
            }
        }
        return visibleList
    }

    /**
     * Runs the normal scroll pipeline on a trial viewport and restores the viewport, index, min
     * scale and current id in finally, even when an exception is caught and printed.
     */
    override fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo> {
        val oldViewport = viewport.copy()
        val oldViewportFirstVisibleIndex = firstVisibleIndex
        val oldCurrentBoxId = currentBoxId
        val oldCurrentMinScale = currentMinScale
        val visibleBoxList = mutableListOf<BoxInfo>()
        try {
            // This is the ratio of the current scale to the target scale; for example, current 2
            // and target 4 gives 0.5 for scaling the viewport box at the current layout.
            val scale = oldViewport.actualScale / viewArgs.scale
            viewport.box.offsetTo(viewArgs.viewportLeft, viewArgs.viewportTop)
            viewport.box.scaleRect(scale)
            updateFirstVisiblePage()
            visibleBoxList.addAll(visibleBoxes())
        } catch (ex: Throwable) {
            ex.printStackTrace()
        } finally {
            viewport = oldViewport
            firstVisibleIndex = oldViewportFirstVisibleIndex
            currentMinScale = oldCurrentMinScale
            currentBoxId = oldCurrentBoxId
        }
        // This runs after the restore, so the visible rects are recomputed against the real
        // viewport rather than the trial one.
        return convertToVisibleBoxList(visibleBoxList)
    }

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
     * Finds the first box that intersects the rect, then collects boxes until one no longer
     * intersects; returns an empty list when none intersect.
     */
    override fun collectIntersectsVisibleBoxList(documentRectF: RectF): List<BoxInfo> {
        val visibleBoxList = mutableListOf<BoxInfo>()
        val intersectedIndex = boxIdIndexedList.indexOfFirst { boxInfo ->
            RectF.intersects(documentRectF, boxInfo.box)
        }
        if (intersectedIndex < 0) {
            return visibleBoxList
        }
        for (index in intersectedIndex until boxIdIndexedList.size) {
            val boxInfo = boxIdIndexedList[index]
            if (!RectF.intersects(documentRectF, boxInfo.box)) {
                break
            }
            val copyBoxInfo = boxInfo.copy()
            updateToVisibleBox(copyBoxInfo)
            visibleBoxList.add(copyBoxInfo)
        }
        return visibleBoxList
    }

    override fun collectNextViewportVisibleBoxList(): List<BoxInfo> {
        // The viewport rect shifted down by one viewport height.
        val nextViewport = viewport.box.copy()
        nextViewport.offset(0.0f, nextViewport.height())
        return collectIntersectsVisibleBoxList(nextViewport)
    }

    override fun collectPrevViewportVisibleBoxList(): List<BoxInfo> {
        // The viewport rect shifted up by one viewport height.
        val prevViewport = viewport.box.copy()
        prevViewport.offset(0.0f, -prevViewport.height())
        return collectIntersectsVisibleBoxList(prevViewport)
    }

    override fun pageCount(): Int {
        return boxIdIndexedList.size
    }

    /**
     * Skips the relayout when the scale is unchanged.
     */
    override fun setScale(scale: Float) {
        if (viewport.actualScale == scale) {
            return
        }
        viewport.actualScale = scale
        onScaleChanged(scale)
    }

    override fun initScale(scale: Float) {
        viewport.actualScale = scale
        onScaleChanged(scale)
    }

    /**
     * The ratio of actual scale to the fit scale; for example, actual 3 with currentMinScale 1.5
     * shows as 2.
     */
    override fun currentDisplayScale(): Float {
        return viewport.actualScale / currentMinScale
    }

    /**
     * Heights 100 and 200 with a scaled gap of 20 give boxes spanning 0 to 100 and 120 to 320.
     * Sizes are rounded to whole pixels so that each top stays integral, and every box starts at x
     * 0 until updatePagesBoundingRect centres it.
     */
    private fun onScaleChanged(scale: Float) {
        val gap = gapWithScale()
        var top = 0f
        boxIdIndexedList.forEachIndexed { i, documentInfo ->
            documentInfo.setScale(scale)
            val width = documentInfo.width().roundToInt().toFloat()
            val height = documentInfo.height().roundToInt().toFloat()
            top += if (i > 0) gap else 0f
            val bottom = top + height
            documentInfo.box.set(0f, top, width, bottom)
            top = documentInfo.box.bottom
        }
        updatePagesBoundingRect()
    }

    /**
     * NaN boxes are left out of the union, and a trace is logged only for the first one. If every
     * box is NaN, the bounding rect stays empty before the boxes are centred and the limit rect is
     * rebuilt.
     */
    override fun updatePagesBoundingRect() {
        boundingRect.setEmpty()
        var traceNaN = true
        boxIdIndexedList.forEachIndexed { index, boxInfo ->
            if (boxInfo.isNaNBox()) {
                Debug.w(toSimpleNameString(), "updatePagesBoundingRect, find NANBox, index = $index, ${boxInfo.getDebugString()}")
                if (traceNaN) {
                    boxInfo.logNaNTrace()
                    traceNaN = false
                }
            } else if (boundingRect.isEmpty) {
                boundingRect.set(boxInfo.box)
            } else {
                boundingRect.union(boxInfo.box)
            }
        }
        alignCenter(boxIdIndexedList, boundingRect)
        updateLimitRect()
    }

    override fun createRxScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.velocityX = args.velocityX
        scrollerArgs.velocityY = args.velocityY
        scrollerArgs.limitRect = viewportLimitRect.copy()

        // The axis with the larger speed gets friction 1 and the other gets Float.MAX_VALUE; for
        // example, velocity (300, -1200) takes the vertical branch. The start on the cross axis
        // may be reset to where the scroll began.
        if (abs(args.velocityX) > abs(args.velocityY)) {
            scrollerArgs.startX = viewport.box.left
            scrollerArgs.startY = if (args.isRestoreScrollBegin) {
                args.scrollBeginY
            } else {
                viewport.box.top
            }
            scrollerArgs.frictionX = 1f
            scrollerArgs.frictionY = Float.MAX_VALUE
        } else {
            scrollerArgs.startX = if (args.isRestoreScrollBegin) {
                args.scrollBeginX
            } else {
                viewport.box.left
            }
            scrollerArgs.startY = viewport.box.top
            scrollerArgs.frictionX = Float.MAX_VALUE
            scrollerArgs.frictionY = 1f
        }
        return scrollerArgs
    }

    /**
     * Works out where the viewport would be after the matrix (translation negated, with scaleX
     * used for both axes), clamps it against the scaled limit rect, and returns a copy of the
     * matrix translated by the clamp correction.
     */
    override fun loadReboundMatrix(matrix: Matrix): Matrix {
        val limitRect = viewportLimitRect.copy()
        val viewport = viewport.box.copy()
        val boundingRect = boundingRect.copy()
        val values = FloatArray(9)
        matrix.getValues(values)
        val scaleX = values[Matrix.MSCALE_X]
        val x = -values[Matrix.MTRANS_X]
        val y = -values[Matrix.MTRANS_Y]

        val newLeft = viewport.left * scaleX + x
        val newTop = viewport.top * scaleX + y
        viewport.offsetTo(newLeft, newTop)
        limitRect.scaleRect(scaleX)
        boundingRect.scaleRect(scaleX)
        viewport.limit(limitRect)

        if (!enableFreeMovePaper) {
            viewport.alignCenterHorizontalIf(boundingRect)
        }
        val newGestureMatrix = Matrix(matrix)
        newGestureMatrix.postTranslate(-(viewport.left - newLeft), -(viewport.top - newTop))
        return newGestureMatrix
    }

    /**
     * Rebuilds the gesture as a scale followed by a negated translation. The display scale is
     * clamped to the range and converted back to an actual scale; for example, display 2 times a
     * pinch of 1.5 gives 3, which a maximum of 2.5 clamps to 2.5 times currentMinScale. The
     * viewport's top-left is mapped through the unclamped matrix.
     */
    override fun toBoxManagerViewArgs(gestureDeltaMatrix: Matrix, displayScaleRange: Range<Float>): BoxManagerViewArgs {
        val values = gestureDeltaMatrix.getMatrixValue()
        val offsetX = -values.getMatrixTransX()
        val offsetY = -values.getMatrixTransY()
        val scaleX = values.getMatrixScaleX()
        val scaleY = values.getMatrixScaleY()
        val newMatrix = Matrix()
        newMatrix.setScale(scaleX, scaleY)
        newMatrix.postTranslate(offsetX, offsetY)

        val newDisplayScale = MathUtils.clamp(currentDisplayScale() * newMatrix.getScaleX(), displayScaleRange.minimum, displayScaleRange.maximum)
        val newScale = newDisplayScale * currentMinScale
        val viewportRectF = viewport.box.copy()
        val leftTop = PointF(viewportRectF.left, viewportRectF.top)
        newMatrix.mapSelfPoint(leftTop)
        return BoxManagerViewArgs(newScale, leftTop.x, leftTop.y)
    }

    override fun isEnabledContinuousScroll(): Boolean {
        return true
    }

    private fun updateLimitRect() {
        // Without free movement the limit is just the bounding rect; with it, the rect is grown by
        // one viewport size on each side and then inset by EXPANSION_OFFSET.
        viewportLimitRect = RectF(boundingRect)
        if (!enableFreeMovePaper) {
            return
        }
        // limit rect inset by viewport
        viewportLimitRect.inset(-viewport.box.width(), -viewport.box.height())
        // limit rect extra inset
        viewportLimitRect.inset(EXPANSION_OFFSET, EXPANSION_OFFSET)
    }

    override fun alignCenter() {
        limitAndCenterHorizontal()
    }

    /**
     * visibleRegion is cut down to its overlap with the zero-origin viewport, and the method
     * returns early if there is none. On accept, currentMinScale becomes the scale that fits this
     * box to the viewport, and the region is kept so that later boxes are compared against it.
     */
    private fun updateCurrentBoxInfo(documentInfo: BoxInfo, lastVisibleRegion: RectF, accept: (RectF, RectF) -> Boolean) {
        val visibleRegion = documentInfo.visibleRect.copy()
        val viewportWithZero = viewport.toZeroOriginRoundRectF()
        if (!visibleRegion.intersect(viewportWithZero)) {
            return
        }
        if (accept(visibleRegion, lastVisibleRegion)) {
            currentBoxId = documentInfo.id
            val scaledDocumentInfo = documentInfo.copy()
            scaledDocumentInfo.scaleToViewportWithAspectScaleCheck(viewportWithZero)
            currentMinScale = scaledDocumentInfo.actualScale
            lastVisibleRegion.set(visibleRegion)
        }
    }

    override fun copyBoxList(): MutableList<BoxInfo> = boxIdIndexedList.map { it.copy() }.toMutableList()

    override fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: Range<Float>) {
        val newViewArgs = toBoxManagerViewArgs(gestureDeltaMatrix, displayScaleRange)
        // The scale is set before the scroll so that scrollTo clamps against boxes already laid
        // out at the new scale.
        setScale(newViewArgs.scale)
        scrollTo(newViewArgs.viewportLeft, newViewArgs.viewportTop)
    }

    override fun updateCurrentMinScale(pageId: String) {
        // Falls back to the first box when the id is unknown, and returns without changing
        // anything when the list is empty.
        val documentInfo = boxIdIndexedList.getWithId(pageId) ?: boxIdIndexedList.firstOrNull()
        if (documentInfo == null) {
            return
        }
        // A copy is scaled to fit the viewport, so the listed box is not rescaled here.
        val cloneDocumentInfo = documentInfo.copy()
        val viewportZeroRect = viewport.toZeroOriginRoundRectF()
        cloneDocumentInfo.scaleToViewportWithAspectScaleCheck(viewportZeroRect)
        currentMinScale = cloneDocumentInfo.actualScale
        currentBoxId = cloneDocumentInfo.id
    }

    private fun limitAndCenterHorizontal() {
        // Centring runs after the clamp, so when it applies it decides the horizontal position.
        viewport.box.limit(viewportLimitRect)
        if (!enableFreeMovePaper) {
            viewport.box.alignCenterHorizontalIf(boundingRect)
        }
    }

    /**
     * Each box is centred horizontally in the bounding rect, and then its children's display rects
     * are refreshed.
     */
    private fun alignCenter(boxInfoList: List<BoxInfo>, boundingRectF: RectF) {
        boxInfoList.forEach { item ->
            item.box.alignCenterHorizontal(boundingRectF)
            item.updateChildrenDisplayRectF()
        }
    }
}
