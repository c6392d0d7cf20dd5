/*
 * Computes the mean, population variance and standard deviation of a float value that a selector
 * extracts from each list element. Variance reuses the mean, and standard deviation reuses
 * variance, so an empty list gives 0 for all three.
 */
package com.vallezo.android.sdk.geometry.algorithm

import kotlin.math.sqrt

object ExpectationAndVariance {

    fun <T> getExpectation(dataSource: List<T>, expression: (T) -> Float): Float {
        if (dataSource.isEmpty()) {
            return 0f
        }
        return dataSource.map(expression).average().toFloat()
    }

    fun <T> getVariance(dataSource: List<T>, expression: (T) -> Float): Float {
        if (dataSource.isEmpty()) {
            return 0f
        }
        val expectation = getExpectation(dataSource, expression)
        // Squared deviations are averaged over the element count, not count minus one; for
        // example, values 1 and 3 give mean 2 and variance 1.
        return dataSource.map {
            val deviation = expression(it) - expectation
            deviation * deviation
        }.average().toFloat()
    }

    fun <T> getStandardDeviation(dataSource: List<T>, expression: (T) -> Float): Float {
        return sqrt(getVariance(dataSource,expression).toDouble()).toFloat()
    }

}
