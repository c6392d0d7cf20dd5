/*
 * A type that can produce a copy of itself.
 */
package com.vallezo.android.sdk.data

interface Copier {
    fun copy(): Copier
}
