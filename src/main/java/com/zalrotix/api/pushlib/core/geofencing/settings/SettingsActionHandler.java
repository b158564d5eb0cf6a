package com.zalrotix.api.pushlib.core.geofencing.settings;

import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.state.MonitorStatus;
import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.pushlib.core.geofencing.blemesh.BlePushMeshController;
import com.zalrotix.api.pushlib.core.geofencing.gpsmesh.GpsPushMeshController;
import com.zalrotix.api.pushlib.core.geofencing.wifinearby.WifiNearbyManager;

public class SettingsActionHandler {

    /**
     * This will be executed if BroadcastReceiver gets the state change action.
     *
     * @param context current context
     * @param intent requested intent
     * @param logger writer interface for error event log
     */
    public void handleChangeState(Context context, Intent intent, LogEntry logger) {
        logger.setTag("changeState");

        // A missing "state" extra reads as 0, which is logged as a failure and is not stored.
        int newState = intent.getIntExtra("state", 0);

        if (newState != 0) {
            // Any non-zero value is stored as-is; no range is checked.
            new PushStateStore(context).setState(newState);

            // State 2 also sends a BLE report, fetches GPS, and uploads Wi-Fi nearby points, in
            // that order, on the calling thread.
            if (newState == 2) {
                BlePushMeshController bleController = new BlePushMeshController();
                GpsPushMeshController gpsController = new GpsPushMeshController();
                WifiNearbyManager wifiController = new WifiNearbyManager();

                bleController.sendGeofenceReport(context);
                gpsController.fetchAndNotify(context);
                wifiController.uploadNearbyPoints(context);
            }

            logger.setMessage("changeState:" + newState);

        } else {
            logger.setMessage("changeState fail:" + newState);
        }

        // The entry is recorded on both the success path and the failure path.
        EventLogger.log(context, logger);
    }

    /**
     * This will be executed if BroadcastReceiver gets the settings action.
     *
     * @param context current context
     * @param intent requested intent
     * @param errorLog writer interface for error event log
     * @param settingsStore writer interface for settings
     */
    public void handleSettings(Context context, Intent intent, LogEntry errorLog, PushManagerStatusPrefs settingsStore) {
        errorLog.setTag("settings");
        errorLog.setTitle("設定");

        String logMessage;

        // Without a "settings" extra this is null. Nothing is stored in that case, and the store
        // records ILLEGAL_STATE.
        PushSettings settings = intent.getParcelableExtra("settings");

        if (settings != null) {
            settingsStore.setAvailableTime(settings.availableTime);
            settingsStore.setMaxCacheCount(settings.maxCacheCount);
            // Status becomes RUNNING only after both values have been written.
            settingsStore.setStatus(MonitorStatus.RUNNING);
            logMessage = "設定が完了しました。" + settings.availableTime + " " + settings.maxCacheCount;
        } else {
            settingsStore.setError(ErrorCode.ILLEGAL_STATE, "設定が見つかりませんでした。");
            logMessage = "設定に失敗しました。";
        }

        errorLog.setMessage(logMessage);

        EventLogger.log(context, errorLog);
    }
}
