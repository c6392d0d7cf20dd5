package com.vallezo.android.sdk.data.font

import android.icu.text.Transliterator

import com.vallezo.android.sdk.extension.replaceWithMap

object CJKCompat {

    /**
     * Converts a Traditional CJK string to Simplified, then maps equivalent unified ideographs.
     */
    fun String.CJKToStandard(): String {
        // Simplification runs first, so the ideograph map only ever sees already simplified text.
        val simplified = Transliterator.getInstance("Hant-Hans").transliterate(this)
        return simplified.replaceWithMap(EquivalentUnifiedIdeograph.mapper)
    }

}
