/*
 * Extension helpers for Android RectF and Rect: they subtract regions, clamp, align, scale,
 * compare and tile rectangles. Most of them move or resize the receiver in place with offsetTo,
 * offset or set, while copy-style helpers such as offsetToNew, positiveRectF, floorRectF and
 * concatTransform work on a new RectF. All the public scaleTo* functions go through the private
 * scaleToRect, so a scaled receiver always ends up centred in its parent. The limitAndCenter*
 * helpers first clamp the receiver, then centre it on any axis where it is too large to fit.
 */
package com.vallezo.android.sdk.geometry.extension

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF

import com.vallezo.android.sdk.utils.MathUtils
import com.vallezo.android.sdk.data.Size
import com.vallezo.android.sdk.data.note.line.Line
import com.vallezo.android.sdk.extension.floor
import com.vallezo.android.sdk.extension.ifEmpty
import com.vallezo.android.sdk.extension.isNullOrEmpty
import com.vallezo.android.sdk.extension.roundHeight
import com.vallezo.android.sdk.extension.roundWidth
import com.vallezo.android.sdk.extension.toRectF

import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * A new rectangular region from (left, top) to (left + int width, top + int height).
 *
 * @return A new rectangular region
 */
fun RectF.createRectWithIntSize(): RectF {
    // toInt truncates the size but not the origin, e.g. left 1.5 with width 2.7 gives right 3.5.
    return RectF(left, top, left + width().toInt(), top + height().toInt())
}

/**
 * Carves the receiver progressively: for each visible rect, every current piece it overlaps is
 * replaced by up to four strips from splitRectByRect. Pieces it misses are kept as they are. With
 * an empty visibleRectList the result holds the receiver itself, not a copy. RectF.intersects
 * needs positive-area overlap, so pieces that only touch a visible rect are never split.
 */
fun RectF.findNonIntersectsAreas(visibleRectList: List<RectF>): List<RectF> {
    val nonVisibleRectList = mutableListOf<RectF>()
    var currentRects = listOf(this)
    for (visibleRect in visibleRectList) {
        val newRects = mutableListOf<RectF>()
        for (rect in currentRects) {
            if (!RectF.intersects(rect, visibleRect)) {
                newRects.add(rect)
            } else {
                newRects.addAll(rect.splitRectByRect(visibleRect))
            }
        }
        currentRects = newRects
    }
    // Final filter: keep only pieces lying inside the receiver and clear of every visible rect.
    currentRects.forEach { rect ->
        if (rect.isRectInside(this) && !rect.intersectsAny(visibleRectList)) {
            nonVisibleRectList.add(rect)
        }
    }
    return nonVisibleRectList
}

/**
 * Left and right strips span the full height; top and bottom strips span only the horizontal
 * overlap, so strips never overlap each other. E.g. this (0,0,10,10) and obstacle (4,4,6,6) give
 * (0,0,4,10), (6,0,10,10), (4,0,6,4) and (4,6,6,10).
 */
fun RectF.splitRectByRect(obstacle: RectF): List<RectF> {
    val nonIntersectingRects = mutableListOf<RectF>()

    // Left non-intersecting area
    val leftRect = RectF(this.left, this.top, obstacle.left, this.bottom)
    // Right non-intersecting area
    val rightRect = RectF(obstacle.right, this.top, this.right, this.bottom)
    // Top non-intersecting area
    val topRect = RectF(max(this.left, obstacle.left), this.top, min(this.right, obstacle.right), obstacle.top)
    // Bottom non-intersecting area
    val bottomRect = RectF(max(this.left, obstacle.left), obstacle.bottom, min(this.right, obstacle.right), this.bottom)

    // A strip is dropped when the obstacle reaches past that edge, since its width or height is
    // then zero or negative.
    if (leftRect.isValidRect()) nonIntersectingRects.add(leftRect)
    if (rightRect.isValidRect()) nonIntersectingRects.add(rightRect)
    if (topRect.isValidRect()) nonIntersectingRects.add(topRect)
    if (bottomRect.isValidRect()) nonIntersectingRects.add(bottomRect)

    return nonIntersectingRects
}

fun RectF.isValidRect(): Boolean {
    // Strictly positive, so zero-width slivers and inverted rects both fail.
    return this.width() > 0 && this.height() > 0
}

fun RectF.isRectInside(container: RectF): Boolean {
    // Inclusive bounds, so a rect sharing edges with the container still counts as inside.
    return this.left >= container.left && this.top >= container.top && this.right <= container.right && this.bottom <= container.bottom
}

fun RectF.intersectsAny(rectList: List<RectF>): Boolean {
    return rectList.any{RectF.intersects(this, it)}
}

fun Rect.toRectF(): RectF {
    return RectF(this)
}

fun RectF?.ensureRectF(): RectF {
    // A null receiver yields a fresh empty RectF; otherwise the same instance is returned.
    return this ?: RectF()
}

/**
 * On each axis, a receiver smaller than the parent is pushed back inside it. Otherwise it is
 * centred on that axis and reported as changed even if it was already centred. E.g. parent
 * (0,0,100,100) and rect (-10,20,40,60) becomes (0,20,50,60) and returns true.
 */
fun RectF.rebound(parent: RectF): Boolean {
    var hasChange = false
    if (width() < parent.width()) {
        if (left < parent.left) {
            offsetTo(parent.left, top)
            hasChange = true
        }
        if (right > parent.right) {
            offsetTo(parent.right - width(), top)
            hasChange = true
        }
    } else {
        offsetTo(parent.left + (parent.width() - width()) / 2, top)
        hasChange = true
    }

    if (height() < parent.height()) {
        if (top < parent.top) {
            offsetTo(left, parent.top)
            hasChange = true
        }
        if (bottom > parent.bottom) {
            offsetTo(left, parent.bottom - height())
            hasChange = true
        }

    } else {
        offsetTo(left, parent.top + (parent.height() - height()) / 2)
        hasChange = true
    }
    return hasChange
}

/**
 * Moves without resizing. Right and bottom are checked before left and top, so when the receiver
 * is larger than limitRect, the left and top edges win. E.g. limit (0,0,100,100) and rect
 * (50,0,250,10) goes first to (-100,0,100,10), then to (0,0,200,10).
 */
fun RectF.limit(limitRect: RectF): Boolean {
    var hasChange = false
    if (right > limitRect.right) {
        offsetTo(limitRect.right - width(), top)
        hasChange = true
    }

    if (bottom > limitRect.bottom) {
        offsetTo(left, limitRect.bottom - height())
        hasChange = true
    }

    if (left < limitRect.left) {
        offsetTo(limitRect.left, top)
        hasChange = true
    }

    if (top < limitRect.top) {
        offsetTo(left, limitRect.top)
        hasChange = true
    }
    return hasChange
}

/**
 * Clips each edge independently rather than moving the rect. If the receiver lies wholly outside
 * limitRectF, left can end up greater than right.
 */
fun RectF.limitAndResize(limitRectF: RectF): Boolean {
    var hasChange = false
    if (left < limitRectF.left) {
        left = limitRectF.left
        hasChange = true
    }
    if (right > limitRectF.right) {
        right = limitRectF.right
        hasChange = true
    }
    if (top < limitRectF.top) {
        top = limitRectF.top
        hasChange = true
    }
    if (bottom > limitRectF.bottom) {
        bottom = limitRectF.bottom
        hasChange = true
    }
    return hasChange
}

/**
 * Works on a copy and keeps the size: e.g. (-5,-3,10,7) becomes (0,0,15,10).
 */
fun RectF.positiveRectF(): RectF {
    val positiveRectF = RectF(this)
    if (positiveRectF.left < 0) {
        positiveRectF.left = 0f
        positiveRectF.right += abs(this.left)
    }
    if (positiveRectF.top < 0) {
        positiveRectF.top = 0f
        positiveRectF.bottom += abs(this.top)
    }
    return positiveRectF
}

fun RectF.expand(value: Float) {
    this.expand(value, value)
}

fun RectF.expand(paddingLeftRight: Float, paddingTopBottom: Float) {
    // Negative padding shrinks the rect instead.
    this.set(left - paddingLeftRight, top - paddingTopBottom, right + paddingLeftRight, bottom + paddingTopBottom)
}

fun RectF.offsetToNew(dx: Float = 0f, dy: Float = 0f): RectF {
    // The receiver stays unchanged; only the copy is offset.
    return RectF(this).also {
        it.offset(dx, dy)
    }
}

fun RectF.alignOrigin(referenceRect: RectF) {
    offsetTo(referenceRect.left, referenceRect.top)
}

/**
 * The reduce step unions fresh copies, so no rect in the list is mutated. RectF.union ignores
 * empty arguments.
 */
fun List<RectF>.boundingRect(): RectF {
    if (isNullOrEmpty()) {
        return RectF()
    }
    return reduce { rectF1, rectF2 ->
        RectF(rectF1).apply { union(rectF2) }
    }
}

fun RectF.centerAlign(referenceRect: RectF) {
    // Centres on both axes whatever the sizes are, so a larger receiver overhangs the reference
    // equally on each side.
    offsetTo(referenceRect.left + (referenceRect.width() - width()) / 2,
            referenceRect.top + (referenceRect.height() - height()) / 2)
}

/**
 * A null matrix is a no-op. Otherwise each rect is replaced in place by the bounds of its mapped
 * corners.
 */
fun List<RectF>.mapRect(matrix: Matrix?) {
    if (matrix == null) {
        return
    }
    forEach { matrix.mapRect(it) }
}

/**
 * A relatively wider receiver is centred horizontally only; otherwise it is centred vertically
 * only. E.g. 200x50 (ratio 4) against 100x100 (ratio 1) gives left = 0 + (100 - 200) / 2 = -50.
 */
fun RectF.alignCenter(referenceRect: RectF) {
    if (aspectRatio > referenceRect.aspectRatio) {
        alignCenterHorizontal(referenceRect)
    } else {
        alignCenterVertical(referenceRect)
    }
}

fun RectF.alignCenterHorizontal(referenceRect: RectF) {
    offsetTo(referenceRect.left + (referenceRect.width() - width()) / 2, top)
}

fun RectF.alignCenterVertical(referenceRect: RectF) {
    offsetTo(left, referenceRect.top + (referenceRect.height() - height()) / 2)
}

/**
 * Align caller Rect with the left of referenceRect
 */
fun RectF.leftAlign(referenceRect: RectF) {
    offsetTo(referenceRect.left, top)
}

/**
 * Align caller Rect with the right of referenceRect
 */
fun RectF.rightAlign(referenceRect: RectF) {
    // Offsets by the edge difference, keeping the width.
    offset(referenceRect.right - right, 0f)
}

/**
 * Caller Rect align with the top of referenceRect
 */
fun RectF.topAlign(referenceRect: RectF) {
    offsetTo(left, referenceRect.top)
}

/**
 * Align caller Rect with the bottom of referenceRect
 */
fun RectF.bottomAlign(referenceRect: RectF) {
    offset(0f, referenceRect.bottom - bottom)
}

fun RectF.moveToBelow(lastRect: RectF, gap: Float = 0f) {
    offsetTo(left, lastRect.bottom + gap)
}

fun RectF.moveToRight(lastRect: RectF, gap: Float = 0f) {
    offsetTo(lastRect.right + gap, top)
}

fun RectF.moveToLeft(lastRect: RectF, gap: Float = 0f) {
    // The receiver's right edge ends up gap before lastRect.left: e.g. lastRect.left 100, width 30
    // and gap 5 give left 65 and right 95.
    offsetTo(lastRect.left - width() - gap, top)
}

fun RectF.moveToEnd(lastRect: RectF, rtl: Boolean, gap: Float = 0f) {
    if (rtl) {
        moveToLeft(lastRect, gap)
    } else {
        moveToRight(lastRect, gap)
    }
}

/**
 * Caller RectF movement reference is "parent"
 */
fun RectF.translateCoordinates(parent: RectF): RectF {
    // Subtracts the parent origin to give parent-local coordinates. It mutates and returns the
    // receiver so calls can be chained.
    offset(-parent.left, -parent.top)
    return this
}


/**
 * The smaller scale fits the whole receiver inside the parent. E.g. 200x100 in a 100x100 parent
 * uses scale 0.5 and becomes (0,25,100,75).
 */
fun RectF.scaleToPage(parent: RectF): Float {
    val scaleY = parent.height() / this.height()
    return scaleToRect((parent.width() / this.width()).coerceAtMost(scaleY), parent)
}

/**
 * The larger scale covers the parent, and the overflow is split equally on both sides.
 */
fun RectF.scaleToFill(parent: RectF): Float {
    val scaleY = parent.height() / this.height()
    return scaleToRect((parent.width() / this.width()).coerceAtLeast(scaleY), parent)
}

fun RectF.scaleToWidth(parent: RectF): Float {
    return scaleToRect(parent.width() / this.width(), parent)
}

fun RectF.scaleToHeight(parent: RectF): Float {
    return scaleToRect(parent.height() / this.height(), parent)
}

/**
 * Very narrow rects are fitted to the width, very flat ones to the height, the rest to the page.
 */
fun RectF.scaleToPageWithAspectScaleCheck(parent: RectF, aspectScaleThreshold: Float = 0.2f): Float {
    // With threshold 0.2, a 10x100 rect (0.1) scales to the width, a 100x10 rect (1/10) scales to
    // the height, and 50x50 scales to the page.
    val aspectScale = width() / height()
    return when {
        aspectScale <= aspectScaleThreshold -> scaleToWidth(parent)
        1 / aspectScale <= aspectScaleThreshold -> scaleToHeight(parent)
        else -> scaleToPage(parent)
    }
}

fun RectF.intersectBitmapRectF(other: RectF): Boolean {
    return intersect(other, 1f)
}

/**
 * Intersects this RectF with other, and only counts it when the result is at least delta in both dimensions.
 */
fun RectF.intersect(other: RectF, delta: Float): Boolean {
    // RectF.intersect sets the receiver to the overlap whenever the two overlap, even when false
    // is then returned for being thinner than delta.
    if (!intersect(other)) {
        return false
    }
    return width() >= delta && height() >= delta
}

fun RectF?.isEqual(rectF: RectF?): Boolean {
    if (this == null && rectF == null) {
        return true
    }
    if (this == null || rectF == null) {
        return false
    }
    // Exact float equality with no tolerance; two nulls count as equal.
    return left == rectF.left && top == rectF.top && right == rectF.right && bottom == rectF.bottom
}

/**
 * Scales about the coordinate origin, so position moves too: (10,10,20,20) by 2 gives
 * (20,20,40,40).
 */
fun RectF.scaleRect(scale: Float) {
    this.left *= scale
    this.top *= scale
    this.right *= scale
    this.bottom *= scale
}

fun RectF.scaleRect(scaleX: Float, scaleY: Float) {
    this.left *= scaleX
    this.top *= scaleY
    this.right *= scaleX
    this.bottom *= scaleY
}

fun RectF.copy(): RectF {
    return RectF(this)
}

fun Rect.copy(): Rect {
    return Rect(this)
}

fun RectF.toSize(): Size {
    return Size(this.width().toInt(), this.height().toInt())
}

fun RectF.toBitmapSize(): android.util.Size {
    return android.util.Size(MathUtils.atLeast(width().toInt(), 1), MathUtils.atLeast(height().toInt(), 1))
}

/**
 * Unlike scaleRect, the left-top corner stays fixed.
 */
fun RectF.scale(scale: Number) {
    right = left + width() * scale.toFloat()
    bottom = top + height() * scale.toFloat()
}

/**
 * Each rect is copied, so later edits to the result never reach the source list.
 */
fun List<RectF>?.copyRectFList(): List<RectF> {
    if (this == null) {
        return mutableListOf()
    }
    return map { it.copy() }.toMutableList()
}

fun List<Rect>.copyRectList(): List<Rect> {
    return map { it.copy() }.toMutableList()
}

/**
 * For a null or empty receiver it returns a copy of dst and leaves the receiver alone. Otherwise
 * it grows and returns the receiver itself, so callers must use the return value.
 */
fun RectF?.unionOrCopy(dst: RectF): RectF {
    if (this == null || this.isEmpty) {
        return dst.copy()
    }
    this.union(dst)
    return this
}

/**
 * The gap extends only the receiver's bottom, and touching edges do not overlap unless gap > 0.
 * E.g. this top 0, bottom 10 and b top 12, bottom 20 with gap 3 overlap, since 12 < 13.
 */
fun RectF.hasVerticalOverlapWith(b: RectF, gap: Float = 0f): Boolean {
    return top < b.bottom && b.top < bottom + gap
}

fun RectF.hasHorizontalOverlapWith(b: RectF, gap: Float = 0f): Boolean {
    return left < b.right && b.left < right + gap
}

fun RectF.hasVerticalOverlapWith(y: Float, gap: Float = 0f): Boolean {
    return top < y && y < bottom + gap
}

fun RectF.hasHorizontalOverlapWith(x: Float, gap: Float = 0f): Boolean {
    return left < x && x < right + gap
}

fun List<RectF>.boundingRectF(): RectF {
    // Starting empty makes the first union copy a list element, so later unions grow only that
    // copy.
    var r = RectF()
    forEach {
        r = r.unionOrCopy(it)
    }
    return r
}

/**
 * The left-top corner of this RectF stays the same, resize the RectF to size
 */
fun RectF.resize(size: Size) {
    // Only right and bottom move; the left-top corner is kept.
    right = left + size.width
    bottom = top + size.height
}

fun RectF.floorRectF(): RectF {
    // Each edge is floored on its own, so the size can change: (0.5,0,2.4,1) becomes (0,0,2,1),
    // and the width goes from 1.9 to 2.
    var r = copy()
    r.left = kotlin.math.floor(left.toDouble()).toFloat()
    r.top = kotlin.math.floor(top.toDouble()).toFloat()
    r.right = kotlin.math.floor(right.toDouble()).toFloat()
    r.bottom = kotlin.math.floor(bottom.toDouble()).toFloat()
    return r
}

/**
 * Edges of this RectF (top, right, bottom, left) whose area towards boundingRectF
 * is not empty according to emptyValue.
 */
fun RectF.boundaryLines(boundingRectF: RectF, emptyValue: Float = 0f): MutableList<Line> {
    // E.g. bounding (0,0,100,100) and this (10,20,50,60) give the strips (0,0,50,20),
    // (50,20,100,100), (10,60,100,100) and (0,0,10,60), so all four edges are returned. With top =
    // 0 the first strip has zero height, and no top line is returned.
    val boundaryLines = mutableListOf<Line>()

    val r1 = RectF(boundingRectF.left, boundingRectF.top, right, top)
    if (!r1.isEmptyRectF(emptyValue)) {
        boundaryLines.add(Line(left, top, right, top))
    }
    val r2 = RectF(right, top, boundingRectF.right, boundingRectF.bottom)
    if (!r2.isEmptyRectF(emptyValue)) {
        boundaryLines.add(Line(right, top, right, bottom))
    }
    val r3 = RectF(left, bottom, boundingRectF.right, boundingRectF.bottom)
    if (!r3.isEmptyRectF(emptyValue)) {
        boundaryLines.add(Line(left, bottom, right, bottom))
    }
    val r4 = RectF(boundingRectF.left, boundingRectF.top, left, bottom)
    if (!r4.isEmptyRectF(emptyValue)) {
        boundaryLines.add(Line(left, top, left, bottom))
    }
    return boundaryLines
}

fun RectF.isEmptyRectF(emptyValue: Float = 0f): Boolean {
    // Inverted rects count as empty, since their span is negative.
    return right - left <= emptyValue || bottom - top <= emptyValue
}

fun RectF.ifEmpty(defaultValue: () -> RectF): RectF {
    return this.ifEmpty({ it.isNullOrEmpty() }, defaultValue)
}

fun RectF?.approximatelyEqualsTo(target: RectF?, allowedMistakenRate: Float = 0.01f): Boolean {
    if (this == null && target == null) {
        return true
    }
    if (this.isNullOrEmpty() && target.isNullOrEmpty()) {
        return true
    }
    if (this == null) {
        return false
    }
    if (target == null) {
        return false
    }
    // roundToInt needs the width ratio to lie in [0.5, 1.5); e.g. widths 100 and 120 (ratio 0.83)
    // pass.
    if ((width() / target.width()).roundToInt() != 1) {
        return false
    }
    if ((height() / target.height()).roundToInt() != 1) {
        return false
    }
    // Origin drift is measured against the smaller size. E.g. a left difference of 0.5 over width
    // 100 is 0.005, under the default 0.01. Right and bottom are never compared directly.
    if (!(abs(left - target.left) / min(width(), target.width()) < allowedMistakenRate)) {
        return false
    }
    if (!(abs(top - target.top) / min(height(), target.height()) < allowedMistakenRate)) {
        return false
    }
    return true
}

/**
 * Tiles the receiver row by row, with offsets taken from its own left-top. E.g. 250x100 with max
 * 100x100 gives three slices of width 100, 100 and 50. A final leftover under 1 is skipped rather
 * than emitted as a sliver.
 */
fun RectF.split(sliceMaxSize: Size): List<RectF> {
    val slices = mutableListOf<RectF>()
    val maxSliceWidth = sliceMaxSize.width.toFloat()
    val maxSliceHeight = sliceMaxSize.height.toFloat()

    val totalColumn: Int = ceil(this.width() / maxSliceWidth).toInt()
    val totalRow: Int = ceil(this.height() / maxSliceHeight).toInt()

    var startOffsetY = 0f

    for (row in 0 until totalRow) {
        val sliceHeight = min(maxSliceHeight, this.height() - row * maxSliceHeight)
        if (sliceHeight < 1f) {
            continue
        }
        var startOffsetX = 0f

        for (column in 0 until totalColumn) {
            val sliceWidth = min(maxSliceWidth, this.width() - column * maxSliceWidth)
            if (sliceWidth < 1f) {
                continue
            }
            val sliceRect = copy().apply {
                offset(startOffsetX, startOffsetY)
                right = left + sliceWidth
                bottom = top + sliceHeight
            }
            startOffsetX += sliceWidth
            slices.add(sliceRect)
        }
        startOffsetY += sliceHeight
    }
    return slices
}

/**
 * Empty rects report 1, which keeps a zero height out of the division.
 */
val RectF.aspectRatio: Float get() = if (isEmpty) 1f else width() / height()

fun RectF.isEmptyInDocument(epsilon: Float = 0.1f): Boolean {
    return width() < epsilon || height() < epsilon
}

/**
 * Centres only on an axis where the receiver's rounded size is at least the reference's; a smaller
 * receiver keeps its position.
 */
fun RectF.alignCenterIf(referenceRect: RectF) {
    if (this.roundWidth() >= referenceRect.roundWidth()) {
        this.alignCenterHorizontal(referenceRect)
    }

    if (this.roundHeight() >= referenceRect.roundHeight()) {
        this.alignCenterVertical(referenceRect)
    }
}

fun RectF.alignCenterHorizontalIf(referenceRect: RectF) {
    if (this.roundWidth() >= referenceRect.roundWidth()) {
        this.alignCenterHorizontal(referenceRect)
    }
}

fun RectF.alignCenterVerticalIf(referenceRect: RectF) {
    if (this.roundHeight() >= referenceRect.roundHeight()) {
        this.alignCenterVertical(referenceRect)
    }
}

fun RectF.limitAndCenterIf(limitRectF: RectF, boundingRectF: RectF) {
    // Clamping comes first; centring then overrides it on any axis where the receiver is too large
    // to fit.
    this.limit(limitRectF)
    this.alignCenterIf(boundingRectF)
}

fun RectF.limitAndCenterHorizontalIf(limitRectF: RectF, boundingRectF: RectF) {
    this.limit(limitRectF)
    this.alignCenterHorizontalIf(boundingRectF)
}

fun RectF.limitAndCenterVerticalIf(limitRectF: RectF, boundingRectF: RectF) {
    this.limit(limitRectF)
    this.alignCenterVerticalIf(boundingRectF)
}

/**
 * postConcat applies the matrices in argument order, and null entries act as identity. The
 * receiver is unchanged; the mapped copy is returned.
 */
fun RectF.concatTransform(vararg matrixs: Matrix?): RectF {
    val concat = Matrix()
    for (matrix in matrixs) {
        concat.postConcat(matrix ?: Matrix())
    }
    val src = copy()
    concat.mapRect(src)
    return src
}

fun RectF.fitSafeRect(size: android.util.Size): Float {
    // When the receiver already fits, it returns 1 and the receiver is not moved.
    if (width() <= size.width && height() <= size.height) { // already fits within size
        return 1f
    }
    val scaleX: Float = size.width.toFloat() / width()
    // A larger height scale means the width is the tighter constraint: e.g. 200x100 into 100x100
    // has scales 0.5 and 1, so it scales to the width by 0.5.
    return if (size.height.toFloat() / height() > scaleX) {
        scaleToWidth(size.toRectF())
    } else {
        scaleToHeight(size.toRectF())
    }
}

fun RectF.offsetToLeftTopFloor() {
    this.offsetTo(this.left.floor(), this.top.floor())
}

/**
 * Sets the receiver to the scaled size, centred in the parent, and returns the scale. The aspect
 * ratio is kept because one factor serves both axes.
 */
private fun RectF.scaleToRect(scale: Float, parent: RectF): Float {
    val scaledWidth = this.width() * scale
    val scaledHeight = this.height() * scale
    val scaledLeft = parent.left + (parent.width() - scaledWidth) / 2
    val scaledTop = parent.top + (parent.height() - scaledHeight) / 2
    left = scaledLeft
    top = scaledTop
    right = scaledLeft + scaledWidth
    bottom = scaledTop + scaledHeight
    return scale
}
