package com.vallezo.android.sdk.extension

import org.apache.commons.lang3.Range

/** [value] brought into this range. */
fun <T> Range<T>.clamp(value: T): T = fit(value)
