package com.vallezo.android.sdk.path

import com.vallezo.android.sdk.utils.ResManager
import java.io.File
import java.io.IOException

/**
 * Paths under the app's files directory.
 */
object AppPaths {
    private val filesDir: File
        get() = ResManager.getAppContext().filesDir

    fun filesDirAbsolutePath(relativePath: String): String = File(filesDir, relativePath).absolutePath

    @Throws(IOException::class)
    fun filesDirRelativePath(absolutePath: String): String = relativePath(filesDir, absolutePath)

    /**
     * The path of [absolutePath] relative to [root], their canonical forms compared; an
     * [IOException] when it lies outside [root].
     */
    @Throws(IOException::class)
    internal fun relativePath(root: File, absolutePath: String): String {
        val rootPath = root.canonicalFile.toPath()
        val path = File(absolutePath).canonicalFile.toPath()
        if (!path.startsWith(rootPath)) {
            throw IOException("$absolutePath is not under $root")
        }
        return rootPath.relativize(path).toString()
    }
}
