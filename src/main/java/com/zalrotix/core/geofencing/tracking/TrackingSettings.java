/*
 * Parcelable copy of the continuous detection job id, built from ContinuousDetectionSettings and
 * flattened to a single int.
 */
package com.zalrotix.core.geofencing.tracking;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrotix.api.client.ContinuousDetectionSettings;

/**
 * The continuous detection settings as the start broadcast carries them (extra "settings").
 */
public class TrackingSettings implements Parcelable {
    public static final Creator<TrackingSettings> CREATOR = new Creator<TrackingSettings>() {
        @Override
        public TrackingSettings createFromParcel(Parcel source) {
            // Reads the single int that writeToParcel writes, so both must change together if a
            // field is added.
            return new TrackingSettings(source.readInt());
        }

        @Override
        public TrackingSettings[] newArray(int size) {
            return new TrackingSettings[size];
        }
    };

    /**
     * The JobScheduler id of the track log upload.
     */
    final int jobId;

    TrackingSettings(ContinuousDetectionSettings settings) {
        // Only the job id is copied, and a null settings object throws NullPointerException here.
        this(settings.getJobId());
    }

    /**
     * Kept private because the parcel creator and the settings constructor are its only callers.
     */
    private TrackingSettings(int jobId) {
        this.jobId = jobId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(jobId);
    }
}
