/*
 * Value object for one iBeacon region, compared by UUID, major and minor. writeToParcel and the
 * Parcel constructor use the same order, one string then two ints, so a new field has to go in the
 * same place in both.
 */
package com.zalrotix.api.internal.beacon;

import android.os.Parcel;

import java.util.Objects;

/**
 * An iBeacon region: UUID, major and minor. Two events of the same region are equal, so scans
 * can group their RSSI values by event.
 */
public class BeaconRegionEvent extends BeaconEvent {

    private final String uuid;
    private final int major;
    private final int minor;

    public BeaconRegionEvent(String uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    protected BeaconRegionEvent(Parcel in) {
        this(in.readString(), in.readInt(), in.readInt());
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
    public boolean equals(Object o) {
        // This check also returns false for null.
        if (!(o instanceof BeaconRegionEvent)) {
            return false;
        }
        BeaconRegionEvent other = (BeaconRegionEvent) o;
        // For example, ("u", 1, 2) equals another ("u", 1, 2) but not ("u", 1, 3). Two null UUIDs
        // count as equal through Objects.equals.
        return major == other.major && minor == other.minor
                && Objects.equals(uuid, other.uuid);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal events share a hash code and
        // work as HashMap or HashSet keys.
        return Objects.hash(uuid, major, minor);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeInt(major);
        dest.writeInt(minor);
    }

    public static final Creator<BeaconRegionEvent> CREATOR = new Creator<BeaconRegionEvent>() {
        @Override
        public BeaconRegionEvent createFromParcel(Parcel in) {
            return new BeaconRegionEvent(in);
        }

        @Override
        public BeaconRegionEvent[] newArray(int size) {
            return new BeaconRegionEvent[size];
        }
    };
}
