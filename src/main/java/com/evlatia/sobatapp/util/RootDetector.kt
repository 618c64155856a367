/*
 * Offers two checks that give false on errors. isRooted tries build tags, then known su file
 * paths, then running which su, stopping at the first hit. isMockLocation reports whether a
 * location fix came from a mock source.
 */
package com.evlatia.sobatapp.util

import android.content.Context
import android.location.Location
import android.os.Build
import android.provider.Settings
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

object RootDetector {
    private fun hasTestKeys(): Boolean {
        val buildTags = Build.TAGS
        return buildTags != null && buildTags.contains("test-keys")
    }

    private fun hasSuBinaryFile(): Boolean {
        val paths = arrayOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/su/bin/su"
        )

        for (path in paths) {
            if (File(path).exists()) {
                return true
            }
        }

        return false
    }

    private fun hasSuCommand(): Boolean {
        var process: Process? = null
        return try {
            // Spawns a process, so it is tried last in isRooted; any output line means su was
            // found.
            process = Runtime.getRuntime().exec(arrayOf("/system/xbin/which", "su"))
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            reader.readLine() != null
        } catch (t: Throwable) {
            false
        } finally {
            // Destroyed in every case so the child process doesn't linger.
            process?.destroy()
        }
    }

    fun isRooted(): Boolean {
        return try {
            hasTestKeys() || hasSuBinaryFile() || hasSuCommand()
        } catch (e: Exception) {
            false
        }
    }

    fun isMockLocation(location: Location, context: Context): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                location.isFromMockProvider
            } else {
                // Before API 18 the global setting is read; a null value throws at !!, caught
                // below as false, and any value other than "0" counts as mock.
                val mockLocation = Settings.Secure.getString(context.contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION)!!
                mockLocation != "0"
            }
        } catch (e: Exception) {
            false
        }
    }
}
