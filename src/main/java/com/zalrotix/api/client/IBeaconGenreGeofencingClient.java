package com.zalrotix.api.client;

import android.app.PendingIntent;

import com.zalrotix.api.group.Genre;
import com.zalrotix.api.task.Task;

import java.util.List;

/**
 * iBeacon genre geofencing: the genres are prepared first; enter and exit results go to the given
 * PendingIntent.
 */
public interface IBeaconGenreGeofencingClient {

    Task<Void> prepare(List<Genre> genres);

    Task<Void> startGeofencing(IBeaconGenreGeofencingSettings settings, PendingIntent pendingIntent);

    Task<Void> stopGeofencing();

    Task<Boolean> isRunning();

    void clearCache();
}
