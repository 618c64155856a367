/*
 * Reads this app's version name and version code from the package manager, falling back to an
 * empty string or 0 when the info is missing.
 */
package com.evlatia.sobatapp.util

import android.content.Context
import android.os.Build

@Suppress("DEPRECATION")
object AppInfo {
    fun getVersionName(context: Context): String {
        val packageManager = context.packageManager
        val packageInfo = packageManager?.getPackageInfo(context.packageName, 0)
        return packageInfo?.versionName ?: ""
    }

    fun getVersionCode(context: Context): Int {
        val packageManager = context.packageManager
        val packageInfo = packageManager?.getPackageInfo(context.packageName, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // toInt keeps the low 32 bits of longVersionCode, which hold the plain versionCode.
            packageInfo?.longVersionCode?.toInt() ?: 0
        } else {
            packageInfo?.versionCode ?: 0
        }
    }
}
