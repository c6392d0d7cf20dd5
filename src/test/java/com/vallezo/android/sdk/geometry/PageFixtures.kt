package com.vallezo.android.sdk.geometry

import android.graphics.RectF
import com.vallezo.android.sdk.geometry.boxmanager.BoxManager
import com.vallezo.android.sdk.geometry.data.BoxFlingArgs
import com.vallezo.android.sdk.geometry.data.BoxInfo

/** A page of w x h whose fit functions work (origin and margin rects set). */
fun page(id: String, w: Float, h: Float): BoxInfo = BoxInfo(id, RectF(0f, 0f, w, h)).apply {
    originRectF = RectF(box)
    originRectFWithMargin = RectF(box)
}

fun pages(count: Int, w: Float, h: Float) = (0 until count).map { page("p$it", w, h) }

/** One page per letter of ids: portrait 800x1131, but landscape 1131x800 for the letter landscape. */
fun mixedPages(ids: String, landscape: Char) =
    ids.map { if (it == landscape) page("$it", 1131f, 800f) else page("$it", 800f, 1131f) }

/** setData, setViewport(w x h), initScale(scale). */
fun <T : BoxManager> T.load(pages: List<BoxInfo>, w: Float, h: Float, scale: Float = 1f): T {
    setData(pages)
    setViewport(RectF(0f, 0f, w, h))
    initScale(scale)
    return this
}

fun BoxManager.visibleIds() = visibleBoxes().map { it.id }

fun fling(vx: Float, vy: Float, bx: Float, by: Float, id: String) = BoxFlingArgs(vx, vy, bx, by, id)
