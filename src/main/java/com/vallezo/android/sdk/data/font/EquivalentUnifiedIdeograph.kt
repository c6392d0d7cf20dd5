package com.vallezo.android.sdk.data.font

/**
 * CJK radicals and strokes mapped to their equivalent unified ideographs, read from the Unicode
 * Character Database file EquivalentUnifiedIdeograph.txt kept beside this class.
 */
object EquivalentUnifiedIdeograph {
    val mapper: Map<String, String> by lazy {
        val map = HashMap<String, String>()
        EquivalentUnifiedIdeograph::class.java.getResourceAsStream("EquivalentUnifiedIdeograph.txt")!!
            .bufferedReader().useLines { lines ->
                lines.map { it.substringBefore('#').trim() }.filter { it.isNotEmpty() }.forEach { line ->
                    // "2E81..2E82 ; 5382" or "2F00 ; 4E00"
                    val (source, target) = line.split(';').map { it.trim() }
                    val ideograph = String(Character.toChars(target.toInt(16)))
                    val first = source.substringBefore("..").toInt(16)
                    val last = source.substringAfter("..").toInt(16)
                    for (codePoint in first..last) {
                        map[String(Character.toChars(codePoint))] = ideograph
                    }
                }
            }
        map
    }
}
