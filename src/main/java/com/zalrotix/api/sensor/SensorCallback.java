package com.zalrotix.api.sensor;

import com.zalrotix.api.internal.error.ErrorCode;

/**
 * Told when a sensor client cannot start its sensor.
 */
public interface SensorCallback {

    void onError(ErrorCode errorCode, String message);
}
