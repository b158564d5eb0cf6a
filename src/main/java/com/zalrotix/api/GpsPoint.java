/*
 * Extends GeoPoint with an integer radius; its parcel form is the GeoPoint fields followed by the
 * radius, written and read in that order.
 */
package com.zalrotix.api;

import android.os.Parcel;

/**
 * A GPS point: a circle of the given radius (m) around its location.
 */
public final class GpsPoint extends GeoPoint {

    private final int radius;

    private GpsPoint(Builder builder) {
        super(builder);
        radius = builder.radius;
    }

    private GpsPoint(Parcel in) {
        super(in);
        // Must stay the last read, matching where writeToParcel appends the radius.
        radius = in.readInt();
    }

    public int getRadius() {
        return radius;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(radius);
    }

    /**
     * Android needs this static CREATOR to rebuild a GpsPoint from a Parcel, which it does through
     * the private Parcel constructor.
     */
    public static final Creator<GpsPoint> CREATOR = new Creator<GpsPoint>() {
        @Override
        public GpsPoint createFromParcel(Parcel in) {
            return new GpsPoint(in);
        }

        @Override
        public GpsPoint[] newArray(int size) {
            return new GpsPoint[size];
        }
    };

    public static final class Builder extends GeoPoint.Builder<GpsPoint, Builder> {
        private int radius;

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        @Override
        public GpsPoint build() {
            return new GpsPoint(this);
        }
    }
}
