/*
 * Carries two settings values, a long and an int, as an immutable Parcelable so they can travel
 * inside an Android Intent or Bundle. CREATOR rebuilds an instance through the private Parcel
 * constructor, which must read fields in the same order writeToParcel writes them.
 */
package com.zalrotix.api.pushlib.core.geofencing.settings;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The push library's settings (PushManager.setSettings) in the broadcast to
 * SettingsHandler_Receiver.
 */
class PushSettings implements Parcelable {

    final long availableTime;

    final int maxCacheCount;

    PushSettings(long availableTime, int maxCacheCount) {
        this.availableTime = availableTime;
        this.maxCacheCount = maxCacheCount;
    }

    /**
     * Reads the long before the int, so reordering either this or writeToParcel alone would
     * corrupt both values.
     */
    private PushSettings(Parcel in) {
        availableTime = in.readLong();
        maxCacheCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(availableTime);
        dest.writeInt(maxCacheCount);
    }

    @Override
    public int describeContents() {
        // Returns 0 because only a long and an int are written, so no special contents are
        // flagged.
        return 0;
    }

    public static final Creator<PushSettings> CREATOR = new Creator<PushSettings>() {
        @Override
        public PushSettings createFromParcel(Parcel in) {
            return new PushSettings(in);
        }

        @Override
        public PushSettings[] newArray(int size) {
            return new PushSettings[size];
        }
    };
}
