package com.zalrotix.api.internal.data;

/**
 * A continuous-detection log waiting for upload (DbSession table TrackLog); body is its JSON.
 */
public class TrackLog {
    public long id;
    public String body;
}
