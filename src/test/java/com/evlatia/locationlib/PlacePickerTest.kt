/*
 * Tests the place picker screen and its PlacePicker entry point under Robolectric. open() builds
 * an intent through PlacePicker.Builder from a plain host activity and starts PlacePickerActivity
 * with it. The map is reached through the map fragment, and the picker's own Geocoder through its
 * lazy fields, so the test can program addresses and move the camera. Results are read back from
 * the activity's result bundle. GPS status and location updates are observed as LiveData while
 * LocationManager's shadow changes the provider and the fix.
 */
package com.evlatia.locationlib

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import android.view.View
import app.picker.PlacePicker
import app.picker.location.GpsStatus
import app.picker.location.LocationHelper
import com.evlatia.locationlib.ui.PlacePickerActivity
import com.evlatia.sobatapp.awaitOnMain
import com.evlatia.sobatapp.locationOn
import com.evlatia.sobatapp.settle
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PlacePickerTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Runs every task queued on the main looper; used wherever a callback is delivered through the
     * looper rather than at once.
     */
    private val idle = { shadowOf(Looper.getMainLooper()).idle() }

    private fun open(): PlacePickerActivity {
        // A plain started Activity serves only as the context createIntent needs.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val intent = PlacePicker.Builder().setLocation(-6.175, 106.827).setZoom(17f)
            .setMapType(GoogleMap.MAP_TYPE_NORMAL).createIntent(host)
        return Robolectric.buildActivity(PlacePickerActivity::class.java, intent).setup().get()
    }

    private fun PlacePickerActivity.map(): GoogleMap {
        var map: GoogleMap? = null
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        // getMapAsync's callback runs during idle(), which sets map; map!! fails the test if it is
        // still null.
        idle()
        return map!!
    }

    /** The Geocoder the picker looks addresses up with (LocationHelper's). */
    private fun PlacePickerActivity.geocoder(): Geocoder {
        // A by lazy property keeps its Lazy in a field with the $delegate suffix; reading value
        // yields the picker's own helper. The same step on LocationHelper yields the exact
        // Geocoder whose shadow the test programs.
        val helper = PlacePickerActivity::class.java.getDeclaredField("geocoderHelper\$delegate")
            .apply { isAccessible = true }.get(this) as Lazy<*>
        val geocoder = LocationHelper::class.java.getDeclaredField("geocoder\$delegate")
            .apply { isAccessible = true }.get(helper.value) as Lazy<*>
        return geocoder.value as Geocoder
    }

    private fun PlacePickerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun mapOpensAtTheGivenPointAndMovesGeocodeIntoTheSheetAndChooseReturnsIt() {
        // Fine location is granted before open so the map turns on its my-location layer, checked
        // below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val picker = open()
        idle()
        val map = picker.map()
        // The camera target and zoom match the builder's -6.175 and 17f.
        assertEquals(-6.175, map.cameraPosition.target.latitude, 1e-9)
        assertEquals(17f, map.cameraPosition.zoom)
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType)
        assertTrue(map.isMyLocationEnabled)
        // The first geocode found nothing: the sheet keeps loading.
        settle()
        assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.progress_detail_address).visibility)

        // The shadow Geocoder is programmed before the camera moves, so the lookup for the new
        // point finds this address.
        shadowOf(picker.geocoder()).setFromLocation(listOf(Address(Locale.US).apply {
            featureName = "Monas"; thoroughfare = "Jl. Medan Merdeka"; subLocality = "Gambir"
            locality = "Jakarta Pusat"; subAdminArea = "Jakarta"; adminArea = "DKI Jakarta"
        }))
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(-6.2, 106.8), 17f))
        // The full address is awaited rather than read right after the move.
        assertTrue(awaitOnMain { picker.text(R.id.text_view_place_full_address).isNotEmpty() })
        // The text joins feature name, thoroughfare, sub-locality, locality, sub-admin area and
        // admin area in that order, with single spaces between them.
        assertEquals("Monas Jl. Medan Merdeka Gambir Jakarta Pusat Jakarta DKI Jakarta", picker.text(R.id.text_view_place_full_address))

        picker.findViewById<EditText>(R.id.edit_text_detail_address).setText("gate 2")
        // "gate 2" has 6 characters, shown against a limit of 255.
        assertEquals("6/255", picker.text(R.id.text_view_detail_adress_word_counter))
        picker.findViewById<View>(R.id.button_choose_address).performClick()
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The answer is a Bundle under the "result" extra; the chosen point is the camera target
        // after the move, -6.2 and 106.8, not the starting point.
        val result = shadowOf(picker).resultIntent.getBundleExtra("result")!!
        assertEquals(-6.2, result.getDouble("LATITUDE_KEY"), 1e-9)
        assertEquals(106.8, result.getDouble("LONGITUDE_KEY"), 1e-9)
        assertEquals("Monas Jl. Medan Merdeka Gambir Jakarta Pusat Jakarta DKI Jakarta", result.getString("DESCRIPTION_KEY"))
        assertEquals("gate 2", result.getString("ADDITIONAL_KEY"))

        // A new point with no address found yet keeps no description of the old one.
        shadowOf(picker.geocoder()).setFromLocation(emptyList())
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(-6.3, 106.9), 17f))
        settle()
        picker.findViewById<View>(R.id.button_choose_address).performClick()
        val moved = shadowOf(picker).resultIntent.getBundleExtra("result")!!
        assertEquals(-6.3, moved.getDouble("LATITUDE_KEY"), 1e-9)
        // The description is an empty string: neither null nor the earlier point's address.
        assertEquals("", moved.getString("DESCRIPTION_KEY"))
    }

    @Test
    fun backCancelsAndADeniedPermissionFinishes() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val picker = open()
        // Back sets RESULT_CANCELED and finishes.
        picker.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
        assertTrue(picker.isFinishing)

        // Denying on the shared application affects only pickers opened afterwards; the second
        // picker then asks with request code 2001.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val denied = open()
        assertEquals(2001, shadowOf(denied).lastRequestedPermission.requestCode)
        // The denial is delivered by hand with the same code, and the picker is expected to
        // finish.
        denied.onRequestPermissionsResult(2001, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(denied.isFinishing)
    }

    @Test
    fun gpsStatusFollowsTheProviderAndLocationsComeLastKnownFirst() {
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val statuses = mutableListOf<GpsStatus>()
        // GPS is enabled before observing, so the first status is Enabled; after it is turned off,
        // the last one is Disabled, each delivered by idle().
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // observeForever needs no lifecycle owner, so the observer stays active for the rest of
        // the test.
        PlacePicker(app).getGpsStatus().observeForever { statuses.add(it) }
        idle()
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        idle()
        assertTrue(statuses.first() is GpsStatus.Enabled)
        assertTrue(statuses.last() is GpsStatus.Disabled)

        locationOn(1.0, 2.0)
        val locations = mutableListOf<Location>()
        PlacePicker(app).getLocationUpdates().observeForever { locations.add(it) }
        idle()
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 3.0; longitude = 4.0 })
        idle()
        // The expected 1.0 then 3.0 means the point set by locationOn is delivered before the fix
        // simulated through the shadow manager.
        assertEquals(listOf(1.0, 3.0), locations.map { it.latitude })
    }
}
