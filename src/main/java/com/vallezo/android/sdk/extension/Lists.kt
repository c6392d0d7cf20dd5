package com.vallezo.android.sdk.extension

/** A shallow, writable copy. */
fun <T> List<T>.copy(): MutableList<T> = toMutableList()

fun List<*>.isLastElement(index: Int): Boolean = index == lastIndex
