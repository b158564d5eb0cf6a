/*
 * Identifies a beacon point by UUID text and integer major and minor. Both constructors hand the
 * shared fields to the BeaconPoint superclass and then take uuid, major and minor. writeToParcel
 * appends those three after the superclass data, in the order the Parcel constructor reads them.
 */
package com.zalrotix.api;

import android.os.Parcel;

/**
 * An iBeacon point, known by its beacon's UUID, major and minor.
 */
public final class IBeaconPoint extends BeaconPoint {

    private final String uuid;
    private final int major;
    private final int minor;

    private IBeaconPoint(Builder builder) {
        super(builder);
        uuid = builder.uuid;
        major = builder.major;
        minor = builder.minor;
    }

    /**
     * Reads uuid, major and minor after the superclass fields; this order must match
     * writeToParcel.
     */
    private IBeaconPoint(Parcel in) {
        super(in);
        uuid = in.readString();
        major = in.readInt();
        minor = in.readInt();
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    @Override
    public IBeaconPoint toIBeaconPoint() {
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(uuid);
        dest.writeInt(major);
        dest.writeInt(minor);
    }

    /**
     * Android rebuilds parcelled instances through this CREATOR and the private Parcel
     * constructor.
     */
    public static final Creator<IBeaconPoint> CREATOR = new Creator<IBeaconPoint>() {
        @Override
        public IBeaconPoint createFromParcel(Parcel in) {
            return new IBeaconPoint(in);
        }

        @Override
        public IBeaconPoint[] newArray(int size) {
            return new IBeaconPoint[size];
        }
    };

    /**
     * Names itself as B, so shared setters such as setId return this builder and can be chained
     * with setUuid, setMajor and setMinor.
     */
    public static final class Builder extends GeoPoint.Builder<IBeaconPoint, Builder> {
        private String uuid;
        private int major;
        private int minor;

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setMajor(int major) {
            this.major = major;
            return this;
        }

        public Builder setMinor(int minor) {
            this.minor = minor;
            return this;
        }

        @Override
        public IBeaconPoint build() {
            return new IBeaconPoint(this);
        }
    }
}
