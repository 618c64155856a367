/*
 * Sends the device's last known position to the server as a GraphQL mutation, but only for a
 * logged-in user with GPS and network enabled. trackLocation makes those checks and handles every
 * failure by printing it. sendCurrentLocationToServer builds the coordinate parameters, runs the
 * request on the IO dispatcher and turns GraphQL errors into a NetworkException.
 */
package com.evlatia.sobatapp.locationtracker

import android.content.Context
import graphql.data.source.ResponseSource
import app.graphql.model.CacheStrategy
import app.graphql.model.GraphqlCacheStrategy
import app.graphql.model.GraphqlRequest
import app.network.exception.NetworkException
import app.picker.location.LocationHelper
import app.user.session.UserSession
import com.evlatia.sobatapp.response.SobatGPSTrackResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocationTracker(private val context: Context, private val userSession: UserSession, private val repository: ResponseSource) {

    suspend fun trackLocation() {
        try {
            if (!userSession.isLoggedIn()) {
                return
            }
            val sendLocationToServer = LocationHelper(context.applicationContext).isGpsAndNetworkEnabled()
            if (sendLocationToServer) {
                sendCurrentLocationToServer()
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private suspend fun sendCurrentLocationToServer(): Boolean {
        val location = LocationHelper(context.applicationContext).getLastLocation()
        val params = mapOf<String, Any>(
            LATITUDE to location.latitude,
            LONGITUDE to location.longitude,
            DEVICE to ANDROIDAPPS
        )
        // ALWAYS_CLOUD forces a network fetch rather than a cached answer, and only this request
        // leaves the caller's dispatcher.
        val data = withContext(Dispatchers.IO) {
            val request = GraphqlRequest(getMutationQuery(), SobatGPSTrackResponse::class.java, params)
            val strategy = GraphqlCacheStrategy.Builder(CacheStrategy.ALWAYS_CLOUD).build()
            repository.fetchResponse(listOf(request), strategy)
        }
        val errors = data.getErrors(SobatGPSTrackResponse::class.java)
        if (errors.isNullOrEmpty()) {
            val response: SobatGPSTrackResponse = data.getInstance(SobatGPSTrackResponse::class.java)
            // Returns true only when status is exactly the string true, and trackLocation ignores
            // this result.
            val status = response.partnerAppSobatGPSTrack.getValue()
            return status == "true"
        }
        // Joins the non-null error messages, so two errors with messages a and b give "a, b".
        throw NetworkException(errors.mapNotNull { it.message }.joinToString(", "))
    }

    companion object {

        private const val LATITUDE = "Lat"
        private const val LONGITUDE = "Lng"
        private const val DEVICE = "Device"
        private const val ANDROIDAPPS = "android-apps"

        /**
         * Each ${"$"}$LATITUDE renders as $Lat, so the variables Lat, Lng and Device match the
         * keys of the params map.
         */
        private val mutationQuery = """
           mutation gpsTrack(${"$"}$LATITUDE: Float!, ${"$"}$LONGITUDE: Float!, ${"$"}$DEVICE: String!){
            partnerAppSobatGPSTrack(latitude:${"$"}$LATITUDE, longitude: ${"$"}$LONGITUDE, device_source:${"$"}$DEVICE) {
              status
              error
            }}
        """

        private fun getMutationQuery() = mutationQuery
    }
}
