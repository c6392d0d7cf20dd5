package com.vallezo.android.sdk.geometry.utils

import android.graphics.Matrix
import android.graphics.RectF
import com.vallezo.android.sdk.geometry.data.BoxInfo
import com.vallezo.android.sdk.geometry.extension.copy

/**
 * OnyxPage 相关转换的方法
 */
object BoxInfoUtils {

    /**
     * 当前原始页面上的坐标转换为贴边后的页面坐标的函数，输入为原始页面上的坐标。
     * 变换包括：减去原始页面的左上角坐标，然后乘以实际缩放比例，
     * 加上原始内容在新页面上的左上角坐标。
     *
     * ## 原始页面
     * 原始页面视为 0
     * 原始文档视为 1 的初始状态 ，称之为原始状态
     *
     *
     * ## 向缩放后，贴边后页面坐标进行转换
     * 从原始页面 -> 贴边后页面 x' = 1/s( x - lo ) + lr
     * 逆矩阵变化为
     * 从贴边后页面 -> 原始页面 x = s( x' - lr ) + lo
     * 两个函数都是同一个函数，正向和反向在矩阵体现上互为逆矩阵。
     *
     * ## NoteNode 原始页面
     * 以各个 NoteNode 自身 bounds 左上角为原点，视为其原始页面 0 。
     * 原始文档（等同于 NoteNode）视为 1 的初始状态 。
     *
     *
     * ## NoteNode 向缩放后，贴边后页面坐标进行转换
     * 相对于 NoteNode 页面 （x + lr）* s
     *
     * ## 原始页面
     * 原始页面 scale 为 1 ，方便转换
     *
     * @receiver BoxInfo
     * @return 返回转换后的矩阵
     */
    fun BoxInfo?.normalizeMatrix(): Matrix {
        // A null box info maps coordinates unchanged.
        if (this == null) return Matrix()
        // The translation goes in before the scale, so x' = (x - visibleLeft)/s + marginLeft. With
        // s = 2, visibleLeft = 100 and marginLeft = 10, x = 300 becomes 110.
        val matrix = Matrix()
        // 4. 根据原始内容在新页面上的位置加上位置变换后的值
        matrix.postTranslate(
            -this.visibleRect.left + this.originRectFWithMargin.left * this.actualScale,
            -this.visibleRect.top + this.originRectFWithMargin.top * this.actualScale
        )

        // 5. 减去原始页面的左上偏移量后，自动乘以实际缩放比例
        val scale = 1 / this.actualScale
        // 使用 postScale() postRotate() postTranslate() 增量变换
        // 使用 set 为绝对铺平性变化
        matrix.postScale(scale, scale)
        return matrix
    }

    /**
     * 取原始页面到贴边后页面坐标的函数，输入为贴边后的的页面坐标。
     * 变换为原始变换的逆，求法：
     * 1. 根据：
     *  程序进行 post 变换之后，
     *  最终系统内真实 value 为 value[1]
     *  变换矩阵为 value[2]
     *  list 应为 list[3] ，但是 android 使用 Float[9] 代表，
     *  Float[0,1,2] 对应 list[0]，
     *  Float[3,4,5] 对应 list[1]，
     *  Float[6,7,8] 对应 list[2]。
     * 2. 通过观察程序把变换内容简化后，展开只变换其中四个值
     *  a[0 , 2]    类似于来自 Matrix 内 Set 置为铺平方法，不应该使用它
     *  a[1 , 2]    类似于来自 Matrix 内 Post 增量变换方法，故在其中查找
     *  a[3 , 2]
     * 3. 后续只对其中内容进行逆运算，解出变量
     *
     * 使用 BoxInfo
     */
    fun BoxInfo?.renderMatrix(): Matrix {
        // 将变换矩阵 normalizeMatrix() 取逆
        val find = Matrix()
        // If the matrix cannot be inverted, for example when actualScale is 0, invert returns
        // false and find stays the identity.
        this.normalizeMatrix().invert(find)
        return find
    }

    /**
     * [normalizeMatrix] 的 [noteInfo] 方法
     */
    fun BoxInfo.noteNormalizeMatrix(): Matrix = this.noteInfo.normalizeMatrix()

    /**
     * [noteNormalizeMatrix] 取逆
     */
    fun BoxInfo.noteRenderMatrix(): Matrix = this.noteInfo.renderMatrix()

    /**
     * Unlike normalizeMatrix, this only scales by actualScale and adds no translation. Null gives
     * the identity.
     */
    fun BoxInfo?.notePageRenderMatrix(): Matrix {
        if (this == null) return Matrix()
        val matrix = Matrix()
        matrix.postScale(this.actualScale, this.actualScale)
        return matrix
    }

    /***
     *
     * 转成屏幕上的坐标
     */
    fun RectF.mapToScreenRectF(virtualPageBoxInfo: BoxInfo): RectF {
        // mapRect rewrites its argument in place, so the mapping is applied to result and not to
        // the receiver.
        var result = this.copy()
        // 反向矩阵
        val renderMatrix: Matrix = virtualPageBoxInfo.renderMatrix()
        // 用矩阵映射 result ；
        renderMatrix.mapRect(result)
        return result
    }

    fun RectF.mapToPageDisplayRectF(virtualPageBoxInfo: BoxInfo): RectF {
        var result = this.copy()
        val renderMatrix = virtualPageBoxInfo.noteInfo.notePageRenderMatrix()
        renderMatrix.mapRect(result)
        return result
    }

    fun List<BoxInfo>.toBoxIdSet(): Set<String> {
        // Duplicate ids collapse into one entry.
        return this.map {
            it.id
        }.toHashSet()
    }

}
