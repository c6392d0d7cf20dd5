/*
 * Lays out a list of boxes left to right at the current scale and tracks a viewport that scrolls
 * and zooms across them. Scale changes resize and reposition every box, rebuild the bounding
 * rectangle, center the boxes vertically and derive the viewport limit rectangle. Every scroll
 * offsets the viewport, clamps it to that limit and re-runs a linear search for the first visible
 * box. visibleBoxes walks forward from that index, and the same pass sets currentBoxId and
 * currentMinScale. Gesture matrices are turned into a new scale and viewport origin, or into a
 * rebound correction that keeps the viewport inside the limit.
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
import com.vallezo.android.sdk.geometry.extension.alignCenterVertical
import com.vallezo.android.sdk.geometry.extension.alignCenterVerticalIf
import com.vallezo.android.sdk.geometry.extension.alignOrigin
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.leftAlign
import com.vallezo.android.sdk.geometry.extension.limit
import com.vallezo.android.sdk.geometry.extension.moveToEnd
import com.vallezo.android.sdk.geometry.extension.resize
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.utils.MathUtils

import kotlin.math.abs

import org.apache.commons.lang3.Range

open class HBoxContinuousManager : BoxManager() {

    /**
     * The stored gap is unscaled, so spacing grows with zoom: a gap of 8 at actualScale 1.5 gives
     * 12.
     */
    private fun gapWithScale(): Float {
        return gap * viewport.actualScale
    }

    /**
     * Only replaces the list and does not reposition boxes; a relayout comes from initScale, as in
     * updateDataAndApplyScale.
     */
    override fun setData(boxList: List<BoxInfo>) {
        boxIdIndexedList.clear()
        boxIdIndexedList.addAll(boxList)
    }

    /**
     * Order matters here. currentMinScale is fitted first, and initScale always relays the boxes
     * out even when the scale is unchanged. The page search runs last because it reads the new box
     * positions.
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
        // The limit rectangle is rebuilt before the search clamps the viewport, because with free
        // movement its size depends on the viewport size.
        viewport.box.resize(size)
        updateLimitRect()
        updateFirstVisiblePage()
    }

    /**
     * Returns false without moving when the id is unknown. The viewport origin snaps to the box
     * origin before the offset is applied, and scrollBy re-clamps and re-searches, so
     * firstVisibleIndex may end up on another box.
     */
    override fun scrollTo(boxId: String, offsetX: Float, offsetY: Float): Boolean {
        val (index, boxInfo) = boxIdIndexedList.getIndexElementPairWithId(boxId) ?: return false
        firstVisibleIndex = index
        viewport.id = boxId
        viewport.box.alignOrigin(boxInfo.box)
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
     * Clamping runs before the search so the search sees the final viewport position.
     */
    private fun updateFirstVisiblePage() {
        limitAndCenterVertical()
        search()
    }

    /**
     * Returns the first box whose horCheck result is 0. If none matches, a viewport past either
     * end snaps onto the first or last box. Otherwise, and for an empty list, the index stays -1.
     */
    private fun search() {
        firstVisibleIndex = -1
        if (boxIdIndexedList.size <= 0) {
            return
        }

        val gap = gapWithScale()
        for (index in boxIdIndexedList.indices) {
            val box = boxIdIndexedList[index]
            if (box.horCheck(viewport, gap) == 0) {
                firstVisibleIndex = index
                viewport.id = box.id
                return
            }
        }

        val first = boxIdIndexedList.first()
        if (viewport.right() < first.left()) {
            firstVisibleIndex = 0
            viewport.id = first.id
            viewport.box.leftAlign(first.box)
            return
        }
        val last = boxIdIndexedList.last()
        if (viewport.right() > last.right()) {
            firstVisibleIndex = boxIdIndexedList.size - 1
            viewport.id = last.id
            viewport.box.moveToEnd(last.box, false)
            return
        }
    }

    /**
     * Relies on the left-to-right order set by onScaleChanged: the walk stops at the first box
     * whose horCheck is not 0. Copies are returned, so stored boxes keep their visible rects.
     */
    override fun visibleBoxes(): List<BoxInfo> {
        val visibleBoxes: MutableList<BoxInfo> = ArrayList()
        if (firstVisibleIndex < 0) {
            return visibleBoxes
        }

        val gap = gapWithScale()
        val lastVisibleRegion = RectF()
        for (index in firstVisibleIndex until boxIdIndexedList.size) {
            val box = boxIdIndexedList[index]
            when (box.horCheck(viewport, gap)) {
                0 -> {
                    val resultBox = box.copy()
                    resultBox.updateVisibleRect(viewport.box)
                    // A box can pass horCheck but fail to intersect, for example when it is only
                    // within the gap; such boxes are skipped.
                    if (box.intersect(viewport)) {
                        visibleBoxes.add(resultBox)
                        // Side effect: the box with the widest visible part becomes currentBoxId
                        // and sets currentMinScale.
                        updateCurrentBoxInfo(resultBox, lastVisibleRegion) { current, last ->
                            current.width() > last.width()
                        }
                    }
                }
                else -> break
            }
        }
        return visibleBoxes
    }

    /**
     * Moves the viewport to a hypothetical position, collects what would be visible, and then
     * restores viewport, index, id and min scale in finally, even when an error occurs. A failure
     * is printed and yields an empty list.
     */
    override fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo> {
        val memoryViewport = viewport.copy()
        val memoryFirstVisibleIndex = firstVisibleIndex
        val memoryCurrentBoxId = currentBoxId
        val memoryCurrentMinScale = currentMinScale

        val resultBoxList: MutableList<BoxInfo> = mutableListOf()
        try {
            // The current scale over the target scale, for example 2 / 4 = 0.5, goes to scaleRect.
            // The boxes themselves are not relaid out.
            val scale: Float = memoryViewport.actualScale / viewArgs.scale
            viewport.box.offsetTo(viewArgs.viewportLeft, viewArgs.viewportTop)
            viewport.box.scaleRect(scale)
            updateFirstVisiblePage()
            resultBoxList.addAll(visibleBoxes())
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            viewport = memoryViewport
            firstVisibleIndex = memoryFirstVisibleIndex
            currentMinScale = memoryCurrentMinScale
            currentBoxId = memoryCurrentBoxId
        }
        // Runs after the restore, so visible rects are recomputed against the real viewport.
        return convertToVisibleBoxList(resultBoxList)
    }

    override fun convertToVisibleBoxList(list: List<BoxInfo>): List<BoxInfo> {
        list.forEach {
            updateToVisibleBox(it)
        }
        return list
    }

    override fun updateToVisibleBox(box: BoxInfo){
        box.updateVisibleRect(viewport.box)
    }

    /**
     * Takes the first intersecting box and the unbroken run after it, stopping at the first miss.
     * This relies on the boxes being ordered horizontally.
     */
    override fun collectIntersectsVisibleBoxList(documentRectF: RectF): List<BoxInfo> {
        val resultBoxList = mutableListOf<BoxInfo>()
        val firstBoxIndex =
            boxIdIndexedList.indexOfFirst {
                RectF.intersects(documentRectF, it.box)
            }
        if (firstBoxIndex < 0) {
            return resultBoxList
        }
        for (index in firstBoxIndex until boxIdIndexedList.size) {
            val box = boxIdIndexedList[index]
            if (!RectF.intersects(documentRectF, box.box)) {
                break
            }
            val resultBox = box.copy()
            updateToVisibleBox(resultBox)
            resultBoxList.add(resultBox)
        }
        return resultBoxList
    }

    override fun collectNextViewportVisibleBoxList(): List<BoxInfo> {
        // A probe one viewport width to the right of the current viewport.
        val nextWrappedBoundaries: RectF = viewport.box.copy().also {
            it.offset(it.width(), 0.0f)
        }
        return collectIntersectsVisibleBoxList(nextWrappedBoundaries)
    }

    override fun collectPrevViewportVisibleBoxList(): List<BoxInfo> {
        // A probe one viewport width to the left.
        val prevWrappedBoundaries: RectF = viewport.box.copy().also {
            it.offset(-it.width(), 0.0f)
        }
        return collectIntersectsVisibleBoxList(prevWrappedBoundaries)
    }

    override fun pageCount(): Int {
        return boxIdIndexedList.size
    }

    /**
     * Relays out only when the scale actually changes, unlike initScale.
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
     * For example, actualScale 3 with currentMinScale 1.5 gives 2.
     */
    override fun currentDisplayScale(): Float = viewport.actualScale / currentMinScale

    /**
     * Places boxes from x = 0 with the scaled gap before every box but the first. Widths 100 and
     * 200 with gap 10 give [0,100] and [110,310]. The running position is a Double so rounding
     * does not build up, and vertical placement is left to updatePagesBoundingRect.
     */
    private fun onScaleChanged(scale: Float) {
        var startPosition = 0.0
        val gap = gapWithScale().toDouble()
        boxIdIndexedList.forEachIndexed { index, it ->
            it.setScale(scale)
            if (index > 0) {
                startPosition += gap
            }
            val endPosition = startPosition + it.width()
            it.box.left = startPosition.toFloat()
            it.box.right = endPosition.toFloat()
            startPosition = endPosition
        }

        updatePagesBoundingRect()
    }

    /**
     * Boxes with NaN geometry are logged and left out of the union, and the trace is logged only
     * for the first one. The boxes are then centered vertically within the union and the limit is
     * rebuilt.
     */
    override fun updatePagesBoundingRect() {
        boundingRect.setEmpty()
        var first = true
        boxIdIndexedList.forEachIndexed { index, box ->
            if (box.isNaNBox()) {
                Debug.w(toSimpleNameString(), "updatePagesBoundingRect, find NANBox, index = $index, ${box.getDebugString()}")
                if (first) {
                    box.logNaNTrace()
                    first = false
                }
            } else {
                if (boundingRect.isEmpty) {
                    boundingRect.set(box.box)
                } else {
                    boundingRect.union(box.box)
                }
            }
        }

        boxIdIndexedList.alignCenter(boundingRect)
        updateLimitRect()
    }

    /**
     * The axis with the larger speed gets friction 1 and the other gets Float.MAX_VALUE. On that
     * other axis the start may be restored to the scroll-begin position. Equal speeds take the
     * vertical branch.
     */
    override fun createRxScrollerArgs(args: BoxFlingArgs): RxScrollerArgs {
        val rxScrollerArgs = RxScrollerArgs()
        rxScrollerArgs.velocityX = args.velocityX
        rxScrollerArgs.velocityY = args.velocityY
        rxScrollerArgs.limitRect = viewportLimitRect.copy()
        if (abs(args.velocityX) > abs(args.velocityY)) {
            rxScrollerArgs.startX = viewport.box.left
            rxScrollerArgs.startY =
                if (args.isRestoreScrollBegin) args.scrollBeginY else viewport.box.top
            rxScrollerArgs.frictionX = 1.0f
            rxScrollerArgs.frictionY = Float.MAX_VALUE
        } else {
            rxScrollerArgs.startX =
                if (args.isRestoreScrollBegin) args.scrollBeginX else viewport.box.left
            rxScrollerArgs.startY = viewport.box.top
            rxScrollerArgs.frictionX = Float.MAX_VALUE
            rxScrollerArgs.frictionY = 1.0f
        }
        return rxScrollerArgs
    }

    /**
     * Reads only MSCALE_X as the scale. It projects where the viewport would land and clamps it
     * against the scaled limit (with vertical centering). It then shifts a copy of the matrix back
     * by the correction: an expectedLeft of -50 against a limit of 0 gives a delta of 50 and a
     * post-translate of -50.
     */
    override fun loadReboundMatrix(matrix: Matrix): Matrix {
        val limitRect = viewportLimitRect.copy()
        val adjustedViewport = viewport.box.copy()
        val pageBoundingRect = boundingRect.copy()
        val values: FloatArray = FloatArray(9)
        matrix.getValues(values)
        val scale: Float = values[Matrix.MSCALE_X]
        val scrollX: Float = -values[Matrix.MTRANS_X]
        val scrollY: Float = -values[Matrix.MTRANS_Y]

        val expectedLeft: Float = (adjustedViewport.left * scale) + scrollX
        val expectedTop: Float = (adjustedViewport.top * scale) + scrollY
        adjustedViewport.offsetTo(expectedLeft, expectedTop)
        limitRect.scaleRect(scale)
        pageBoundingRect.scaleRect(scale)
        adjustedViewport.limit(limitRect)
        if (!enableFreeMovePaper) {
            adjustedViewport.alignCenterVerticalIf(pageBoundingRect)
        }

        val result = Matrix(matrix)
        val deltaLeft: Float = adjustedViewport.left - expectedLeft
        val deltaTop: Float = adjustedViewport.top - expectedTop
        result.postTranslate(-deltaLeft, -deltaTop)
        return result
    }

    /**
     * Clamps the display scale, then converts it back to an absolute scale. For example, 1.5 × 2 =
     * 3 is clamped to a maximum of 2.5, times a min scale of 0.4 gives 1.0. The new origin is
     * mapped through the unclamped matrix.
     */
    override fun toBoxManagerViewArgs(
            gestureDeltaMatrix: Matrix,
            displayScaleRange: Range<Float>
    ): BoxManagerViewArgs {
        val values: FloatArray = gestureDeltaMatrix.getMatrixValue()
        val scrollX: Float = -values.getMatrixTransX()
        val scrollY: Float = -values.getMatrixTransY()

        val newMatrix: Matrix = Matrix()
        newMatrix.setScale(values.getMatrixScaleX(), values.getMatrixScaleY())
        newMatrix.postTranslate(scrollX, scrollY)

        val newScale: Float = newMatrix.getScaleX()
        val newDisplayScale: Float = currentDisplayScale() * newScale
        val limitDisplayScale: Float =
            MathUtils.clamp(newDisplayScale, displayScaleRange.minimum, displayScaleRange.maximum)
        val newAbsoluteScale: Float = limitDisplayScale * currentMinScale
        val memoryViewport: RectF = viewport.box.copy()
        val offsetPoint: PointF = PointF(memoryViewport.left, memoryViewport.top)
        newMatrix.mapSelfPoint(offsetPoint)
        return BoxManagerViewArgs(newAbsoluteScale, offsetPoint.x, offsetPoint.y)
    }

    private fun updateLimitRect() {
        // Without free movement the viewport is held to the boxes' bounding rect. With it, the
        // rect is widened by one viewport on each side and then inset by EXPANSION_OFFSET.
        viewportLimitRect = RectF(boundingRect)
        if (!enableFreeMovePaper) {
            return
        }
        viewportLimitRect.inset(-viewport.box.width(), -viewport.box.height())
        viewportLimitRect.inset(EXPANSION_OFFSET, EXPANSION_OFFSET)
    }

    override fun alignCenter() {
        limitAndCenterVertical()
    }

    /**
     * The visible rect is clipped to the zero-origin viewport. A box that accept prefers over the
     * best so far takes currentBoxId and a min scale fitted from a copy.
     */
    private fun updateCurrentBoxInfo(resultBox: BoxInfo, lastVisibleRegion: RectF, accept: (RectF, RectF) -> Boolean) {
        val visibleRect = resultBox.visibleRect.copy()
        val viewportRectF = viewport.toZeroOriginRoundRectF()
        if (!visibleRect.intersect(viewportRectF)) {
            return
        }
        if (accept(visibleRect, lastVisibleRegion)) {
            currentBoxId = resultBox.id
            val boxInfo = resultBox.copy()
            boxInfo.scaleToViewportWithAspectScaleCheck(viewportRectF)
            currentMinScale = boxInfo.actualScale
            lastVisibleRegion.set(visibleRect)
        }
    }

    override fun copyBoxList(): List<BoxInfo> {
        return boxIdIndexedList.map { it.copy() }.toMutableList()
    }

    /**
     * The scale is set first so that scrollTo clamps against the limit rebuilt for the new scale.
     */
    override fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: Range<Float>) {
        val args =
            toBoxManagerViewArgs(gestureDeltaMatrix, displayScaleRange)
        setScale(args.scale)
        scrollTo(args.viewportLeft, args.viewportTop)
    }

    override fun updateCurrentMinScale(pageId: String) {
        // Falls back to the first box when the id is unknown, and does nothing for an empty list.
        // Fitting a copy leaves the stored box's scale untouched.
        val boxInfo = boxIdIndexedList.getWithId(pageId) ?: boxIdIndexedList.firstOrNull() ?: return
        val copyBoxInfo = boxInfo.copy()
        copyBoxInfo.scaleToViewportWithAspectScaleCheck(viewport.toZeroOriginRoundRectF())
        currentMinScale = copyBoxInfo.actualScale
        currentBoxId = copyBoxInfo.id
    }

    /**
     * With free movement the viewport is only clamped and never recentred vertically.
     */
    private fun limitAndCenterVertical() {
        viewport.box.limit(viewportLimitRect)
        if (!enableFreeMovePaper) {
            viewport.box.alignCenterVerticalIf(boundingRect)
        }
    }

    override fun isEnabledContinuousScroll(): Boolean = true

    /**
     * Children display rects are refreshed after each box moves vertically.
     */
    private fun List<BoxInfo>.alignCenter(boundingRectF: RectF) {
        this.forEach {
            it.box.alignCenterVertical(boundingRectF)
            it.updateChildrenDisplayRectF()
        }
    }
}
