/*
 * Lists the calls the SDK makes on the Wi-Fi nearby plug-in: start, stop, a background fetch with
 * a LogEntry, clearing data and passing on transitions for point ids. Each method takes a Context.
 */
package com.zalrotix.api.internal.service;

import android.content.Context;

import com.zalrotix.api.internal.log.LogEntry;

import java.util.List;

/**
 * Plug-in of the Wi-Fi nearby geofencing, found through java.util.ServiceLoader.
 */
public interface GeofenceListener {

    void start(Context context);

    void stop(Context context);

    boolean runBackgroundFetch(Context context, LogEntry logEvent);

    void clearData(Context context);

    void onTransition(Context context, List<Long> ids, int transitionType, boolean isRepeating);
}
