/*
 * Carries the genre scan interval across a broadcast as a Parcelable. The public constructor
 * copies it from the client settings, writeToParcel writes it as one long, and CREATOR rebuilds it
 * through the private Parcel constructor.
 */
package com.zalrotix.core.geofencing.ble;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrotix.api.client.IBeaconGenreGeofencingSettings;

/**
 * The genre monitoring settings the "start" broadcast carries to BleGenreHandler_Receiver.
 */
class ScanSettings2 implements Parcelable {

    /**
     * The scan interval in milliseconds.
     */
    final long interval;

    ScanSettings2(IBeaconGenreGeofencingSettings settings) {
        interval = settings.getScanInterval();
    }

    private ScanSettings2(Parcel in) {
        // Reads the single long that writeToParcel writes, so both sides must change together.
        interval = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(interval);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScanSettings2> CREATOR = new Creator<ScanSettings2>() {
        @Override
        public ScanSettings2 createFromParcel(Parcel in) {
            return new ScanSettings2(in);
        }

        @Override
        public ScanSettings2[] newArray(int size) {
            return new ScanSettings2[size];
        }
    };
}
