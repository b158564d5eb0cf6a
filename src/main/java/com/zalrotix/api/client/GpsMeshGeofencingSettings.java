package com.zalrotix.api.client;

/**
 * Settings of {@link GpsMeshGeofencingClient#startGeofencing}.
 */
public final class GpsMeshGeofencingSettings {

    private final int jobId;
    private final int cacheExpirationDuration;

    private GpsMeshGeofencingSettings(Builder builder) {
        jobId = builder.jobId;
        cacheExpirationDuration = builder.cacheExpirationDuration;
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

        public GpsMeshGeofencingSettings build() {
            return new GpsMeshGeofencingSettings(this);
        }
    }
}
