/*
 * Lists the calls the SDK makes on the iBeacon mesh plug-in: starting and stopping the mesh,
 * fetching geofences for point ids, setting the scan mode, clearing data and handling a fetch
 * result with a LogEntry. Each method takes a Context.
 */
package com.zalrotix.api.internal.service;

import android.content.Context;

import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.state.AppState.ScanMode;

import java.util.List;

/**
 * Plug-in of the iBeacon mesh geofencing, found through java.util.ServiceLoader.
 */
public interface BleGeofenceListener {

    boolean handleFetchResult(Context context, LogEntry log);

    void fetchGeofences(Context context, List<Long> pointIds, int type, boolean isPush);

    void startMesh(Context context);

    void stopMesh(Context context);

    void clearAll(Context context);

    void setMode(Context context, ScanMode mode);
}
