/*
 * Checks and requests runtime permissions. requestPermissions prompts only for the missing ones
 * and returns at once, so the outcome arrives later in the activity's permission-result callback,
 * where permissionsGranted interprets it for a given request code.
 */
package app.picker.location

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class LocationPermissions(private val context: Context) {

    companion object {

        fun requestPermissions(
                activity: Activity,
                requestCode: Int,
                vararg permissions: String
        ): Boolean {

            // Starts true, so an empty permission list counts as granted and shows no prompt.
            var granted = true
            val permissionsNeeded = ArrayList<String>()

            for (s in permissions) {
                val permissionCheck = ContextCompat.checkSelfPermission(activity, s)
                val hasPermission = permissionCheck == PackageManager.PERMISSION_GRANTED
                granted = granted && hasPermission
                if (!hasPermission) {
                    permissionsNeeded.add(s)
                }
            }

            if (granted) {
                return true
            } else {
                // For example, with fine and coarse location passed and only coarse granted, only
                // fine is requested and false is returned.
                ActivityCompat.requestPermissions(activity, permissionsNeeded.toTypedArray(), requestCode)
                return false
            }
        }

        fun permissionsGranted(
                requestCode: Int,
                expectedRequestCode: Int,
                grantResults: IntArray
        ): Boolean {
            if (requestCode == expectedRequestCode) {
                // Only the first result is read; an empty array, as from an interrupted request,
                // counts as not granted.
                return grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            }
            return false
        }

    }

    fun hasFineLocationPermission(): Boolean =
            ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED


}
