package com.vallezo.android.sdk.data

import com.vallezo.android.sdk.utils.MathUtilsKt.atLeast
import kotlin.math.roundToInt

/**
 * The result of performing a batched execution.
 */
open class TimedBatchResult<IN:Any, OUT:Any>(
    val inputs: List<IN>,
    val outputs: List<OUT>,
    /**
     * The time that it took to complete the [inputs].
     */
    val duration: Long,
    val batchTime: Long,
    val maxBatchSize: Int
) {
    val resultPair: Pair<List<IN>, List<OUT>>
        get() = Pair(inputs, outputs)

    fun calculateNextBatchSize(): Int {
        // Empty inputs give no timing, and this also avoids dividing by zero.
        if (inputs.isEmpty()) {
            return 1
        }
        val timePerInput = duration / inputs.size.toFloat()
        // E.g. 1000 ms over 10 inputs is 100 ms each; a 500 ms batchTime suggests 5.
        val suggestion = (batchTime / timePerInput).roundToInt()

        // A maxBatchSize below 1 makes coerceIn throw.
        return suggestion.atLeast(1).coerceIn(1, maxBatchSize)
    }
}
