/*
 * Common sensor contract: start with intents and an error callback, stop with intents.
 */
package com.zalrotix.api.sensor;

import com.zalrotix.core.geofencing.sensor.SensorIntents;

public interface SensorClient {
    void stop(SensorIntents sensorIntents);

    void start(SensorIntents sensorIntents, SensorCallback callback);
}
