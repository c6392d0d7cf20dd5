/*
 * Thin wrappers over android.util.Log. The untagged overload logs under "Debug", and i uses the
 * class's simple name as its tag.
 */
package com.vallezo.android.sdk.utils

import android.util.Log

object Debug {
    private const val TAG = "Debug"

    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun i(cls: Class<*>, msg: String) {
        Log.i(cls.simpleName, msg)
    }
}
