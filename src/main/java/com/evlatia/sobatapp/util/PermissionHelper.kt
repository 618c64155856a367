/*
 * Checks runtime permissions and asks the system only for those not yet granted. The answer
 * arrives later in the activity's permission result callback, where isPermissionResultGranted
 * checks the request code and the first result.
 */
package com.evlatia.sobatapp.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionHelper(private val context: Context) {
    companion object {
        fun requestPermissionsIfNeeded(activity: Activity, requestCode: Int, vararg permissions: String): Boolean {
            val permsNeeded = mutableListOf<String>()
            // Every permission is checked, since the check runs before prev &&; with CAMERA
            // granted and a location permission denied, only the location one is requested. An
            // empty list yields true.
            val result = permissions.fold(true) { prev, perm ->
                val isPermissionGranted = ContextCompat.checkSelfPermission(activity, perm) == PackageManager.PERMISSION_GRANTED
                if (!isPermissionGranted) {
                    permsNeeded.add(perm)
                }
                prev && isPermissionGranted
            }
            if (result) {
                return true
            }
            ActivityCompat.requestPermissions(activity, permsNeeded.toTypedArray(), requestCode)
            return false
        }

        fun isPermissionResultGranted(requestCode: Int, expectingCode: Int, grantResults: IntArray): Boolean {
            // Only the first entry decides: results [GRANTED, DENIED] return true.
            return requestCode == expectingCode && grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED)
        }
    }

    fun hasFineLocationPermission() = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
}
