package com.vallezo.android.sdk.extension

/** A new list: this one followed by [other]. */
fun <T> List<T>.mergeList(other: List<T>): List<T> = this + other

/** The element with the smallest selector value, or null when there is none. */
inline fun <T, R : Comparable<R>> Iterable<T>.minBy(selector: (T) -> R): T? = minByOrNull(selector)
