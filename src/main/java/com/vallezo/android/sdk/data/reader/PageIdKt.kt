/*
 * Accepts a nullable PageId, true when it is present and has either identifier non-blank.
 */
@file:JvmName("PageIdKt")

package com.vallezo.android.sdk.data.reader

fun PageId?.isValidId(): Boolean {
    return this != null && (this.pageReferenceId.isNotBlank() || this.pageUUID.isNotBlank())
}
