/*
 * Stand-in for Google Play services' fused location API, which is absent from the device here:
 * the client reads the platform LocationManager instead.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
