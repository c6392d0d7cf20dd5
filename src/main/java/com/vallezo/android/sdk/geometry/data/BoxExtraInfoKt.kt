/*
 * Null-safe copy: a null receiver gives null, otherwise copy().
 */
@file:JvmName("BoxExtraInfoKt")

package com.vallezo.android.sdk.geometry.data

fun BoxExtraInfo?.copyOrNull(): BoxExtraInfo? {
    return this?.copy()
}
