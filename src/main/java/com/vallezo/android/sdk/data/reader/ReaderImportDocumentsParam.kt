/*
 * Data class holding one path string, with equality and copy based on it.
 */
package com.vallezo.android.sdk.data.reader

data class ReaderImportDocumentsParam(val zipFilePath: String)
