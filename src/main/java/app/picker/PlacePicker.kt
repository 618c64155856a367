/*
 * Gives callers two entry points: a Context-bound factory for GPS-status and location-update
 * LiveData objects, and a nested Builder that gathers map settings and packs them into an Intent
 * for PlacePickerActivity. Builder setters return the same builder, so calls chain before
 * createIntent.
 */
package app.picker

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.picker.location.GpsStatusLiveData
import app.picker.location.LocationLiveData
import com.google.android.gms.maps.GoogleMap
import com.evlatia.locationlib.R
import com.evlatia.locationlib.ui.PlacePickerActivity

class PlacePicker(
        private val context: Context
) {

    /**
     * Each call builds a new LiveData with its own listener, so separate calls do not share state.
     */
    fun getGpsStatus(): GpsStatusLiveData {
        return GpsStatusLiveData(context)
    }


    fun getLocationUpdates(): LocationLiveData {
        return LocationLiveData(context)
    }

    class Builder {


        private var latitude = 23234.234
        private var longitude = 234.342234
        private var zoom = 20F
        private var markerIcon = R.drawable.ic_place_pin_picker
        private var mapType = GoogleMap.MAP_TYPE_NORMAL

        fun setLocation(latitude: Double, longitude: Double): Builder = apply {
            this.latitude = latitude
            this.longitude = longitude
        }

        fun setZoom(zoom: Float): Builder = apply {
            this.zoom = zoom
        }

        fun setMapType(mapType: Int): Builder = apply {
            this.mapType = mapType
        }

        /**
         * Extras hold Double, Double, Float, Int and Int values under these keys, so the receiving
         * activity must read each key with the matching type; the marker always holds its default
         * drawable, as no setter changes it.
         */
        fun createIntent(activity: Activity): Intent {
            val intent = Intent(activity, PlacePickerActivity::class.java)
            intent.putExtra("LATITUDE_INTENT", latitude)
            intent.putExtra("LONGITUDE_INTENT", longitude)
            intent.putExtra("ZOOM_INTENT", zoom)
            intent.putExtra("MARKER_INTENT", markerIcon)
            intent.putExtra("MAP_TYPE_INTENT", mapType)
            return intent
        }


    }

}
