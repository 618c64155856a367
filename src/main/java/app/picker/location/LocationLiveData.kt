/*
 * Streams device locations as LiveData from the fused provider, only while observed. onActive
 * first seeds the value with the last known location, if there is one, then subscribes for
 * periodic updates; onInactive removes the callback, so no updates arrive without observers.
 */
package app.picker.location

import android.content.Context
import android.location.Location
import android.util.Log
import androidx.lifecycle.LiveData
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

class LocationLiveData(context: Context) : LiveData<Location>() {

    private val tag = LocationLiveData::class.java.simpleName


    private val fusedClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }


    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult?) {
            result ?: return
            // Each location in a batch is set in turn, so observers see every one and the value
            // ends on the batch's last entry.
            for (location in result.locations) {
                value = location
            }
        }
    }


    private fun requestUpdates() {
        // A null looper delivers callbacks on the calling thread's looper, here the main thread
        // from onActive, which the value setter requires.
        fusedClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                null
        )
    }

    override fun onActive() {
        super.onActive()
        fusedClient.lastLocation
                .addOnSuccessListener { location -> location?.let { value = it } }
                .addOnFailureListener { Log.d(tag, it.message.toString()) }
        requestUpdates()
    }

    override fun onInactive() {
        super.onInactive()
        fusedClient.removeLocationUpdates(locationCallback)

    }

    companion object {
        /**
         * Shared by all instances: updates are wanted about every 5000 ms and may arrive as often
         * as every 1000 ms.
         */
        private val locationRequest = LocationRequest.create().apply {
            interval = 5000
            fastestInterval = 1000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

    }
}
