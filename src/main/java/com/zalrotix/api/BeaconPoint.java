/*
 * A GeoPoint that converts to an iBeacon point; only code in this package can construct one.
 */
package com.zalrotix.api;

import android.os.Parcel;

/**
 * A beacon point.
 */
public abstract class BeaconPoint extends GeoPoint {

    BeaconPoint(Builder<?, ?> builder) {
        super(builder);
    }

    BeaconPoint(Parcel in) {
        super(in);
    }

    public abstract IBeaconPoint toIBeaconPoint();
}
