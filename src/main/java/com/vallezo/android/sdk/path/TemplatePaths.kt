/*
 * Maps paths to and from one user's template resource directory, which is rebuilt from the app
 * files dir on each call. Relative paths go through AppPaths.relativePath, which compares
 * canonical forms and throws IOException for paths outside the directory.
 */
package com.vallezo.android.sdk.path

import com.vallezo.android.sdk.utils.ResManager
import java.io.File
import java.io.IOException

/**
 * Paths under a user's template resources, `<files dir>/template/<userId>/templateRes`.
 */
object TemplatePaths {
    private fun templateResDir(userId: String): File = File(
        ResManager.getAppContext().filesDir,
        "${PathConstant.TEMPLATE_DIR_NAME}/$userId/${PathConstant.LOCAL_TEMPLATE_RES_NAME}"
    )

    /**
     * relativePath is not checked; it is simply resolved against that dir.
     */
    fun templateResAbsolutePath(relativePath: String, userId: String): String =
        File(templateResDir(userId), relativePath).absolutePath

    @Throws(IOException::class)
    fun templateResRelativePath(absolutePath: String, userId: String): String =
        AppPaths.relativePath(templateResDir(userId), absolutePath)
}
