/*
 * Converts content paths between absolute and relative forms, routing "pdf" content through
 * TemplatePaths with the user id and every other type through AppPaths.
 */
package com.vallezo.android.sdk.path

import com.vallezo.android.sdk.extension.Files

import java.io.IOException

object ContentPaths {
    /**
     * Resolves the content path, falling back to the app files directory when the resolved file does not exist.
     */
    fun contentAbsolutePath(userId: String, contentType: String, contentRelativePath: String): String {
        val contentAbsolutePath = if (contentType == "pdf") {
            TemplatePaths.templateResAbsolutePath(contentRelativePath, userId)
        } else {
            AppPaths.filesDirAbsolutePath(contentRelativePath)
        }
        // A missing file of any type falls back to the files-directory path, which is returned
        // without checking that it exists.
        if (Files.isFileExist(contentAbsolutePath)) {
            return contentAbsolutePath
        }
        return AppPaths.filesDirAbsolutePath(contentRelativePath)
    }

    @Throws(IOException::class)
    fun contentRelativePath(userId: String, contentType: String, contentAbsolutePath: String): String {
        // Reverses the same type split, with no fallback.
        return if (contentType == "pdf") {
            TemplatePaths.templateResRelativePath(contentAbsolutePath, userId)
        } else {
            AppPaths.filesDirRelativePath(contentAbsolutePath)
        }
    }
}
