/*
 * A static factory for the continuous detection client; the private constructor keeps it from
 * being instantiated.
 */
package com.zalrotix.api;

import android.content.Context;

import com.zalrotix.api.client.ContinuousDetectionClient;
import com.zalrotix.core.geofencing.tracking.ContinuousDetectionClientImpl;

/**
 * Hands out the continuous detection client.
 */
public final class ContinuousDetectionServices {

    private ContinuousDetectionServices() {
    }

    public static ContinuousDetectionClient getContinuousDetectionClient(Context context) {
        // Builds a new implementation on every call, so two calls return two distinct clients.
        return new ContinuousDetectionClientImpl(context);
    }
}
