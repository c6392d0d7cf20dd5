package com.vallezo.android.sdk.data

/**
 * The result of performing a batched execution.
 */
open class OutputInsensitiveBatchResult<IN: Any> (inputs: List<IN>, duration: Long, batchTime: Long, maxBatchSize: Int)
    : TimedBatchResult<IN, Unit>(inputs, emptyList(), duration, batchTime, maxBatchSize)
