/*
 * Keeps a list of page boxes indexed by id, a viewport box, the bounding rect of all boxes and a
 * limit rect, and leaves layout, scaling, scrolling, fling and rebound math to subclasses. The
 * shared fields tie the two together: subclasses are expected to update them, and the concrete
 * helpers here read them. Lookups hand out copies of stored boxes, so callers cannot change the
 * list through them. The one exception is the content path update, which writes into the stored
 * box. initCurrentBoxId must resolve the index before the bounding rect is refreshed.
 */
package com.vallezo.android.sdk.geometry.boxmanager

import android.graphics.Matrix
import android.graphics.RectF

import com.vallezo.android.sdk.utils.Debug
import com.vallezo.android.sdk.utils.ResManager
import com.vallezo.android.sdk.common.collections.StringIndexedArrayList
import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.extension.clamp
import com.vallezo.android.sdk.extension.isNaN
import com.vallezo.android.sdk.extension.toSimpleNameString
import com.vallezo.android.sdk.geometry.data.BoxFlingArgs
import com.vallezo.android.sdk.geometry.data.BoxInfo
import com.vallezo.android.sdk.geometry.data.BoxManagerViewArgs
import com.vallezo.android.sdk.geometry.data.ScrollEdge
import com.vallezo.android.sdk.rx.RxScrollerArgs
import com.vallezo.android.sdk.utils.MathUtilsKt

import kotlin.math.abs

import org.apache.commons.lang3.Range

abstract class BoxManager {

    companion object {

        /**
         * Gates both log() and the debug line in getAutoScrollToNewBoxVelocityValue.
         */
        var DEBUG_LOG = false

        const val EXPANSION_OFFSET: Float = 300f // viewport expansion offset

        const val MIN_FLING_PAGE_VELOCITY: Float = 400f

        // min fling velocity, scaled by screen density
        val minFlingVelocity get() = ResManager.density * MIN_FLING_PAGE_VELOCITY

        const val FORCE_ENABLED_CONTINUOUS_SCROLL = false

        const val MIN_AUTO_SCROLL_VELOCITY: Float = 2000f

        // lower bound of the auto scroll velocity, scaled by screen density
        val minAutoScrollVelocity get() = ResManager.density * MIN_AUTO_SCROLL_VELOCITY

        /**
         * auto scroll to new focus box with initialVelocity which come from the distance of old view port and focus box.
         */
        fun getAutoScrollToNewBoxVelocityValue(distance: Float): Float {
            // abs makes the direction irrelevant, so a distance of -100 or 100 both give 300.
            val value = abs(VELOCITY_FACTOR * distance)
            if (DEBUG_LOG) {
                Debug.d(toSimpleNameString(), "getAutoScrollToNewBoxVelocityValue = $value, distance = $distance")
            }
            // The result of atLeast against the density-scaled floor is returned, so on a
            // density-2 screen the floor is 4000.
            return MathUtilsKt.atLeast(value, minAutoScrollVelocity)
        }

        const val VELOCITY_FACTOR: Float = 3f //auto scroll to new focus box velocity value

        val autoScrollToNewBoxFriction: Float
            get() = 0.5f // auto scroll to new focus box friction value

        val reboundToCurrentBoxInfoFriction: Float
            get() = 0.7f // rebound to current focus box inner friction value

    }

    // all boxes, indexed by id
    protected val boxIdIndexedList = StringIndexedArrayList<BoxInfo>({ it.id })

    // current viewport with view size.
    var viewport: BoxInfo = BoxInfo()

    // bounding rect of all boxes.
    var boundingRect: RectF = RectF()

    // limit rect of the viewport.
    open var viewportLimitRect: RectF = RectF()

    open var enableFreeMovePaper = false

    var firstVisibleIndex = 0

    var currentBoxId = ""

    var currentMinScale = 1f

    var gap = 0f

    abstract fun copyBoxList(): List<BoxInfo>

    abstract fun convertToVisibleBoxList(list: List<BoxInfo>): List<BoxInfo>

    abstract fun pageCount(): Int

    abstract fun indexOf(id: String): Int

    abstract fun visibleBoxes(): List<BoxInfo>

    /**
     * Both edge checks compare the viewport against boundingRect, so they depend on that rect
     * being kept current.
     */
    fun isFirstPosition(): Boolean {
        return viewport.isAtEdge(ScrollEdge.TOP, boundingRect)
    }

    fun isLastPosition(): Boolean {
        return viewport.isAtEdge(ScrollEdge.BOTTOM, boundingRect)
    }

    abstract fun setData(boxList: List<BoxInfo>)

    abstract fun currentDisplayScale(): Float

    abstract fun setScale(scale: Float)

    abstract fun initScale(scale: Float)

    fun initScaleWithinRange(actualScale: Float, displayScaleRange: Range<Float>) {
        // The scale is applied first because the display scale can only be read back after
        // initScale.
        initScale(actualScale)
        val displayScale = currentDisplayScale()
        // Range.contains is inclusive, so a display scale equal to a bound keeps the first
        // initScale untouched.
        if (!displayScaleRange.contains(displayScale)) {
            val newDisplayScale = displayScaleRange.clamp(displayScale)
            // Converts the clamped display scale back by multiplying by currentMinScale; with
            // currentMinScale 0.5 and a clamped display scale of 5, initScale receives 2.5.
            val newScale = newDisplayScale * currentMinScale
            initScale(newScale)
            log("initScaleWithinRange, actualScale = $actualScale, displayScale = $displayScale, newScale = $newScale, newDisplayScale = $newDisplayScale")
        }
    }

    abstract fun setViewport(viewport: RectF): BoxManager

    open fun updatePagesBoundingRect() = Unit

    abstract fun isEnabledContinuousScroll(): Boolean

    abstract fun toBoxManagerViewArgs(gestureDeltaMatrix: Matrix, displayScaleRange: Range<Float>): BoxManagerViewArgs

    abstract fun loadReboundMatrix(matrix: Matrix): Matrix

    abstract fun createRxScrollerArgs(args: BoxFlingArgs): RxScrollerArgs

    abstract fun applyMatrix(gestureDeltaMatrix: Matrix, displayScaleRange: Range<Float>)

    abstract fun collectIntersectsVisibleBoxList(documentRectF: RectF): List<BoxInfo>

    abstract fun collectVisibleBoxList(viewArgs: BoxManagerViewArgs): List<BoxInfo>

    abstract fun collectPrevViewportVisibleBoxList(): List<BoxInfo>

    abstract fun collectNextViewportVisibleBoxList(): List<BoxInfo>

    abstract fun scrollBy(dx: Float, dy: Float): BoxManager

    abstract fun scrollTo(newX: Float, newY: Float): BoxManager

    /**
     * True if the viewport, the bounding rect or the limit rect holds a NaN, which getDebugString
     * helps locate.
     */
    fun isNaN(): Boolean = viewport.isNaNBox() || boundingRect.isNaN() || viewportLimitRect.isNaN()

    /**
     * Returns a copy, or null when no box has that id.
     */
    fun findBoxInfoByPageId(pageId: String) = boxIdIndexedList.getWithId(pageId)?.copy()

    fun findBoxInfoList(predicate: (BoxInfo) -> Boolean): List<BoxInfo> {
        // Each match is copied so edits by the caller never reach the stored boxes.
        return boxIdIndexedList.filter(predicate).map { it.copy() }.toList()
    }

    fun updateBoxInfoContentPath(pageId: String, contentPath: String) {
        // Writes into the stored box itself rather than a copy; nothing happens if the id is
        // unknown or extraInfo is null.
        boxIdIndexedList.getWithId(pageId)?.extraInfo?.contentPath = contentPath
    }

    fun initCurrentBoxId(boxId: String) {
        // The index must be set before updatePagesBoundingRect runs, since subclasses may read it
        // there; currentBoxId is left unchanged.
        firstVisibleIndex = indexOf(boxId)
        updatePagesBoundingRect()
    }

    /**
     * Falls back to the first box when currentBoxId matches nothing, and returns null only when
     * the list is empty.
     */
    fun getCurrentOrFirstBoxInfo(): BoxInfo? = boxIdIndexedList.getWithId(currentBoxId) ?: boxIdIndexedList.firstOrNull()

    abstract fun updateDataAndApplyScale(boxList: List<BoxInfo>)

    abstract fun updateCurrentMinScale(pageId: String = viewport.id)

    fun scaleToViewportWithAspectScaleCheck(viewport: RectF) {
        // Does nothing when firstVisibleIndex is outside the list.
        val firstBoxInfo = boxIdIndexedList.getOrNull(firstVisibleIndex) ?: return
        // The fit is computed on a copy, so the stored box keeps its scale and only the resulting
        // actualScale is passed to setScale.
        setScale(firstBoxInfo.copy().also { it.scaleToViewportWithAspectScaleCheck(viewport) }.actualScale)
    }

    fun scaleToFull(viewport: RectF) {
        val firstBoxInfo = boxIdIndexedList.firstOrNull() ?: return
        // Returns without scaling when the first box has no noteInfo or origin rect.
        val bounds = firstBoxInfo.noteInfo?.originRectF ?: return
        // Takes the larger ratio so the box covers the viewport; for a 1000x2000 viewport and a
        // 500x500 box the ratios are 2 and 4, so 4 is used and the width overflows.
        val scale = (viewport.width() / bounds.width()).coerceAtLeast(viewport.height() / bounds.height())
        setScale(scale)
    }

    abstract fun alignCenter()

    abstract fun updateToVisibleBox(box: BoxInfo)

    abstract fun scrollTo(boxId: String, offsetX: Float = 0f, offsetY: Float = 0f): Boolean

    fun log(msg: String) {
        // Skips building the message's log call entirely when debugging is off.
        if (!DEBUG_LOG) {
            return
        }
        Debug.d(toSimpleNameString(), msg)
    }

    fun getDebugString(): String {
        val sb = StringBuilder()
        sb.append("${toSimpleNameString()}\n")
                .append("boxList.size = ${boxIdIndexedList.size}\n")
                .append("viewport.id = ${viewport.id}, rect = ${viewport.box}\n")
                .append("boundingRect = ${boundingRect}\n")
                .append("viewportLimitRect = ${viewportLimitRect}\n")
                .append("enableFreeMovePaper = $enableFreeMovePaper\n")
                .append("firstVisibleIndex = ${firstVisibleIndex}\n")
                .append("currentBoxId = ${currentBoxId}\n")
                .append("currentMinScale = ${currentMinScale}\n")
                .append("gap = ${gap}\n")
        sb.append("dump NAN boxList start:\n")
        // Only boxes reporting NaN are listed, each with its list index, so the dump stays short
        // on healthy data.
        boxIdIndexedList.forEachIndexed { index, boxInfo ->
            if (boxInfo.isNaNBox()) {
                sb.append("index = $index, ${boxInfo.getDebugString()}\n")
            }
        }
        sb.append("dump NAN boxList finish:\n")
        return sb.toString()
    }

    abstract fun updateViewportSize(size: Size, calculate: Boolean = true)
}
