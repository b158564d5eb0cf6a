/*
 * Holds the fields shared by every geofence point and writes them to a Parcel, and reads them
 * back, in one fixed order: id, name, latitude, longitude, tags, location code, tracked.
 * Subclasses chain both constructors and writeToParcel through super and then append their own
 * fields, so a subclass's CREATOR reads back exactly what writeToParcel wrote. Points are created
 * only through a Builder subclass, whose generic self-type keeps chained setters returning the
 * concrete builder.
 */
package com.zalrotix.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A geofence point the server delivers. Points travel inside geofencing results, so they are
 * Parcelable.
 */
public abstract class GeoPoint implements Parcelable {

    private final long id;
    private final String name;
    private final double latitude;
    private final double longitude;
    private final String[] tags;
    private final String locationCode;
    private final boolean tracked;

    /**
     * Package-private, so only builders in this package can create points; the builder's values
     * are taken as they are, with no checks, and the tags array is stored, not copied.
     */
    GeoPoint(Builder<?, ?> builder) {
        id = builder.id;
        name = builder.name;
        latitude = builder.latitude;
        longitude = builder.longitude;
        tags = builder.tags;
        locationCode = builder.locationCode;
        tracked = builder.tracked;
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one without the other shifts every
     * later field, including those of subclasses.
     */
    GeoPoint(Parcel in) {
        id = in.readLong();
        name = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        tags = in.createStringArray();
        locationCode = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false.
        tracked = in.readInt() != 0;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * @return the point's tags, or null when it has none
     */
    public String[] getTags() {
        return tags;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public boolean isTracked() {
        return tracked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // A null tags array goes through writeStringArray and comes back as null from
        // createStringArray.
        dest.writeStringArray(tags);
        dest.writeString(locationCode);
        dest.writeInt(tracked ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds a point; every setter returns the concrete builder.
     */
    public abstract static class Builder<P extends GeoPoint, B extends Builder<P, B>> {
        private long id;
        private String name;
        private double latitude;
        private double longitude;
        private String[] tags;
        private String locationCode;
        private boolean tracked;

        Builder() {
        }

        public B setId(long id) {
            this.id = id;
            return self();
        }

        public B setName(String name) {
            this.name = name;
            return self();
        }

        public B setLatitude(double latitude) {
            this.latitude = latitude;
            return self();
        }

        public B setLongitude(double longitude) {
            this.longitude = longitude;
            return self();
        }

        public B setTags(String[] tags) {
            this.tags = tags;
            return self();
        }

        public B setLocationCode(String locationCode) {
            this.locationCode = locationCode;
            return self();
        }

        public B setTracked(boolean tracked) {
            this.tracked = tracked;
            return self();
        }

        /**
         * The cast holds because each concrete builder names itself as B, as GpsPoint.Builder does
         * with GeoPoint.Builder<GpsPoint, Builder>.
         */
        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public abstract P build();
    }
}
