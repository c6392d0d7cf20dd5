/*
 * Holds two page id strings; as a plain class it compares by identity, not by content.
 */
package com.vallezo.android.sdk.data.reader

class PageId(val pageReferenceId: String = "", val pageUUID: String = "")
