/*
 * Gson model of the GPS tracking mutation result, exposing only its nullable status string.
 */
package com.evlatia.sobatapp.response

import com.google.gson.annotations.SerializedName

data class SobatGPSTrackResponse(@SerializedName("partnerAppSobatGPSTrack") val partnerAppSobatGPSTrack: GPSTrackPayload) {
    data class GPSTrackPayload(private val status: String?) {
        fun getValue(): String? {
            return status
        }
    }
}
