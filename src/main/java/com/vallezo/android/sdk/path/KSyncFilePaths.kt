package com.vallezo.android.sdk.path

import com.vallezo.android.sdk.utils.ResManager

object KSyncFilePaths {
    /**
     * The app's external files directory, or its files directory when there is no external storage.
     */
    val kSyncExternalFilesPath: String
        get() = ResManager.getAppContext().let { it.getExternalFilesDir(null) ?: it.filesDir }.absolutePath

    val kSyncAppFilesPath: String
        get() = ResManager.getAppContext().filesDir.absolutePath
}
