/*
 * Public API to register a receiver class for one sensor type, unregister it, and ask whether
 * sensing runs, each answering through a Task.
 */
package com.zalrotix.core.geofencing.sensor;

import android.content.BroadcastReceiver;

import com.zalrotix.api.task.Task;

public interface SensorManager2 {

    Task<Void> register(SensorRequest sensorRequest, SensorType type, Class<? extends BroadcastReceiver> receiverClass);

    Task<Void> unregister(Class<? extends BroadcastReceiver> receiverClass);

    Task<Boolean> isRunning();

}
