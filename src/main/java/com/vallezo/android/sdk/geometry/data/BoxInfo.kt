/*
 * BoxInfo holds one box's display rectangle together with its unscaled source rectangles (content
 * only and content plus margin), its current scale and rotation, and optional content and note
 * child boxes. The scaling methods build box and actualScale from originRectFWithMargin and then
 * call updateChildrenDisplayRectF, so the children follow the parent's margin, scale and position.
 * updateVisibleRect maps box into viewport coordinates and passes the result down to the children
 * in the same way. The companion extensions rotate the source rectangles and build translation or
 * rotation matrices between boxes. originRectF and originRectFWithMargin must be set before
 * scaling, because every scaling method returns early while originRectFWithMargin is empty.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.Matrix
import android.graphics.RectF

import com.vallezo.android.sdk.utils.Debug
import com.vallezo.android.sdk.extension.inset
import com.vallezo.android.sdk.extension.isNaN
import com.vallezo.android.sdk.extension.offsetToOrigin
import com.vallezo.android.sdk.extension.rotate
import com.vallezo.android.sdk.extension.rotatedSize
import com.vallezo.android.sdk.extension.toSimpleNameString
import com.vallezo.android.sdk.extension.toZeroOriginRoundRectF
import com.vallezo.android.sdk.extension.verCheck
import com.vallezo.android.sdk.geometry.extension.alignOrigin
import com.vallezo.android.sdk.geometry.extension.centerAlign
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.hasHorizontalOverlapWith
import com.vallezo.android.sdk.geometry.extension.offsetToLeftTopFloor
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.geometry.extension.scaleToPage
import com.vallezo.android.sdk.geometry.extension.scaleToPageWithAspectScaleCheck
import com.vallezo.android.sdk.geometry.extension.scaleToWidth
import com.vallezo.android.sdk.geometry.extension.translateCoordinates

class BoxInfo {
    var id: String = DEFAULT_ID

    /**
     * Current display rectangle. The scaling and rotation methods assign a new RectF here, while
     * the move and offset methods change this instance in place, so a reference kept from earlier
     * may stop following the box.
     */
    var box: RectF = RectF()

    var noteInfo: BoxInfo? = null

    var contentInfo: BoxInfo? = null

    /**
     * Unscaled content area without margin. getMarginPixel measures the margin as the gap between
     * this and originRectFWithMargin.
     */
    var originRectF: RectF = RectF()

    var originRectFWithMargin: RectF = RectF()

    /**
     * The box in viewport coordinates, filled by updateVisibleRect. The children's visibleRect
     * values are derived from this one.
     */
    var visibleRect: RectF = RectF()

    /**
     * Ratio between the display size and the unscaled size. It is set by the scaling methods and
     * read when children and margins are laid out.
     */
    var actualScale: Float = 1f

    var rotation: Float = 0f

    var scaleMode: Int = SCALE_MODE_SCALE_TO_PAGE

    var align = ALIGN_CENTER

    var marginStyle = MarginStyle()

    var extraInfo: BoxExtraInfo? = null

    constructor()

    /**
     * Copies only id and box. Use copy() for the scales, source rectangles and children.
     */
    constructor(srcBox: BoxInfo): this() {
        id = srcBox.id
        this.box.set(srcBox.box)
    }

    constructor(id: String, left: Float, top: Float, right: Float, bottom: Float): this() {
        this.id = id
        this.box.set(left, top, right, bottom)
    }

    constructor(id: String, box: RectF): this() {
        this.id = id
        this.box.set(box)
    }

    fun width(): Float = box.width()

    fun height(): Float = box.height()

    fun left(): Float = box.left

    fun right(): Float = box.right

    fun top(): Float = box.top

    fun bottom(): Float = box.bottom

    fun centerX(): Float = box.centerX()

    fun centerY(): Float = box.centerY()

    fun toZeroOriginRoundRectF(): RectF = box.toZeroOriginRoundRectF()

    fun moveTo(x: Float, y: Float) {
        box.offsetTo(x, y)
    }

    /**
     * Keeps the width and top and bottom, and sets only the right edge. For example, box
     * (0,0,50,10) with moveToRight(100) becomes (50,0,100,10).
     */
    fun moveToRight(right: Float) {
        box.set(right - width(), top(), right, bottom())
    }

    fun moveToBottom(bottom: Float) {
        box.set(left(), bottom - height(), right(), bottom)
    }

    /**
     * A NaN delta leaves the box unchanged, so one bad value cannot spread NaN through the later
     * layout.
     */
    fun offset(dx: Float, dy: Float) {
        if (dx.isNaN() || dy.isNaN()) {
            logNaNTrace()
            return
        }

        box.offset(dx, dy)
    }

    fun offsetTo(dx: Float, dy: Float) {
        if (dx.isNaN() || dy.isNaN()) {
            logNaNTrace()
            return
        }

        box.offsetTo(dx, dy)
    }

    fun verCheck(anotherBox: BoxInfo, gap: Float = 0f): Int =
            this.box.verCheck(anotherBox.box, gap)

    /**
     * Returns 0 when the boxes overlap horizontally within gap, 1 when this box lies wholly to the
     * right of the other, and -1 in the remaining case.
     */
    fun horCheck(anotherBox: BoxInfo, gap: Float = 0f): Int =
            if (this.box.hasHorizontalOverlapWith(anotherBox.box, gap)) {
                0
            } else {
                if (this.left() > anotherBox.right()) 1 else -1
            }


    fun intersect(anotherBox: BoxInfo): Boolean = RectF.intersects(this.box, anotherBox.box)

    /**
     * Intersects a copy, so box is not changed. The overlap must be at least 1 px high, so an
     * overlap of 0.5 px returns false.
     */
    fun isVisibleIntersectHeight(anotherBox: BoxInfo): Boolean {
        val temp = box.copy()
        if (!temp.intersect(anotherBox.box)) return false

        return temp.height() >= 1f
    }

    fun isVisibleIntersectWidth(anotherBox: BoxInfo): Boolean {
        val temp = box.copy()
        if (!temp.intersect(anotherBox.box)) return false

        return temp.width() >= 1f
    }

    fun getIntersectRectF(anotherBox: BoxInfo): RectF {
        val temp = box.copy()
        // Returns an empty rect instead of a partly clipped copy when the boxes do not meet.
        if (!temp.intersect(anotherBox.box)) temp.setEmpty()
        return temp
    }

    /**
     * Rebases box onto the other box's top-left corner and returns this for chaining. For example,
     * box (50,60,150,160) against an origin at (20,30) becomes (30,30,130,130).
     */
    fun translate(origin: BoxInfo): BoxInfo {
        val left = left() - origin.left()
        val top = top() - origin.top()
        box.set(left, top, left + width(), top + height())
        return this
    }

    /**
     * visibleRect must be set before the children are updated, because updateChildInfoVisibleRect
     * builds the child rects from it.
     */
    fun updateVisibleRect(viewport: RectF) {
        visibleRect.set(box)
        visibleRect.translateCoordinates(viewport)
        visibleRect.offsetToLeftTopFloor()

        contentInfo?.let {
            updateChildInfoVisibleRect(it)
        }

        noteInfo?.let {
            updateChildInfoVisibleRect(it)
        }

        extraInfo?.updateVisibleTimeStamp()
    }

    /**
     * The parent's content area in viewport coordinates is visibleRect shifted by the scaled
     * left/top margin, with the unscaled content size times actualScale. For example,
     * visibleRect.left 100, margin left 10 and scale 2 give left 120, and an origin width of 50
     * gives right 220. The child's box size is kept and centered in that area.
     */
    private fun updateChildInfoVisibleRect(child: BoxInfo) {
        val marginPixel = getMarginPixel()
        val scaledRect = RectF()
        scaledRect.left = visibleRect.left + marginPixel.left * actualScale
        scaledRect.top = visibleRect.top + marginPixel.top * actualScale
        scaledRect.right = scaledRect.left + originRectF.width() * actualScale
        scaledRect.bottom = scaledRect.top + originRectF.height() * actualScale

        val centerAlignChild = child.box.copy()
        centerAlignChild.centerAlign(scaledRect)

        // The centered copy is stored, so the child's box is left as it was.
        child.visibleRect = centerAlignChild
    }

    fun updateChildrenDisplayRectF() {
        this.contentInfo?.let {
            updateChildDisplayRectF(it)
        }
        this.noteInfo?.let {
            updateChildDisplayRectF(it)
        }
    }

    private fun updateChildDisplayRectF(child: BoxInfo) {
        val marginPixel = getMarginPixel()
        // When the child shares the parent's source rect, it reuses the parent's scale. Its source
        // rect is shifted by the unscaled margin, scaled, and then moved by the parent's box
        // left/top.
        if (originRectF == child.originRectF){
            // Since the originRectF is the same, the parent's scale is used for the child.
            child.actualScale = actualScale
            child.box = child.originRectF.copy().apply {
                offset(marginPixel.left, marginPixel.top)
                scaleRect(actualScale)
                offset(box.left, box.top)
            }
            return
        }
        // Parent content area with the origin at zero. The child's source rect is fitted into it,
        // the scale returned by scaleToPage becomes the child's actualScale, and the result is
        // moved into the parent's position.
        val scaledRect = RectF()
        scaledRect.left = marginPixel.left * actualScale
        scaledRect.top = marginPixel.top * actualScale
        scaledRect.right = scaledRect.left + originRectF.width() * actualScale
        scaledRect.bottom = scaledRect.top + originRectF.height() * actualScale

        val scaledChildRect = child.originRectF.copy()
        // 最终结果一定包在 box中，但是不是 box大小
        val scale = scaledChildRect.scaleToPage(scaledRect)
        scaledChildRect.offset(box.left, box.top)

        child.actualScale = scale
        child.box = scaledChildRect
    }

    /**
     * Leaves box and actualScale unchanged when no margin rect is set. The children are refreshed
     * after box is replaced, because their placement reads box.left/top.
     */
    fun scaleToViewport(viewport: RectF, alignOrigin: Boolean = true) {
        if (originRectFWithMargin.isEmpty()) return
        val scaledMarginRect = RectF(originRectFWithMargin)
        actualScale = scaledMarginRect.scaleToPage(viewport)

        if (alignOrigin) {
            scaledMarginRect.alignOrigin(viewport)
        }

        this.box = scaledMarginRect

        updateChildrenDisplayRectF()
    }

    /**
     * Same flow as scaleToViewport, but the scale comes from scaleToPageWithAspectScaleCheck.
     */
    fun scaleToViewportWithAspectScaleCheck(viewport: RectF, alignOrigin: Boolean = true) {
        if (originRectFWithMargin.isEmpty()) return
        val scaledMarginRect = RectF(originRectFWithMargin)
        actualScale = scaledMarginRect.scaleToPageWithAspectScaleCheck(viewport)

        if (alignOrigin) {
            scaledMarginRect.alignOrigin(viewport)
        }

        this.box = scaledMarginRect

        updateChildrenDisplayRectF()
    }

    // Ratio of the actual scale to the scale that fits the viewport
    fun displayScale(viewport: RectF): Float = actualScale / getActualScaleOfScaleToPageWithAspectScaleCheck(viewport)

    /**
     * Works on a copy moved to (0,0), so the caller's viewport is not changed and only its size
     * reaches the call. displayScale divides by this value.
     */
    fun getActualScaleOfScaleToPageWithAspectScaleCheck(viewport: RectF): Float {
        val tempViewport = viewport.copy()
        tempViewport.offsetTo(0f, 0f)
        return RectF(originRectFWithMargin).scaleToPageWithAspectScaleCheck(tempViewport)
    }

    /**
     * Unlike scaleToViewport, the result is always aligned to the viewport origin.
     */
    fun scaleToViewportWidth(viewport: RectF) {
        if (originRectFWithMargin.isEmpty()) return
        val scaledMarginRect = RectF(originRectFWithMargin)
        actualScale = scaledMarginRect.scaleToWidth(viewport)
        scaledMarginRect.alignOrigin(viewport)

        this.box = scaledMarginRect
        updateChildrenDisplayRectF()
    }

    /**
     * An infinite or NaN scale is only logged and leaves the state unchanged. A valid scale places
     * box at (0,0), at the margin rect's size times scale.
     */
    fun setScale(scale: Float) {
        if (scale.isInfinite() || scale.isNaN()) {
            Debug.w(toSimpleNameString(), "scale exception, $scale")
            return
        }

        if (originRectFWithMargin.isEmpty()) return
        actualScale = scale
        val cropEdgeInViewRect = RectF(originRectFWithMargin)
        cropEdgeInViewRect.scaleRect(scale)
        cropEdgeInViewRect.offsetTo(0f, 0f)
        this.box = cropEdgeInViewRect
        updateChildrenDisplayRectF()
    }

    /**
     * The children are refreshed because their boxes are offset by this box's left/top.
     */
    fun offsetToOrigin() {
        offsetTo(0f, 0f)
        updateChildrenDisplayRectF()
    }

    /**
     * Deep copy: each RectF is a new instance, and the note and content children are copied
     * recursively.
     */
    fun copy(): BoxInfo {
        val dstBoxInfo = BoxInfo()
        dstBoxInfo.id = id

        dstBoxInfo.box = RectF(box)

        dstBoxInfo.noteInfo = noteInfo?.copy()
        dstBoxInfo.contentInfo = contentInfo?.copy()

        dstBoxInfo.originRectF = RectF(originRectF)
        dstBoxInfo.originRectFWithMargin = RectF(originRectFWithMargin)
        dstBoxInfo.visibleRect = RectF(visibleRect)
        dstBoxInfo.actualScale = actualScale
        dstBoxInfo.rotation = rotation
        dstBoxInfo.scaleMode = scaleMode
        dstBoxInfo.align = align
        dstBoxInfo.marginStyle = marginStyle.copy()
        dstBoxInfo.extraInfo = extraInfo.copyOrNull()

        return dstBoxInfo
    }

    // 获取原始比例下的边距
    fun getMarginPixel(): MarginPixel {
        // Each side is measured in unscaled source units. For example, originRectF (10,20,110,220)
        // inside (0,0,120,240) gives margins 10, 20, 10, 20.
        val marginPixel = MarginPixel()

        marginPixel.left = originRectF.left - originRectFWithMargin.left
        marginPixel.top = originRectF.top - originRectFWithMargin.top
        marginPixel.right = originRectFWithMargin.right - originRectF.right
        marginPixel.bottom = originRectFWithMargin.bottom - originRectF.bottom

        return marginPixel
    }

    fun getMarginDisplayPixel(): MarginPixel {
        return getMarginPixel().apply {
            scale(actualScale)
        }
    }

    fun getMarginPercent(): MarginPercent {
        return getMarginPixel().toMarginPercent(originRectF)
    }

    /**
     * RectF equality compares all four coordinates, so any nonzero margin on any side counts.
     */
    fun hasMargin(): Boolean {
        return originRectF != originRectFWithMargin
    }

    /**
     * Returns an empty rect when no margin rect is set, and skips the scaling.
     */
    fun getScaledRectWithMargin(): RectF {
        if (originRectFWithMargin.isEmpty()) return RectF()
        return originRectFWithMargin.copy().apply {
            scaleRect(actualScale)
        }
    }

    fun isNaNBox(): Boolean {
        return actualScale.isNaN() || box.isNaN()
    }

    fun getDebugString(): String {
        return "id = $id, scale = $actualScale, originRectWithMargin = $originRectFWithMargin, box = $box"
    }

    fun getVisibleDebugString(): String {
        return "id = $id, visibleRect = $visibleRect, scale = $actualScale"
    }

    /**
     * Uses exact float equality for the scale and for visibleRect.
     */
    fun hasSameVisibility(boxInfo: BoxInfo): Boolean {
        return id == boxInfo.id && actualScale == boxInfo.actualScale && visibleRect == boxInfo.visibleRect
    }

    companion object {
        const val ALIGN_LEFT = 1
        const val ALIGN_CENTER = 2
        const val ALIGN_RIGHT = 3

        const val SCALE_MODE_SCALE_TO_PAGE = 1
        const val SCALE_MODE_SCALE_TO_WIDTH = 2
        const val SCALE_MODE_SCALE_TO_HEIGHT = 3

        const val DEFAULT_ID = "0"

        // Translation between the content areas (without margins) of two boxes, in the cross box's unscaled coordinates
        fun BoxInfo.getCrossPageMatrix(crossBoxInfo: BoxInfo): Matrix {
            // Each box is inset by its own display margin to get its content area. The difference
            // between the top-left corners is divided by the cross box's scale. For example, tops
            // of 300 and 100 with a cross scale of 2 give dy = 100.
            val contentRect = box.copy()
            contentRect.inset(getMarginDisplayPixel())
            val crossContentRect = crossBoxInfo.box.copy()
            crossContentRect.inset(crossBoxInfo.getMarginDisplayPixel())

            val dy = (contentRect.top - crossContentRect.top) / crossBoxInfo.actualScale
            val dx = (contentRect.left - crossContentRect.left) / crossBoxInfo.actualScale

            val matrix = Matrix()
            matrix.postTranslate(dx, dy)
            return matrix
        }

        fun BoxInfo.getRotatedMatrix(): Matrix {
            // Rotates a copy back by -rotation and then forward again, so this box is not changed.
            // The returned matrix comes from the unrotated geometry.
            val rotatedBoxInfo = this.copy()
            rotatedBoxInfo.rotate(-this.rotation)
            return rotatedBoxInfo.rotate(this.rotation)
        }

        fun BoxInfo.rotate(degrees: Float): Matrix {
            // Changes this box. The rotation is applied to the content rect first, and the matrix
            // turns around the rotated rect's center and then moves its top-left corner to zero.
            val targetRotation = getTargetRotation(degrees)

            // 先计算无边距的源码坐标里的新排布
            var newOriginRectFWithoutMargin = originRectF.copy()
            newOriginRectFWithoutMargin.rotate(degrees)

            val dx = newOriginRectFWithoutMargin.left
            val dy = newOriginRectFWithoutMargin.top

            val matrix = Matrix()
            matrix.postRotate(degrees, newOriginRectFWithoutMargin.centerX(), newOriginRectFWithoutMargin.centerY())
            matrix.postTranslate(-dx, -dy)

            newOriginRectFWithoutMargin = newOriginRectFWithoutMargin.copy().offsetToOrigin()
            originRectF = newOriginRectFWithoutMargin

            val newOriginRectFRectFWithMargin = originRectFWithMargin.copy()
            // The same matrix is applied to the margin rect, so the margins turn with the content.
            matrix.mapRect(newOriginRectFRectFWithMargin)
            originRectFWithMargin = newOriginRectFRectFWithMargin

            // box is rebuilt from the new margin rect at the current scale, at the origin of the
            // source coordinates rather than at any viewport position.
            box = originRectFWithMargin.copy().apply {
                scaleRect(actualScale)
            }

            rotation = targetRotation

            // The note child takes the parent's new source rect and display box directly.
            noteInfo?.let { noteInfo ->
                noteInfo.rotation = targetRotation
                noteInfo.originRectF = originRectF.copy()
                noteInfo.box = box.copy()
            }

            contentInfo?.let { child ->
                child.rotation = targetRotation

                // The content child keeps its own scale, and its box is rebuilt at zero origin
                // from its rotated size.
                child.originRectF = child.originRectF.rotatedSize(degrees)
                child.box = child.originRectF.copy().apply {
                    scaleRect(child.actualScale)
                }
            }

            return matrix
        }

        fun BoxInfo.getTargetRotation(deltaDegrees: Float): Float {
            // Adding 360 keeps the Kotlin remainder non-negative for a current rotation in [0,360)
            // and a delta of at least -360. For example, rotation 90 and delta -180 give
            // (90+360-180)%360 = 270.
            return (rotation + 360f +  deltaDegrees) % 360f
        }
    }

    // ******** 警告：以下接口仅用于表格场景，其他场景请勿使用！！！ ********
    fun getCellKey(): String = "${rowIndex()}-${columnIndex()}"

    /**
     * Places the cell by its grid index times the content size. For example, a 100×50 rect at
     * column 2 and row 3 moves to (200,150).
     */
    fun getCellOriginRectFCopy(): RectF {
        val left = originRectF.width() * columnIndex()
        val top = originRectF.height() * rowIndex()
        return originRectF.copy().apply {
            offsetTo(left, top)
        }
    }

    /**
     * Without extraInfo or cell info, the index falls back to 0, and the row index does the same.
     */
    fun columnIndex(): Int = this.extraInfo?.boxCellInfo?.columnIndex ?: 0

    fun rowIndex(): Int = this.extraInfo?.boxCellInfo?.rowIndex ?: 0

    /**
     * Returns a new default BoxCellInfo when no cell info is present.
     */
    fun getCellInfoCopy(): BoxCellInfo = this.extraInfo?.boxCellInfo?.copy() ?: BoxCellInfo()

    // ******** 警告：以上接口仅用于表格场景，其他场景请勿使用！！！ ********

    fun isAtEdge(edge: ScrollEdge, boundingRect: RectF): Boolean = when (edge) {
        // An edge counts as reached when the box touches or passes the matching edge of
        // boundingRect.
        ScrollEdge.TOP -> box.top <= boundingRect.top
        ScrollEdge.BOTTOM -> box.bottom >= boundingRect.bottom
        ScrollEdge.LEFT -> box.left <= boundingRect.left
        ScrollEdge.RIGHT -> box.right >= boundingRect.right
    }

    fun logNaNTrace() {}
}
