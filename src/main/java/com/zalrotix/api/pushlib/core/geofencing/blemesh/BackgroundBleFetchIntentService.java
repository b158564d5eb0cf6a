/*
 * Runs one background location fetch each time the service is started, and records the outcome in
 * a LogEntry that is written through EventLogger. onHandleIntent first checks fine-location
 * permission and stops early without it. It then calls LocationPageFetcher.fetchLocation and
 * writes the error or the exception into the log message. getPendingIntent and createIntent build
 * intents that target this service with request code 10.
 */
package com.zalrotix.api.pushlib.core.geofencing.blemesh;

import android.Manifest;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.zalrotix.api.internal.util.PermissionChecker;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.log.ServiceTrace;

public class BackgroundBleFetchIntentService extends IntentService {
    private static final int REQUEST_CODE = 10;

    public BackgroundBleFetchIntentService() {
        super("BackgroundWifiFetchIntentService");
    }

    /**
     * The first lookup uses FLAG_NO_CREATE, so it returns null when no matching PendingIntent
     * exists. With create false, that null goes back to the caller. Both lookups use the same
     * request code and intent, so the second call creates the PendingIntent that the first one
     * would have found.
     */
    static PendingIntent getPendingIntent(Context context, boolean create) {
        Intent intent = createIntent(context);
        int flags = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getService(context, REQUEST_CODE, intent, flags);

        // Creates a new PendingIntent only when requested and none exists yet
        if (create && pendingIntent == null) {
            pendingIntent = PendingIntent.getService(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return pendingIntent;
    }

    static Intent createIntent(Context context) {
        return new Intent(context, BackgroundBleFetchIntentService.class);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ServiceTrace.onStart(this, getClass());

        LogEntry log = new LogEntry();
        log.setTitle("バックグラウンドフェッチ intent service");
        log.setTag("service");
        log.setLevel(8);

        // Without the permission, the log is written with only a cancel message, and no fetch is
        // attempted.
        if (!PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            log.setMessage("パーミッションがないため、キャンセルされました");
            EventLogger.log(this, log);
            return;
        }

        LocationPageFetcher.LocationResult result = LocationPageFetcher.fetchLocation(this, log);

        // An error takes precedence over an exception. On success, no message is set here.
        if (result.error != null) {
            log.setMessage("BackgroundFetch error:" + result.error);
        } else if (result.exception != null) {
            log.setMessage("BackgroundFetch exception:" + result.exception);
        } else {
            Location location = result.location;
        }

        // Reached on every path that passed the permission check, so one log entry is written per
        // handled intent.
        EventLogger.log(this, log);
    }
}
