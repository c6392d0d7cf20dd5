/*
 * Checks whether a path exists on the file system.
 */
package com.vallezo.android.sdk.extension

import java.io.File

object Files {
    fun isFileExist(path: String): Boolean = File(path).exists()
}
