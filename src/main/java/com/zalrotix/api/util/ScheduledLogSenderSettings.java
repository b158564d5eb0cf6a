package com.zalrotix.api.util;

/**
 * Settings of {@link ScheduledLogSender#start}: how often the event log is sent and the
 * JobScheduler id of the periodic job.
 */
public final class ScheduledLogSenderSettings {

    private final long sendInterval;
    private final int jobId;

    private ScheduledLogSenderSettings(Builder builder) {
        sendInterval = builder.sendInterval;
        jobId = builder.jobId;
    }

    /**
     * @return the send interval in milliseconds
     */
    public long getSendInterval() {
        return sendInterval;
    }

    public int getJobId() {
        return jobId;
    }

    public static final class Builder {
        private long sendInterval;
        private int jobId;

        /**
         * @param sendInterval the send interval in milliseconds
         */
        public Builder setSendInterval(int sendInterval) {
            this.sendInterval = sendInterval;
            return this;
        }

        /**
         * @param jobId the JobScheduler id of the periodic send job
         */
        public Builder setJobId(int jobId) {
            this.jobId = jobId;
            return this;
        }

        public ScheduledLogSenderSettings build() {
            return new ScheduledLogSenderSettings(this);
        }
    }
}
