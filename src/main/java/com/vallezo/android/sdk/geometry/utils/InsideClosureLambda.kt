/*
 * Callback that adds one to the shared IntRef counter on each invoke.
 */
package com.vallezo.android.sdk.geometry.utils

import kotlin.jvm.internal.Ref

internal class InsideClosureLambda(private val counter: Ref.IntRef) : () -> Unit {

    override fun invoke() {
        counter.element = counter.element + 1
    }

}
