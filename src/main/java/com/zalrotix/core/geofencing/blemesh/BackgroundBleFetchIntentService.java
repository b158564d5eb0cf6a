/*
 * IntentService that performs one background mesh fetch each time it is started. It proceeds only
 * when the shared background status is not IDLE and fine location permission is granted. The fetch
 * result is checked in order: error, then exception, then data, and only data reaches
 * BleMeshFetcher.handleResult. After a fetch the status is reset to IDLE, so a RUNNING status set
 * by BackgroundFetchScheduler.startFetch covers one run. The log entry is written on every path.
 */
package com.zalrotix.core.geofencing.blemesh;

import android.Manifest;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.state.MonitorStatus;
import com.zalrotix.api.internal.log.ServiceTrace;
import com.zalrotix.api.internal.util.PermissionChecker;
import com.zalrotix.core.geofencing.util.ble.scanner.BleScanStatusStore;

public class BackgroundBleFetchIntentService extends IntentService {

    public BackgroundBleFetchIntentService() {
        super("BackgroundWifiFetchIntentService");
    }

    /**
     * Shared by the lookup and the creation below, so both refer to the same PendingIntent.
     */
    private static final int REQUEST_CODE = 10;

    static PendingIntent getFetchPendingIntent(Context context, boolean retrySchedule){
        Intent intent = createIntent(context);
        // Only looks for an existing PendingIntent. A new one is made only when retrySchedule is
        // true and none exists; otherwise the lookup result, possibly null, is returned.
        PendingIntent intentService = PendingIntent.getService(
                context, REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if(retrySchedule && intentService == null){
            return PendingIntent.getService(
                    context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }else{
            return intentService;
        }
    }

    static Intent createIntent(Context context) {
        return new Intent(context, BackgroundBleFetchIntentService.class);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ServiceTrace.onStart(this, getClass());
        LogEntry logEntry = new LogEntry();
        logEntry.setTitle("バックグラウンドフェッチ intent service");
        logEntry.setTag("service");
        logEntry.setLevel(8);
        BleScanStatusStore statusStore = new BleScanStatusStore(this);
        // バックグランドの状態を確認する
        String errorMessage;
        // IDLE means no background fetch was requested, so the run is cancelled and only logged.
        if (statusStore.getBackgroundStatus() == MonitorStatus.IDLE) {
            errorMessage = "バックグラウンド動作中ではないため、キャンセルされました";
            logEntry.setMessage(errorMessage);
        }
        // パーミッションを確認する
        else if (PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            BleMeshFetcher.FetchResult result = BleMeshFetcher.fetch(this, logEntry);
            if (result.error != null) {
                logEntry.setMessage("BackgroundFetch error:" + result.error);
            }
            else if (result.exception != null) {
                logEntry.setMessage("BackgroundFetch exception:" + result.exception);
            }
            else if (result.data != null) {
                BleMeshFetcher.handleResult(this, result.data);
            }
            // The reset runs after both failed and successful fetches, but not on the IDLE or
            // no-permission paths.
            statusStore.setBackgroundStatus(MonitorStatus.IDLE);
        }
        else {
            errorMessage = "パーミッションがないため、キャンセルされました";
            logEntry.setMessage(errorMessage);
        }
        EventLogger.log(this, logEntry);
    }
}
