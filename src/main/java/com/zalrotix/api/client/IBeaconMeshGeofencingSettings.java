package com.zalrotix.api.client;

/**
 * Settings of {@link IBeaconMeshGeofencingClient#startGeofencing}. The beacon scan runs every
 * minute, the location is requested every five minutes, and the point cache has no size limit.
 */
public final class IBeaconMeshGeofencingSettings {

    private static final long SCAN_INTERVAL = 60 * 1000L;
    private static final long LOCATION_REQUEST_INTERVAL = 5 * 60 * 1000L;

    private final int jobId;
    private final int cacheExpirationDuration;

    private IBeaconMeshGeofencingSettings(Builder builder) {
        jobId = builder.jobId;
        cacheExpirationDuration = builder.cacheExpirationDuration;
    }

    public long getScanInterval() {
        return SCAN_INTERVAL;
    }

    public long getLocationRequestInterval() {
        return LOCATION_REQUEST_INTERVAL;
    }

    public long getCacheExpirationDuration() {
        return cacheExpirationDuration;
    }

    /**
     * @return the most points kept in the cache; 0 keeps all
     */
    public int getMaxCacheCount() {
        return 0;
    }

    public int getJobId() {
        return jobId;
    }

    public static final class Builder {
        private int jobId;
        private int cacheExpirationDuration;

        /**
         * @param jobId the JobScheduler id of the background fetch
         */
        public Builder setJobId(int jobId) {
            this.jobId = jobId;
            return this;
        }

        /**
         * @param cacheExpirationDuration how long (ms) fetched points stay cached
         */
        public Builder setCacheExpirationDuration(int cacheExpirationDuration) {
            this.cacheExpirationDuration = cacheExpirationDuration;
            return this;
        }

        public IBeaconMeshGeofencingSettings build() {
            return new IBeaconMeshGeofencingSettings(this);
        }
    }
}
