/*
 * Lets the user pick a map location. Once fine location permission is held, it shows a map set up
 * from intent extras, with a centre marker and the bottom sheet. Each camera stop stores the
 * target, geocodes it in a coroutine and fills the sheet with the first address. Each camera move
 * lifts the marker and can hide a visible sheet. The sheet's choose button returns the
 * coordinates, geocoded description and typed text as RESULT_OK; back returns RESULT_CANCELED.
 */
package com.evlatia.locationlib.ui

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.picker.R
import app.picker.location.LocationHelper
import app.picker.location.LocationPermissions
import app.picker.location.safeLaunch
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class PlacePickerActivity :
    AppCompatActivity(),
    OnMapReadyCallback,
    CoroutineScope {

    private lateinit var mMap: GoogleMap

    /**
     * A supervisor job keeps one failed child from cancelling the scope; onDestroy cancels it to
     * stop any pending geocoding.
     */
    private val job = SupervisorJob()

    private var isSheetPinned: Boolean = false
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var zoom: Float = 0f
    private var markerIcon: Int = -1
    private var mapType: Int = GoogleMap.MAP_TYPE_NORMAL

    private lateinit var markerImage: ImageView
    private lateinit var bottomSheet: CurrentPlaceChosenBottomSheet



    private val geocoderHelper by lazy { LocationHelper(this) }

    /**
     * Coroutines launched in this scope run on IO unless they name another dispatcher.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    private val locationPermissionRequestCode = 2001
    /**
     * Geocoded text for the current target, empty until a lookup for that target succeeds.
     */
    private var description = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The UI is built only while permission is held, which the my-location layer in onMapReady
        // needs.
        if (LocationPermissions(this).hasFineLocationPermission()) {
            initUi()
        } else {
            LocationPermissions.requestPermissions(
                activity = this,
                requestCode = locationPermissionRequestCode,
                ACCESS_FINE_LOCATION
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED, Intent())
        super.onBackPressed()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == locationPermissionRequestCode) {
            // Other request codes are ignored; on denial the activity finishes without setting a
            // result, so the caller gets the default RESULT_CANCELED.
            if (LocationPermissions.permissionsGranted(requestCode, locationPermissionRequestCode, grantResults)) {
                initUi()
            } else {
                finish()
            }
        }
    }

    private fun readIntentExtras() {
        // Each extra falls back to a default when absent; zoom also becomes the map's maximum zoom
        // in onMapReady.
        latitude = intent.getDoubleExtra("LATITUDE_INTENT", 23234.234)
        longitude = intent.getDoubleExtra("LONGITUDE_INTENT", 234.342234)
        zoom = intent.getFloatExtra("ZOOM_INTENT", 20f)
        markerIcon = intent.getIntExtra("MARKER_INTENT", R.drawable.ic_place_pin_picker)
        mapType = intent.getIntExtra("MAP_TYPE_INTENT", GoogleMap.MAP_TYPE_NORMAL)
    }

    private fun initUi() {
        // Content must be set before setupMapAndMarker looks up the fragment and views, and extras
        // must be read before the marker drawable and the camera use them.
        setContentView(R.layout.activity_place_picker)
        readIntentExtras()
        setupMapAndMarker()
    }

    private fun setupMapAndMarker() {
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady is called later, once the map is ready.
        mapFragment.getMapAsync(this)

        markerImage = findViewById(R.id.marker_image_view)
        bottomSheet = findViewById(R.id.bottom_sheet)
        markerImage.setImageDrawable(
            ContextCompat.getDrawable(this, markerIcon)
        )

        // description holds what the last finished lookup stored; it is empty if the lookup for
        // the current target is still running or found nothing.
        bottomSheet.setOnChooseListener { additionalAddress ->
            val resultBundle = Bundle().apply {
                putDouble("LATITUDE_KEY", latitude)
                putDouble("LONGITUDE_KEY", longitude)
                putString("DESCRIPTION_KEY", description)
                putString("ADDITIONAL_KEY", additionalAddress)
            }

            val resultIntent = Intent().apply {
                putExtra("result", resultBundle)
            }

            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    private fun handleCameraIdle() {
        // Returns the marker to rest from the lifted position set in onCameraMove.
        markerImage.animate()
            .translationY(0f)
            .setInterpolator(OvershootInterpolator())
            .setDuration(250)
            .start()

        bottomSheet.showLoading()

        val target = mMap.cameraPosition.target
        latitude = target.latitude
        // Stored on the main thread before the launch; the old description no longer fits them.
        longitude = target.longitude
        description = ""

        // Resolve the camera target to an address and show it in the sheet
        safeLaunch(this) {
            val result = geocoderHelper.getAddresses(target.latitude, target.longitude)
            // An empty result posts nothing, so the sheet keeps its spinner and description stays
            // empty.
            if (result.isNotEmpty()) {
                val address = result.first()

                val placeName = address.featureName ?: "-"
                val addressText = buildString {
                    // Missing parts become empty but keep their separators, e.g. only locality "L"
                    // gives "  L  ", trimmed to "L"; with no part at all the text is empty.
                    append(address.thoroughfare ?: "").append(' ')
                    append(address.subLocality ?: "").append(' ')
                    append(address.locality ?: "").append(' ')
                    append(address.subAdminArea ?: "").append(' ')
                    append(address.adminArea ?: "")
                }.trim()

                // Views and fields are only touched on the main thread, and only while the camera
                // still rests on this target.
                launch(Dispatchers.Main) {
                    // Compared exactly with the fields set on the latest camera stop; if the
                    // camera has since stopped elsewhere, this older result is dropped.
                    if (target.latitude == latitude && target.longitude == longitude) {
                        description = "$placeName $addressText"
                        bottomSheet.setPlaceInfo(placeName, addressText)
                    }
                }
            }
        }
    }

    private fun onCameraMove(reason: Int) {
        // Only a resting marker is lifted, so start events during the animation or while it is
        // lifted do nothing; at -75 it waits until handleCameraIdle resets it to 0.
        if (markerImage.translationY == 0f) {
            markerImage.animate()
                .translationY(-75f)
                .setInterpolator(OvershootInterpolator())
                .setDuration(250)
                .start()

            if (bottomSheet.isSheetVisible() && !isSheetPinned) {
                // On a visible sheet this sets the state to hidden while the camera moves.
                bottomSheet.refreshSheetState()
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.setMapType(mapType)
        // This needs fine location permission, which is held on every path that reaches
        // getMapAsync.
        mMap.setMyLocationEnabled(true)
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), zoom))
        // The starting zoom is also the upper limit, so the user can zoom out but cannot zoom in
        // past it.
        mMap.setMaxZoomPreference(zoom)

        // The listeners are set after the first camera move; camera idle drives geocoding and move
        // start lifts the marker.
        mMap.setOnCameraIdleListener { handleCameraIdle() }
        mMap.setOnCameraMoveStartedListener { reason -> onCameraMove(reason) }
    }
}
