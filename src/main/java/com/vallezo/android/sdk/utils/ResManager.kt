package com.vallezo.android.sdk.utils

import android.content.Context
import android.graphics.RectF

/**
 * Resources of the application context given to [init], which must run before the first read.
 */
object ResManager {
    private lateinit var appContext: Context

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun getAppContext(): Context = appContext

    val density: Float get() = appContext.resources.displayMetrics.density

    /** A new rect of the screen size on each read. */
    val screenRectF: RectF
        get() = appContext.resources.displayMetrics.let {
            RectF(0f, 0f, it.widthPixels.toFloat(), it.heightPixels.toFloat())
        }

    fun getDimension(id: Int): Float = appContext.resources.getDimension(id)

    /** A fraction resource as its plain value: 10% gives 0.1. */
    fun getFloat(id: Int): Float = appContext.resources.getFraction(id, 1, 1)

    fun getInteger(id: Int): Int = appContext.resources.getInteger(id)
}
