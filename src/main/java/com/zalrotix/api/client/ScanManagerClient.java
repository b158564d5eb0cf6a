package com.zalrotix.api.client;

import com.zalrotix.api.task.Task;

/**
 * Sets the intervals of the SDK's shared scan loop.
 */
public interface ScanManagerClient {

    Task<Boolean> setSettings(ScanManagerSettings settings);
}
