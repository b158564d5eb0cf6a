package com.zalrotix.api.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of {@link WifiNearbyGeofencingClient#startGeofencing}.
 */
public final class WifiNearbyGeofencingSettings {

    private final List<String> ssidFilters;
    private final int jobId;
    private final int cacheExpirationDuration;

    private WifiNearbyGeofencingSettings(Builder builder) {
        ssidFilters = new ArrayList<>(builder.ssidFilters);
        jobId = builder.jobId;
        cacheExpirationDuration = builder.cacheExpirationDuration;
    }

    public int getJobId() {
        return jobId;
    }

    public static final class Builder {
        private final List<String> ssidFilters = new ArrayList<>();
        private int jobId;
        private int cacheExpirationDuration;

        /**
         * @param ssids the SSIDs whose access points are looked up
         */
        public Builder addSsidFilters(List<String> ssids) {
            ssidFilters.addAll(ssids);
            return this;
        }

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

        public WifiNearbyGeofencingSettings build() {
            return new WifiNearbyGeofencingSettings(this);
        }
    }
}
