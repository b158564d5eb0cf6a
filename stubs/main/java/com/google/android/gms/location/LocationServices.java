// Stand-in for play-services-location's LocationServices: the fused location provider of the Google
// Play services app, which no machine here has, is replaced by one that hands on to
// android.location.LocationManager (see FusedLocationProviderClient here).
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
