package com.vallezo.android.sdk.extension

/**
 * Replaces, in one left-to-right pass, each code point that is a key of [map] by its value;
 * inserted text is not scanned again.
 */
fun String.replaceWithMap(map: Map<String, String>): String {
    val builder = StringBuilder(length)
    var index = 0
    while (index < length) {
        val codePoint = codePointAt(index)
        val key = String(Character.toChars(codePoint))
        builder.append(map[key] ?: key)
        index += Character.charCount(codePoint)
    }
    return builder.toString()
}
