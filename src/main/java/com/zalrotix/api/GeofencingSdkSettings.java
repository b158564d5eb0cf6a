package com.zalrotix.api;

import com.zalrotix.api.internal.log.EventStoreProvider;

/**
 * Settings passed to {@link GeofencingSdk#initialize}.
 */
public final class GeofencingSdkSettings {

    private final String apiKey;

    private final long maxLogCount;

    private GeofencingSdkSettings(Builder builder) {
        this.apiKey = builder.apiKey;
        this.maxLogCount = builder.maxLogCount;
    }

    /**
     * @return the API key the SDK's requests are signed with
     */
    String getKey() {
        return apiKey;
    }

    EventStoreProvider.Config getEventStoreConfig() {
        return new EventStoreProvider.Config(maxLogCount);
    }

    public static final class Builder {
        private String apiKey;
        private long maxLogCount;

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        /**
         * @param maxLogCount the most event-log entries kept; 0 keeps all
         */
        public Builder setMaxLogCount(long maxLogCount) {
            this.maxLogCount = maxLogCount;
            return this;
        }

        public GeofencingSdkSettings build() {
            return new GeofencingSdkSettings(this);
        }
    }
}
