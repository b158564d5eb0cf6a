package com.zalrotix.api.client;

/**
 * Settings of {@link ContinuousDetectionClient#startMonitoring}.
 */
public final class ContinuousDetectionSettings {

    private final int jobId;

    private ContinuousDetectionSettings(Builder builder) {
        jobId = builder.jobId;
    }

    public int getJobId() {
        return jobId;
    }

    public static final class Builder {
        private int jobId;

        /**
         * @param jobId the JobScheduler id of the track log upload
         */
        public Builder setJobId(int jobId) {
            this.jobId = jobId;
            return this;
        }

        public ContinuousDetectionSettings build() {
            return new ContinuousDetectionSettings(this);
        }
    }
}
