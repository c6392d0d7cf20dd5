package com.vallezo.android.sdk.extension

/** The largest element, or null when there is none. */
fun <T : Comparable<T>> Iterable<T>.max(): T? = maxOrNull()

/** The smallest element, or null when there is none. */
fun <T : Comparable<T>> Iterable<T>.min(): T? = minOrNull()

inline fun <T, R : Comparable<R>> Iterable<T>.maxBy(selector: (T) -> R): T? = maxByOrNull(selector)

inline fun <T> Iterable<T>.contains(predicate: (T) -> Boolean): Boolean = any(predicate)

/**
 * Both bounds are clamped to 0..size, so an index of -1 from indexOf is safe; from >= to gives an
 * empty list.
 */
fun <T> List<T>.safelySubList(fromIndex: Int, toIndex: Int): List<T> {
    val from = fromIndex.coerceIn(0, size)
    val to = toIndex.coerceIn(0, size)
    return if (from >= to) emptyList() else subList(from, to)
}

fun <T> T?.getOrElse(default: T): T = this ?: default

inline fun <T> T.ifEmpty(isEmpty: (T) -> Boolean, defaultValue: () -> T): T =
    if (isEmpty(this)) defaultValue() else this
