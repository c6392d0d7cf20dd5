/*
 * Chooses the sync files path on every call, by the running device's API level.
 */
package com.vallezo.android.sdk.path

import android.os.Build

private typealias CurrentSyncFilesPathSelectorFunc = () -> String

private object SyncFilesPathSelector : CurrentSyncFilesPathSelectorFunc {

    override fun invoke(): String {
        // VERSION_CODES.R is API 30, Android 11.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            KSyncFilePaths.kSyncExternalFilesPath
        } else {
            KSyncFilePaths.kSyncAppFilesPath
        }
    }
}
