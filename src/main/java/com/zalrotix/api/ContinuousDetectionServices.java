package com.zalrotix.api;

/**
 * Hands out the continuous detection client. Its getter comes with the continuous detection
 * feature.
 */
public final class ContinuousDetectionServices {

    private ContinuousDetectionServices() {
    }
}
