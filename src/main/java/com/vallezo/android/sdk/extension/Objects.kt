/*
 * Gives the simple runtime class name of any object.
 */
package com.vallezo.android.sdk.extension

fun Any.toSimpleNameString(): String = javaClass.simpleName
