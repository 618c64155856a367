/*
 * Wraps one-off location queries in suspend functions: a provider check, the fused client's last
 * known location, and reverse geocoding of coordinates. The fused client and geocoder are created
 * on first use and reused by later calls on the same instance.
 */
package app.picker.location

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class LocationHelper(private val context: Context) {


    private val locationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(context)
    }


    private val geocoder: Geocoder by lazy {
        Geocoder(context)
    }


    /**
     * Limits reverse geocoding to at most one address per lookup.
     */
    private val maxResults: Int  = 1


    suspend fun isGpsAndNetworkEnabled(): Boolean {
        val service = (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        val gps = service.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        // True only when both providers are on; GPS on with network off, or the reverse, gives
        // false.
        return gps && network
    }


    /**
     * Bridges the Task callbacks to a coroutine. Success resumes with the location, and failure,
     * or no last location at all, throws at the caller.
     */
    suspend fun getLastLocation(): Location = suspendCoroutine { cont ->
        locationClient.lastLocation.apply {
            addOnSuccessListener {
                if (it != null) cont.resume(it) else cont.resumeWithException(IllegalStateException("no last known location"))
            }
            addOnFailureListener { cont.resumeWithException(it) }
        }
    }


    /**
     * Returns the geocoder's address list for the point, at most maxResults entries long.
     */
    suspend fun getAddresses(latitude: Double, longitude: Double) = geocoder.getFromLocation(
            latitude,
            longitude,
            maxResults
    )

}
