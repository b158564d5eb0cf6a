package com.zalrotix.api;

import com.zalrotix.api.internal.log.EventStoreProvider;

/**
 * Settings passed to {@link GeofencingSdk#initialize}.
 */
public final class GeofencingSdkSettings {

    private final long maxLogCount;

    private GeofencingSdkSettings(Builder builder) {
        this.maxLogCount = builder.maxLogCount;
    }

    EventStoreProvider.Config getEventStoreConfig() {
        return new EventStoreProvider.Config(maxLogCount);
    }

    public static final class Builder {
        private long maxLogCount;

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
