/*
 * Copies the iBeacon mesh client settings into five final fields and carries them as a Parcelable,
 * so the start broadcast can hold them. The fields are three longs (scan interval, location
 * request interval, cache expiration) followed by two ints (the cache maximum and the job id).
 */
package com.zalrotix.core.geofencing.blemesh;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrotix.api.client.IBeaconMeshGeofencingSettings;

/**
 * BleMeshクライアントの設定を保持するクラスです。
 */
class MeshSettings implements Parcelable {
    final long scanInterval;
    final long locationRequestInterval;
    final long cacheExpirationDuration;
    final int maxCacheCount;
    final int jobId;

    /**
     * Must read in exactly the order writeToParcel writes. Any change to one side needs the same
     * change on the other.
     */
    private MeshSettings(Parcel in) {
        this.scanInterval = in.readLong();
        this.locationRequestInterval = in.readLong();
        this.cacheExpirationDuration = in.readLong();
        this.maxCacheCount = in.readInt();
        this.jobId = in.readInt();
    }

    /**
     * Values are copied once from the client settings, and the fields are final.
     */
    MeshSettings(IBeaconMeshGeofencingSettings settings) {
        this.scanInterval = settings.getScanInterval();
        this.locationRequestInterval = settings.getLocationRequestInterval();
        this.cacheExpirationDuration = settings.getCacheExpirationDuration();
        this.maxCacheCount = settings.getMaxCacheCount();
        this.jobId = settings.getJobId();
    }

    public static final Creator<MeshSettings> CREATOR = new Creator<MeshSettings>() {
        @Override
        public MeshSettings createFromParcel(Parcel in) {
            return new MeshSettings(in);
        }

        @Override
        public MeshSettings[] newArray(int size) {
            return new MeshSettings[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Three longs then two ints is the order the Parcel constructor reads; swapping any two
        // writes would shift every value read after them.
        dest.writeLong(scanInterval);
        dest.writeLong(locationRequestInterval);
        dest.writeLong(cacheExpirationDuration);
        dest.writeInt(maxCacheCount);
        dest.writeInt(jobId);
    }
}
