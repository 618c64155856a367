package com.common.config

/**
 * Build facts. VERSION_NAME is the manifest's android:versionName: change both together.
 */
object BuildInfo {
    const val VERSION_NAME = "1.0"
}
