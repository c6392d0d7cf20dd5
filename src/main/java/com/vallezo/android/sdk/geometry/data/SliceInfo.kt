/*
 * SliceInfo models one rectangular slice of a page: its type, its rect in page space, a cached
 * bitmap, a render state, and a matrix that places the bitmap in page display space. Factories set
 * the rect, a translate-only display matrix and the cache key, and toScaleSliceInfo later swaps in
 * a scaled matrix. Dirty regions arrive in page display coordinates and are mapped back through
 * the inverse of that matrix to find which bitmap area to replace. Matrices for drawing a content
 * slice into a note slice take a scaled form or a translate-only form, depending on isHighQuality.
 */
package com.vallezo.android.sdk.geometry.data

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

import com.vallezo.android.sdk.data.Copier
import com.vallezo.android.sdk.data.bitmap.SafeBitmap
import com.vallezo.android.sdk.extension.boundingRectF
import com.vallezo.android.sdk.extension.copy
import com.vallezo.android.sdk.extension.drawBitmapFloorLeftTop
import com.vallezo.android.sdk.extension.floor
import com.vallezo.android.sdk.extension.invertMatrix
import com.vallezo.android.sdk.extension.isNullOrEmpty
import com.vallezo.android.sdk.extension.isValid
import com.vallezo.android.sdk.geometry.extension.copy
import com.vallezo.android.sdk.geometry.extension.scaleRect
import com.vallezo.android.sdk.geometry.extension.scaleToPage
import com.vallezo.android.sdk.geometry.extension.translateCoordinates
import com.vallezo.android.sdk.utils.MathUtilsKt

class SliceInfo():Copier{

    enum class Type {
        CONTENT, CONTENT_NOTE, NOTE
    }

    enum class State {
        NO_CACHE, RENDERING, IN_CACHE, DISPLAY
    }

    companion object {
        /**
         * The key is prefixed with virtualPageId, so the same content slice under two virtual
         * pages gets two keys. The translate puts bitmap pixel (0,0) at the slice's top-left in
         * the page.
         */
        fun createContent(virtualPageId: String, boxInfo: BoxInfo, dataPath: String, rectFInPage: RectF): SliceInfo {
            val result = SliceInfo()
            result.type = Type.CONTENT
            result.dataPath = dataPath
            result.boxInfo = boxInfo
            result.sliceRectFInPage = rectFInPage
            val pageDisplayMatrix = Matrix()
            pageDisplayMatrix.postTranslate(rectFInPage.left, rectFInPage.top)
            result.pageDisplayMatrix = pageDisplayMatrix
            result.cacheKey = virtualPageId + "_" + result.generateCacheKey()
            return result
        }

        fun createNote(boxInfo: BoxInfo, rectFInPage: RectF): SliceInfo {
            val result = SliceInfo()
            result.type = Type.NOTE
            result.dataPath = ""
            result.boxInfo = boxInfo
            result.sliceRectFInPage = rectFInPage
            val pageDisplayMatrix = Matrix()
            pageDisplayMatrix.postTranslate(rectFInPage.left, rectFInPage.top)
            result.pageDisplayMatrix = pageDisplayMatrix
            result.cacheKey = result.generateCacheKey()
            return result
        }

        /**
         * The key is regenerated after the type change, because the key from createNote embeds
         * NOTE.
         */
        fun createContentNote(boxInfo: BoxInfo, rectFInPage: RectF): SliceInfo {
            val result = createNote(boxInfo, rectFInPage)
            result.type = Type.CONTENT_NOTE
            result.cacheKey = result.generateCacheKey()
            return result
        }

        /**
         * The amount added to the right and bottom edges in getPageRectF.
         */
        private const val DIRTY_RECT_EXPAND_RIGHT_BOTTOM = 2F
    }

    // 页面类型
    var type: Type = Type.CONTENT
        private set
    // 页面所在渲染数据缓存路径
    var dataPath: String = ""
        private set
    // 页面信息
    var boxInfo: BoxInfo = BoxInfo()
        private set
    // 当前切片在页面中的区域
    var sliceRectFInPage: RectF = RectF()
        private set
    // 当前切片缓存key
    var cacheKey: String = ""
    // 页面刷新状态
    var state: State = State.NO_CACHE
        private set
    // 页面渲染数据
    var safeBitmap: SafeBitmap = SafeBitmap()
    // 还原渲染时的缩放和平移
    var pageDisplayMatrix = Matrix()
    // 用于验证当前bitmap需要更新的操作id list
    var verifyIdList:List<String> = mutableListOf()
    // 该切片以原始尺寸进行渲染高质量渲染
    var isHighQuality: Boolean = false

    // 缓存key为空时先生成
    fun cacheKey(): String {
        // A key that is already set, such as the prefixed one from createContent, is kept as it
        // is.
        if (cacheKey.isEmpty()) {
            cacheKey = generateCacheKey()
        }
        return cacheKey
    }

    /**
     * Two slices differing in any of type, dataPath, box id, actualScale or rect give different
     * keys.
     */
    fun generateCacheKey() = "$type-$dataPath-${boxInfo.id}-${boxInfo.actualScale}-${sliceRectFInPage.toShortString()}"

    fun isSamePage(another: SliceInfo): Boolean {
        return type == another.type &&
                dataPath == another.dataPath &&
                boxInfo.id == another.boxInfo.id &&
                isSameRectInPage(another)
    }

    /**
     * This compares the ratios of the sizes, not the positions. For example, 100x200 against
     * 50x100 gives scaleX = scaleY = 2, so the two count as the same. A zero width or height in
     * another gives Infinity or NaN before the comparison.
     */
    private fun isSameRectInPage(another: SliceInfo): Boolean {
        val scaleX = sliceRectFInPage.width() / another.sliceRectFInPage.width()
        val scaleY = sliceRectFInPage.height() / another.sliceRectFInPage.height()
        return MathUtilsKt.areApproximatelyEqual(scaleX, scaleY)
    }

    /**
     * Mutates this slice and returns it, not a copy. Display actualScale 1.5 over a rendered 1.0
     * gives a bitmap scale of 1.5.
     */
    fun toScaleSliceInfo(displayBoxInfo: BoxInfo): SliceInfo {
        val scale = displayBoxInfo.actualScale / boxInfo.actualScale
        updateDisplayMatrix(scale)
        return this
    }

    /**
     * Scaling comes first, then the translate to the scaled rect's top-left, so the offset itself
     * is not scaled a second time.
     */
    private fun updateDisplayMatrix(bitmapScale: Float) {
        val matrix = Matrix()
        matrix.postScale(bitmapScale, bitmapScale)
        val sliceRectF = sliceRectFInPage.copy().apply { scaleRect(bitmapScale) }
        matrix.postTranslate(sliceRectF.left, sliceRectF.top)
        this.pageDisplayMatrix = matrix
    }

    fun isCanDraw() = state == State.NO_CACHE

    fun isRendering() = state == State.RENDERING

    fun isCanDisplay() = state == State.IN_CACHE || state == State.DISPLAY

    fun updateState(newState: State) {
        this.state = newState
    }

    fun isContent(): Boolean {
        return type == Type.CONTENT
    }

    fun isNote(): Boolean {
        return type == Type.NOTE || type == Type.CONTENT_NOTE
    }

    fun isSameNotePageId(pageId: String): Boolean {
        return isNote() && pageId == boxInfo.id
    }

    fun isContentNote(): Boolean {
        return type == Type.CONTENT_NOTE
    }

    /**
     * offsetTo(-left, -top) keeps the size, so the slice (100,200,400,600) becomes
     * (-100,-200,200,200). Its left/top then act as a shift from page coordinates into slice-local
     * ones.
     */
    fun getSliceRenderDisplayRectF(): RectF {
        val rectF = sliceRectFInPage.copy()
        rectF.offsetTo(-rectF.left, -rectF.top)
        return rectF
    }

    /**
     * The inverse of pageDisplayMatrix maps a display rect into bitmap coordinates. With a
     * translate of (100,200), (150,250,200,300) becomes (50,50,100,100).
     */
    fun getSliceRectF(pageDisplayRectF: RectF): RectF {
        val rectF = pageDisplayRectF.copy()
        pageDisplayMatrix.invertMatrix().mapRect(rectF)
        return rectF
    }

    /**
     * An empty input gives an empty rect. Otherwise the rect is mapped to slice-local coordinates,
     * its left/top are floored while its size is kept, it is shifted back by the slice origin, and
     * it is expanded before being clipped.
     */
    fun getPageRectF(dirtyPageDisplayRectF: RectF, expandRightBottom: Float = DIRTY_RECT_EXPAND_RIGHT_BOTTOM): RectF { // 计算需要刷新的区域是当前切片的哪部分
        if (dirtyPageDisplayRectF.isEmpty) {
            return RectF()
        }
        return getSliceRectF(dirtyPageDisplayRectF).apply {
            // With slice (100,200,...) and local (50.6,50.3,100,100), offsetTo gives
            // (50,50,99.4,99.7) and the offset then gives (150,250,199.4,299.7). The +2 afterwards
            // more than covers the shift of up to one unit that flooring causes.
            offsetTo(left.floor(), top.floor())
            offset(sliceRectFInPage.left, sliceRectFInPage.top)
            right += expandRightBottom
            bottom += expandRightBottom
            // RectF.intersect leaves the rect unchanged when there is no overlap, so a dirty rect
            // outside the slice comes back unclipped.
            intersect(sliceRectFInPage)
        }
    }

    fun isContainPageRectF(pageRectF: RectF): Boolean {
        return sliceRectFInPage.contains(pageRectF)
    }

    fun isContainPageDisplayRect(dirtyPageDisplayRectF: RectF): Boolean {
        // Because of the +2 expansion, a dirty rect that touches the slice's right or bottom edge
        // is clipped back inside the slice before this check.
        return sliceRectFInPage.contains(getPageRectF(dirtyPageDisplayRectF))
    }

    /**
     * 将content切片渲染到note
     * 并计算当前节点正确的渲染矩阵
     */
    fun computeRenderContentMatrix(dirtySliceRectFInPage: RectF, contentSlice: SliceInfo): Matrix {
        // A high-quality slice gets a translate-only matrix, and any other slice gets a matrix
        // scaled to the display box.
        return if (!isHighQuality) {
            pageNormalMatrix(dirtySliceRectFInPage, contentSlice)
        } else {
            pageHighQualityMatrix(dirtySliceRectFInPage, contentSlice)
        }
    }

    private fun pageHighQualityMatrix(dirtySliceRectFInPage: RectF, contentSlice: SliceInfo): Matrix {
        val renderBoxInfo = contentSlice.boxInfo
        val displayBoxInfo = boxInfo

        // dx/dy is the shift between the origins of the render box and the display box. It moves
        // the content slice's rect into the display page's frame.
        val dx = renderBoxInfo.box.left - displayBoxInfo.box.left
        val dy = renderBoxInfo.box.top - displayBoxInfo.box.top
        val renderSliceRect = contentSlice.sliceRectFInPage.copy().apply {
            offset(dx, dy)
        }
        // An empty dirty rect means the whole slice is the target.
        val sliceRectFInPage = if (dirtySliceRectFInPage.isEmpty) sliceRectFInPage.copy() else dirtySliceRectFInPage.copy()

        val renderDisplayRect = renderSliceRect.copy().apply {
            translateCoordinates(sliceRectFInPage)
        }
        // There is no scale here: only the translate that translateCoordinates produces from the
        // two rects is used.
        return Matrix().apply {
            postTranslate(renderDisplayRect.left, renderDisplayRect.top)
        }
    }

    private fun pageNormalMatrix(dirtySliceRectFInPage: RectF, contentSlice: SliceInfo): Matrix {
        // Without a content bitmap, the identity matrix is returned and nothing is scaled.
        val destBitmap = contentSlice.safeBitmap.bitmap ?: return Matrix()

        val renderBoxInfo = contentSlice.boxInfo
        val displayBoxInfo = boxInfo
        // The dirty rect goes through the same negate-origin step as getSliceRenderDisplayRectF,
        // so the translate below shifts page coordinates to dirty-local ones.
        val sliceRectF = if (dirtySliceRectFInPage.isEmpty) {
            getSliceRenderDisplayRectF()
        } else {
            dirtySliceRectFInPage.copy()
                    .apply { offsetTo(-left, -top) }
        }

        val scale = destBitmap.boundingRectF().scaleToPage(displayBoxInfo.box)
        // The order is scale, then the local shift, then the render box origin scaled by the same
        // factor, minus the display box origin.
        val displayMatrix = Matrix().apply {
            postScale(scale, scale)
            postTranslate(sliceRectF.left, sliceRectF.top)
            postTranslate(renderBoxInfo.box.left * scale - displayBoxInfo.box.left,
                    renderBoxInfo.box.top * scale - displayBoxInfo.box.top)
        }
        return displayMatrix
    }

    /**
     * isSuccess stays false when either bitmap is invalid. SRC mode replaces the destination
     * pixels, transparency included, instead of blending. A null or empty dirty rect redraws the
     * whole bitmap at (0,0).
     */
    fun updateBitmapDirtyRect(new: SliceInfo, dirtyPageDisplayRect: RectF?): SliceBitmapUpdateResult {
        val result = SliceBitmapUpdateResult(this, dirtyPageDisplayRect = dirtyPageDisplayRect?.copy())
        val sourceBitmap = new.safeBitmap.bitmap
        if (!sourceBitmap.isValid()) {
            return result
        }
        val destBitmap = safeBitmap.bitmap
        if (!destBitmap.isValid()) {
            return result
        }
        val paint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC) }
        if (dirtyPageDisplayRect.isNullOrEmpty()) {
            Canvas(destBitmap).drawBitmap(sourceBitmap, 0f, 0f, paint)
            result.isSuccess = true
        } else {
            val sliceRectF = getSliceRectF(dirtyPageDisplayRect!!)
            // A mapped left below zero, such as -3.2, is clamped to 0, so the draw never starts
            // left of or above the bitmap.
            val left = kotlin.math.max(0f, sliceRectF.left.floor())
            val top = kotlin.math.max(0f, sliceRectF.top.floor())
            Canvas(destBitmap).drawBitmapFloorLeftTop(sourceBitmap, left, top, paint)
            // dirtyBitmapRect has the source's full size, placed at the clamped origin. A 50x40
            // source at (0,10) gives (0,10,50,50), even if part of it falls off the destination.
            val resultRectF = sourceBitmap.boundingRectF()
            resultRectF.offsetTo(left, top)
            result.dirtyBitmapRect = resultRectF
            result.isSuccess = true
        }
        return result
    }

    /**
     * Unlike the other overload, a null or empty dirty rect draws nothing here and nothing is
     * returned. The clamped origin is multiplied by scale before drawing.
     */
    fun updateBitmapDirtyRect(current: Bitmap, newBitmap: Bitmap, dirtyPageDisplayRect: RectF?, scale: Float) {
        val sourceBitmap = newBitmap
        if (!sourceBitmap.isValid()) {
            return
        }
        val destBitmap = current
        if (!destBitmap.isValid()) {
            return
        }
        val paint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC) }
        if (dirtyPageDisplayRect.isNullOrEmpty()) {
            return
        }
        val sliceRectF = getSliceRectF(dirtyPageDisplayRect!!)
        val left = kotlin.math.max(0f, sliceRectF.left.floor()) * scale
        val top = kotlin.math.max(0f, sliceRectF.top.floor()) * scale
        Canvas(destBitmap).drawBitmapFloorLeftTop(sourceBitmap, left, top, paint)
    }

    /**
     * The cacheKey is copied as it is, so a prefixed content key survives. State and isHighQuality
     * carry over too.
     */
    override fun copy(): SliceInfo {
        val result = SliceInfo()
        result.type = type
        result.dataPath = dataPath
        result.boxInfo = boxInfo.copy()
        result.sliceRectFInPage = sliceRectFInPage.copy()
        result.state = state
        result.safeBitmap = SafeBitmap.create(safeBitmap.bitmap)
        result.pageDisplayMatrix = pageDisplayMatrix.copy()
        result.verifyIdList = verifyIdList.copy()
        result.isHighQuality = isHighQuality
        result.cacheKey = cacheKey
        return result
    }

    /**
     * This writes into the existing boxInfo object, and factories store the caller's BoxInfo
     * directly, so any other holder of that BoxInfo sees the new box.
     */
    fun copyDisplayData(info: SliceInfo) {
        this.boxInfo.box = info.boxInfo.box.copy()
        this.pageDisplayMatrix = info.pageDisplayMatrix.copy()
    }

    /**
     * An empty list gives an empty string.
     */
    fun lastVerifyId():String{
        return verifyIdList.lastOrNull().orEmpty()
    }
}
