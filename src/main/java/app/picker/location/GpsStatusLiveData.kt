/*
 * Publishes whether the GPS provider is on, as a LiveData that listens for provider-change
 * broadcasts only while it has active observers. onActive registers the receiver and posts the
 * current state at once, each broadcast re-reads the state, and onInactive unregisters the
 * receiver.
 */
package app.picker.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.lifecycle.LiveData

class GpsStatusLiveData(private val context: Context) : LiveData<GpsStatus>() {

    private fun updateStatus() {
        // postValue lets this run from whatever thread delivers the broadcast; observers receive
        // the value on the main thread.
        postValue(
                if (isGpsEnabled()) GpsStatus.Enabled("GPS Enabled")
                else GpsStatus.Disabled("GPS Disabled")
        )
    }


    private val gpsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateStatus()
        }
    }


    private fun isGpsEnabled(): Boolean {
        // A failure while getting the service or querying the provider reports GPS as off.
        return try {
            val service = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            service.isProviderEnabled(LocationManager.GPS_PROVIDER)
        } catch (exception: Exception) {
            false
        }
    }


    private fun registerGpsReceiver(): Intent? =
            context.registerReceiver(
                    gpsReceiver,
                    IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
            )

    private fun unregisterGpsReceiver() {
        context.unregisterReceiver(gpsReceiver)
    }

    override fun onInactive() {
        unregisterGpsReceiver()
    }

    override fun onActive() {
        registerGpsReceiver()
        updateStatus()
    }


}
