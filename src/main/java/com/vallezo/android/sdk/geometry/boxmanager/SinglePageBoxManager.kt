/*
 * Keeps a viewport over a list of page boxes and shows one page at a time: only the box at
 * firstVisibleIndex counts as visible, and it supplies the viewport's limit and bounding rects.
 * Data enters through setData or updateDataAndApplyScale. That computes the fit scale
 * (currentMinScale) for the current page and then the actual scale. Every scroll call ends in
 * updateFirstVisiblePage, which rebuilds boundingRect and clamps the viewport to the page. Gesture
 * matrices become a scale plus a viewport position in toBoxManagerViewArgs, and applyMatrix
 * applies them. collectVisibleBoxList works on a temporary viewport and then restores the
 * manager's state.
 */
package com.vallezo.android.sdk.geometry.boxmanager

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF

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
import com.vallezo.android.sdk.geometry.extension.alignOrigin
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.limitAndCenterIf
import com.vallezo.android.sdk.geometry.extension.resize
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.geometry.extension.unionOrCopy
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.utils.CollectionUtils
import com.vallezo.android.sdk.utils.MathUtils

import org.apache.commons.lang3.Range

/**
 * box manager for single page navigator
 */
open class SinglePageBoxManager : BoxManager() {
    /**
     * Ratio of the actual scale to the fit scale, set by initScale and never below
     * minDisplayScale().
     */
    private var currentDisplayScale = 1f

    override fun isEnabledContinuousScroll() = false


    override fun setData(boxList: List<BoxInfo>) {
        boxIdIndexedList.clear()
        boxIdIndexedList.addAll(boxList)
    }

    /**
     * The order matters: the boxes must be loaded before the fit scale is computed for the current
     * page. initScale then re-derives the viewport scale from that fit scale, and the last step
     * rebuilds the bounding rect and clamps the viewport.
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
     * Refreshes the limit rect from the box at firstVisibleIndex before the viewport is clamped
     * again.
     */
    override fun updateViewportSize(size: Size, calculate: Boolean) {
        viewport.box.resize(size)
        updateLimitRect()
        updateFirstVisiblePage()
    }

    /**
     * Returns false without changing any state when the id is unknown. Otherwise it makes that box
     * current and puts the viewport's origin on the box's origin. It then applies the offsets
     * through scrollBy, which clamps; for example, offsets (0, 100) place the viewport 100 below
     * the box top, if the limits allow it.
     */
    override fun scrollTo(boxId: String, offsetX: Float, offsetY: Float): Boolean {
        val boxInfo = this.findBoxInfoByPageId(boxId)
        if (boxInfo == null) {
            return false
        }
        firstVisibleIndex = indexOf(boxId)
        viewport.id = boxId
        viewport.box.alignOrigin(boxInfo.box)
        currentBoxId = boxId
        scrollBy(offsetX, offsetY)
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
     * Does not change firstVisibleIndex. It rebuilds boundingRect from the single visible box,
     * then clamps and centers the viewport.
     */
    private fun updateFirstVisiblePage() {
        updatePagesBoundingRect()
        limitAndCenter()
    }

    /**
     * Returns at most one box: a copy of the box at firstVisibleIndex, with its visible rect set
     * from the viewport. The list is empty when there is no data, the index is negative or the
     * index is past the end. As side effects, it sets currentBoxId and sets currentMinScale to
     * that box's fit scale for the viewport.
     */
    override fun visibleBoxes(): List<BoxInfo> {
        val visibleList: MutableList<BoxInfo> = ArrayList()
        if (CollectionUtils.isNullOrEmpty(boxIdIndexedList) || firstVisibleIndex < 0) {
            return visibleList
        }
        val boxInfoToVisible: BoxInfo = boxIdIndexedList.getOrNull(firstVisibleIndex) ?: return visibleList
        currentBoxId = boxInfoToVisible.id
        val tempInfo = boxInfoToVisible.copy()
        tempInfo.scaleToViewport(viewport.box.copy())
        currentMinScale = tempInfo.actualScale
        val copy = boxInfoToVisible.copy()
        copy.updateVisibleRect(viewport.box)
        visibleList.add(copy)
        return visibleList
    }

    /**
     * Moves the viewport to the requested origin and scales its rect by the current scale over the
     * requested scale. For example, 2 / 4 gives 0.5. The finally block restores the viewport,
     * index, fit scale and box id, even after an error, which is only printed. The returned rects
     * are recomputed against the restored viewport.
     */
    override fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo> {
        val oldViewport = viewport.copy()
        val firstVisibleIndex = firstVisibleIndex
        val currentBoxId = currentBoxId
        val currentMinScale = currentMinScale
        val visibleInfoList: MutableList<BoxInfo> = ArrayList()
        try {
            val scale = oldViewport.actualScale / viewArgs.scale
            viewport.box.offsetTo(viewArgs.viewportLeft, viewArgs.viewportTop)
            viewport.box.scaleRect(scale)
            updateFirstVisiblePage()
            visibleInfoList.addAll(visibleBoxes())
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            viewport = oldViewport
            this.firstVisibleIndex = firstVisibleIndex
            this.currentMinScale = currentMinScale
            this.currentBoxId = currentBoxId
        }
        return convertToVisibleBoxList(visibleInfoList)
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
     * Only the current page is checked, and it is returned only when its box intersects the given
     * document rect.
     */
    override fun collectIntersectsVisibleBoxList(documentRectF: RectF): List<BoxInfo> {
        val intersectsBoxList: MutableList<BoxInfo> = ArrayList()
        val boxInfo = boxIdIndexedList.getOrNull(firstVisibleIndex) ?: return intersectsBoxList
        if (RectF.intersects(documentRectF, boxInfo.box)) {
            val tempInfo = boxInfo.copy()
            updateToVisibleBox(tempInfo)
            intersectsBoxList.add(tempInfo)
        }
        return intersectsBoxList
    }

    /**
     * Returns the page after the current one, with its visible rect relative to the current
     * viewport, or an empty list at the end.
     */
    override fun collectNextViewportVisibleBoxList(): List<BoxInfo> {
        val boxInfo = boxIdIndexedList.getOrNull(firstVisibleIndex + 1) ?: return emptyList<BoxInfo>()
        val tempInfo = boxInfo.copy()
        updateToVisibleBox(tempInfo)
        return listOf<BoxInfo>(tempInfo)
    }

    /**
     * Same as the next-page lookup but for index - 1, so it returns an empty list on the first
     * page.
     */
    override fun collectPrevViewportVisibleBoxList(): List<BoxInfo> {
        val boxInfo = boxIdIndexedList.getOrNull(firstVisibleIndex - 1) ?: return emptyList<BoxInfo>()
        val tempInfo = boxInfo.copy()
        updateToVisibleBox(tempInfo)
        return listOf<BoxInfo>(tempInfo)
    }

    override fun pageCount(): Int {
        return boxIdIndexedList.size
    }

    override fun alignCenter() {
        limitAndCenter()
    }

    /**
     * Reads the matrix as scale plus translation, using scaleX for both axes. It moves the
     * viewport into the scaled space and clamps it to the scaled page. It then returns a copy of
     * the matrix translated by the reverse of the clamp's shift: if the clamp moved left from 100
     * to 70, the copy is translated by +30. The input is returned as is when there is no page.
     */
    override fun loadReboundMatrix(matrix: Matrix): Matrix {
        val currentDisplayRectF = getCurrentDisplayRectF() ?: return matrix
        val pageRectTemp = currentDisplayRectF.copy()
        val viewportTemp = viewport.box.copy()
        val boundingRectTemp = currentDisplayRectF.copy()
        val value = FloatArray(9)
        matrix.getValues(value)
        val scaleX = value[Matrix.MSCALE_X]
        val dx = -value[Matrix.MTRANS_X]
        val dy = -value[Matrix.MTRANS_Y]
        val newLeft = viewportTemp.left * scaleX + dx
        val newTop = viewportTemp.top * scaleX + dy
        viewportTemp.offsetTo(newLeft, newTop)
        pageRectTemp.scaleRect(scaleX)
        boundingRectTemp.scaleRect(scaleX)
        viewportTemp.limitAndCenterIf(pageRectTemp, boundingRectTemp)

        val newMatrix = Matrix(matrix)
        newMatrix.postTranslate(-(viewportTemp.left - newLeft), -(viewportTemp.top - newTop))
        return newMatrix
    }

    /**
     * The gesture translation is negated because the viewport moves opposite to the content. The
     * current display scale times the gesture scale is clamped to the range, then multiplied by
     * the fit scale. For example, 2 × 1.5 = 3 in [1, 4] times 0.5 gives 1.5. The viewport's
     * top-left maps from (50, 40), with scale 2 and translation (10, 20), to (90, 60).
     */
    override fun toBoxManagerViewArgs(gestureDeltaMatrix: Matrix, displayScaleRange: Range<Float>): BoxManagerViewArgs {
        val value = gestureDeltaMatrix.getMatrixValue()
        val dx = -value.getMatrixTransX()
        val dy = -value.getMatrixTransY()
        val matrix = Matrix()
        matrix.setScale(value.getMatrixScaleX(), value.getMatrixScaleY())
        matrix.postTranslate(dx, dy)
        val dScale = matrix.getScaleX()
        val scale = MathUtils.clamp(
            dScale * currentDisplayScale(),
            displayScaleRange.minimum, displayScaleRange.maximum
        ) * currentMinScale

        val viewportRectF = viewport.box.copy()
        val viewportPoint = PointF(viewportRectF.left, viewportRectF.top)
        matrix.mapSelfPoint(viewportPoint)
        return BoxManagerViewArgs(scale, viewportPoint.x, viewportPoint.y)
    }

    override fun setScale(scale: Float) {
        initScale(scale)
    }

    /**
     * The fit scale is refreshed first so that the ratio uses the current page, and onScaleChanged
     * then rescales every box.
     */
    override fun initScale(scale: Float) {
        updateCurrentMinScale(currentBoxId)
        // The display scale is the actual scale over the fit scale, e.g. 0.8 / 0.4 = 2. Values
        // below minDisplayScale() are raised to it, and the viewport and box scales follow.
        currentDisplayScale = scale / currentMinScale
        val minDisplayScale: Float = minDisplayScale()
        if (currentDisplayScale < minDisplayScale) {
            currentDisplayScale = minDisplayScale
            val minScale = minDisplayScale * currentMinScale
            viewport.actualScale = minScale
        } else {
            viewport.actualScale = scale
        }
        onScaleChanged(viewport.actualScale)
    }

    /**
     * The first visible box is captured and mapped through the gesture before setScale rescales
     * the boxes. When a box was visible, its negated mapped left and top become the offset from
     * that box's origin. Otherwise the absolute position is used. The viewport is then clamped to
     * the current page and clamped again by updateFirstVisiblePage.
     */
    override fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: Range<Float>) {
        val firstVisibleBoxInfo = getFirstVisibleBoxInfoWithMatrix(gestureDeltaMatrix)
        val boxManagerViewArgs = toBoxManagerViewArgs(gestureDeltaMatrix, displayScaleRange)
        setScale(boxManagerViewArgs.scale)
        if (firstVisibleBoxInfo == null) {
            scrollTo(boxManagerViewArgs.viewportLeft, boxManagerViewArgs.viewportTop)
        } else {
            scrollTo(firstVisibleBoxInfo.id, -firstVisibleBoxInfo.visibleRect.left, -firstVisibleBoxInfo.visibleRect.top)
        }
        updateCurrentBoxId()
        limitAndCenterCurrentDisplayRectF()
        updateFirstVisiblePage()
    }

    // visibleBoxes() refreshes currentBoxId as a side effect
    private fun updateCurrentBoxId() {
        visibleBoxes()
    }

    /**
     * Uses the current page both as the limit and as the centering rect.
     */
    private fun limitAndCenterCurrentDisplayRectF() {
        val currentDisplayRectF = getCurrentDisplayRectF() ?: return
        viewport.box.limitAndCenterIf(currentDisplayRectF, currentDisplayRectF)
    }

    /**
     * mapRect rewrites the visible rect of the returned copy in place.
     */
    private fun getFirstVisibleBoxInfoWithMatrix(gestureDeltaMatrix: Matrix): BoxInfo? {
        val firstVisibleBoxInfo = visibleBoxes().firstOrNull() ?: return null
        gestureDeltaMatrix.mapRect(firstVisibleBoxInfo.visibleRect)
        return firstVisibleBoxInfo
    }

    /**
     * Falls back to the first box when the id is unknown, and then takes that box's id as
     * currentBoxId. With no boxes, both values are left unchanged. The fit scale comes from
     * scaling a copy into the viewport moved to the origin.
     */
    override fun updateCurrentMinScale(pageId: String) {
        var firstVisibleBoxInfo = boxIdIndexedList.getWithId(pageId)
        if (firstVisibleBoxInfo == null) {
            firstVisibleBoxInfo = boxIdIndexedList.firstOrNull()
        }
        val boxInfo = firstVisibleBoxInfo ?: return
        val tempBoxInfo = boxInfo.copy()
        tempBoxInfo.scaleToViewportWithAspectScaleCheck(viewport.toZeroOriginRoundRectF())
        currentMinScale = tempBoxInfo.actualScale
        currentBoxId = tempBoxInfo.id
    }

    /**
     * For example, an actual scale of 1.2 over a fit scale of 0.6 gives a display scale of 2.
     */
    override fun currentDisplayScale(): Float {
        return viewport.actualScale / currentMinScale
    }

    private fun getCurrentDisplayRectF(): RectF? {
        return getCurrentOrFirstBoxInfo()?.box?.copy()
    }

    /**
     * Without a page, the plain limit and bounding rects are used. Otherwise the horizontal edges
     * come from the page and the vertical edges from those rects. For example, a page from 0 to
     * 800 and a limit rect with top 100 and bottom 1200 give (0, 100, 800, 1200).
     */
    private fun limitAndCenter() {
        val currentDisplayRectF = getCurrentDisplayRectF()
        if (currentDisplayRectF == null) {
            viewport.box.limitAndCenterIf(viewportLimitRect, boundingRect)
            return
        }
        val widthLimitedByDisplayRect = viewportLimitRect.copy().apply {
            left = currentDisplayRectF.left
            right = currentDisplayRectF.right
        }
        val widthCenteredByDisplayRect = boundingRect.copy().apply {
            left = currentDisplayRectF.left
            right = currentDisplayRectF.right
        }
        viewport.box.limitAndCenterIf(widthLimitedByDisplayRect, widthCenteredByDisplayRect)
    }

    /**
     * Every box gets the same scale before the bounding rect is rebuilt.
     */
    private fun onScaleChanged(scale: Float) {
        for (boxInfo in boxIdIndexedList) {
            boxInfo.setScale(scale)
        }
        updatePagesBoundingRect()
    }

    /**
     * Starts from an empty rect, so the result is the union of the visible boxes only, which here
     * is at most one. The limit rect follows from it.
     */
    override fun updatePagesBoundingRect() {
        boundingRect.setEmpty()
        val visibleBoxList = visibleBoxes()
        for (boxInfo in visibleBoxList) {
            boundingRect = boundingRect.unionOrCopy(boxInfo.box)
        }
        updateLimitRect()
    }

    override fun copyBoxList(): MutableList<BoxInfo> {
        return boxIdIndexedList.map { it.copy() }.toMutableList()
    }

    /**
     * A value of 1 means the view cannot zoom out below the fit scale.
     */
    fun minDisplayScale(): Float {
        return 1f
    }

    override fun createRxScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        return createContinuousScrollCurrentScrollerArgs(args)
    }

    /**
     * Right and bottom shrink by the viewport size, so the limit bounds the viewport's top-left
     * and keeps the whole viewport on the page. For example, a page from 0 to 1000 with a viewport
     * 400 wide allows left from 0 to 600.
     */
    private fun createContinuousScrollCurrentScrollerArgs(fling: BoxFlingArgs): RxScrollerArgs {
        log("create continuous fling in current display rect")
        val scrollerArgs = createContinuousFlingScrollerArgs(fling)
        val currentDisplayRectF = getCurrentDisplayRectF()
        if (currentDisplayRectF != null) {
            val limitRect = currentDisplayRectF.copy()
            limitRect.bottom -= viewport.height()
            limitRect.right -= viewport.width()
            scrollerArgs.limitRect = limitRect
            scrollerArgs.flingActionType =
                RxScrollerArgs.FlingActionType.CONTINUOUS_SCROLL_IN_CURRENT_SCREEN
        }
        return scrollerArgs
    }

    /**
     * The axis with the larger speed gets friction 1 and the other axis Float.MAX_VALUE, and equal
     * speeds take the vertical branch. With isRestoreScrollBegin, the other axis starts from the
     * gesture's starting point.
     */
    private fun createContinuousFlingScrollerArgs(fling: BoxFlingArgs): RxScrollerArgs {
        val scrollerArgs = RxScrollerArgs()
        scrollerArgs.velocityX = fling.velocityX
        scrollerArgs.velocityY = fling.velocityY
        scrollerArgs.limitRect = viewportLimitRect.copy()

        if (Math.abs(fling.velocityX) > Math.abs(fling.velocityY)) {
            scrollerArgs.startX = viewport.box.left
            scrollerArgs.startY = if (fling.isRestoreScrollBegin) fling.scrollBeginY else viewport.box.top
            scrollerArgs.frictionX = 1f
            scrollerArgs.frictionY = Float.MAX_VALUE
        } else {
            scrollerArgs.startX = if (fling.isRestoreScrollBegin) fling.scrollBeginX else viewport.box.left
            scrollerArgs.startY = viewport.box.top
            scrollerArgs.frictionX = Float.MAX_VALUE
            scrollerArgs.frictionY = 1f
        }
        return scrollerArgs
    }

    /**
     * The limit is the box at firstVisibleIndex. It stays unchanged when the list is empty or the
     * index is out of range.
     */
    private fun updateLimitRect() {
        if (CollectionUtils.isNullOrEmpty(boxIdIndexedList)) {
            return
        }
        val firstVisibleBox = boxIdIndexedList.getOrNull(firstVisibleIndex) ?: return
        viewportLimitRect = firstVisibleBox.box.copy()
    }
}
