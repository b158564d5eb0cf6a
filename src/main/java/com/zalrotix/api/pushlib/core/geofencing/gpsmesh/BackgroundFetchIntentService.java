/*
 * Runs one background location fetch on the IntentService worker thread and records the outcome in
 * a single log entry. A null intent is ignored before tracing starts. A missing fine-location
 * permission logs a message and stops before any fetch. Otherwise GpsMeshLocator.fetchLastLocation
 * runs; an error code takes precedence over an exception when setting the message. On success no
 * message is set, but the entry is still logged.
 */
package com.zalrotix.api.pushlib.core.geofencing.gpsmesh;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.log.ServiceTrace;
import com.zalrotix.api.internal.util.PermissionChecker;

public class BackgroundFetchIntentService extends IntentService {

    private static final int RETRY_COUNT = 10;

    public BackgroundFetchIntentService() {
        super("BackgroundFetchIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ServiceTrace.onStart(this, this.getClass());

        LogEntry log = new LogEntry();
        log.setTitle("バックグラウンドフェッチ");
        log.setTag("service");
        log.setLevel(3);

        if (!PermissionChecker.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")) {
            log.setMessage("パーミッションがないため、キャンセルされました");
            EventLogger.log(this, log);
            return;
        }

        // The same log entry is passed into the fetch, so the locator can also fill it before it
        // is written at the end.
        GpsMeshLocator.FetchResult fetchResult = GpsMeshLocator.fetchLastLocation(this, log);
        if (fetchResult.errorCode != null) {
            log.setMessage("BackgroundFetch error:" + fetchResult.errorCode);
        } else if (fetchResult.exception != null) {
            log.setMessage("BackgroundFetch exception:" + fetchResult.exception);
        } else {
            Location fetchedLocation = fetchResult.location;
        }
        EventLogger.log(this, log);
    }

    /**
     * Package-private so BackgroundFetchScheduler can build the start intent with an explicit
     * component.
     */
    static Intent createIntent(Context context) {
        return new Intent(context, BackgroundFetchIntentService.class);
    }
}
