package com.zalrotix.api.client;

import com.zalrotix.api.task.Task;

/**
 * Continuous detection: a tracking log of the device's location and surroundings.
 */
public interface ContinuousDetectionClient {

    Task<Void> startMonitoring(ContinuousDetectionSettings settings);

    Task<Void> stopMonitoring();

    Task<Boolean> isRunning();

    void setExternalParameters(String[] params);
}
