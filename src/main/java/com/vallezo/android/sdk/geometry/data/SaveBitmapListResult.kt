/*
 * Holds the slices whose bitmaps were saved or failed. isSuccess needs no failures and at least
 * one success.
 */
package com.vallezo.android.sdk.geometry.data

class SaveBitmapListResult(val successList: MutableList<SliceInfo> = mutableListOf(), val failList: MutableList<SliceInfo> = mutableListOf()) {

    val isSuccess: Boolean
        get() = failList.isEmpty() && successList.isNotEmpty()

    fun getDebugString() = "successList = ${successList.size}, failList = ${failList.size}"
}
