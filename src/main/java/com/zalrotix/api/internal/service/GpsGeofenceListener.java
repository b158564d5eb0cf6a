/*
 * Lists the calls the SDK makes on the GPS mesh plug-in: starting and stopping monitoring, sending
 * pushes for mesh ids, clearing data and a background fetch with a LogEntry. Each method takes a
 * Context.
 */
package com.zalrotix.api.internal.service;

import android.content.Context;

import com.zalrotix.api.internal.log.LogEntry;

import java.util.List;

/**
 * Plug-in of the GPS mesh geofencing, found through java.util.ServiceLoader.
 */
public interface GpsGeofenceListener {

    void startMonitoring(Context context);

    void stopMonitoring(Context context);

    void sendPushForMeshes(Context context, List<Long> meshIds, int triggerType, boolean force);

    void clearData(Context context);

    boolean backgroundFetch(Context context, LogEntry log);
}
