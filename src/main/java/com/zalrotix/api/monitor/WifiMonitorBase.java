package com.zalrotix.api.monitor;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;

import com.zalrotix.api.GeoPoint;
import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.GeofencingResult;
import com.zalrotix.api.GeofencingSdk;
import com.zalrotix.api.WifiPoint;
import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.service.GeofenceListener;
import com.zalrotix.api.internal.log.EventStoreProvider;
import com.zalrotix.api.internal.log.GeofenceLogEvent;
import com.zalrotix.api.internal.util.PermissionChecker;
import com.zalrotix.api.internal.alarm.AlarmIntentHelper;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.state.MonitorStatus;
import com.zalrotix.api.internal.event.ResultPayload;
import com.zalrotix.api.internal.state.ScanState;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.__.data.ScanRecord2;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.internal.state.MonitorState;
import com.zalrotix.api.internal.alarm.AlarmReceiverBase;
import com.zalrotix.api.internal.util.IntUtil;
import com.zalrotix.api.internal.util.ParcelUtil;
import com.zalrotix.api.internal.util.ScanIntentDispatcher;
import com.zalrotix.api.internal.util.TimeFormatter;
import com.zalrotix.core.geofencing.sensor.ScanStatusPrefs;
import com.zalrotix.core.geofencing.sensor.SensorManagerProvider;
import com.zalrotix.core.geofencing.sensor.SensorRequest;
import com.zalrotix.core.geofencing.sensor.SensorType;
import com.zalrotix.core.geofencing.wifinearby.WifiNearbyHandler_Receiver;
import com.zalrotix.core.monitoring.wifi.Wifi;
import com.zalrotix.core.monitoring.wifi.WifiFactory;
import com.zalrotix.core.monitoring.wifi.WifiPointWrapper;
import com.zalrotix.core.monitoring.wifi.WifiScanRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.TimeUnit;

/**
 * Base class of monitor logic for WiFi.
 * @param <T> the type of the database used for resolving Wi-Fi points
 */
public abstract class WifiMonitorBase<T> {
    /**
     * The bit flag for reading the Wi-Fi scan results.
     */
    public final static int SCAN_RESULTS_FLAG = 0x01;
    /**
     * The bit flag for reading the current connection info.
     */
    public final static int CONNECTION_INFO_FLAG = 0x02;

    /**
     * Gets the request ID.
     *
     * @return the request ID.
     */
    protected abstract int getRequestId();

    /**
     * Gets scanning interval of this monitor.
     *
     * @param context a context object.
     * @return the scanning interval.
     */
    protected abstract long getScanInterval(Context context);

    /**
     * Resolve Wi-Fi SSID from query results.
     *
     * @param wifi the SSID obtained by the device
     * @param db   the DatabaseHelper
     * @return the Wi-Fi SSID that is same as the provided Wi-Fi SSID
     */
    protected abstract Wifi resolveWifi(Wifi wifi, TaskRunner<DbSession, T> db);

    private boolean isScanResultsEnabled(Context context) {
        return (getScanFlags(context) & SCAN_RESULTS_FLAG) != 0;
    }

    private boolean isConnectionInfoEnabled(Context context) {
        return (getScanFlags(context) & CONNECTION_INFO_FLAG) != 0;
    }

    /**
     * Builds results report.
     *
     * @param scanResults the scan results
     * @param ssids       list of available SSIDs from Database
     * @return the report string
     */
    protected String buildScanReport(List<ScanResult> scanResults, List<Wifi> ssids) {
        // The header counts every scan result. The lines that follow cover only results whose SSID
        // is in ssids.
        StringBuilder b = new StringBuilder().append("スキャン件数 ")
                .append(scanResults.size())
                .append("件\n");
        long now = SystemClock.elapsedRealtime();
        long epoch = System.currentTimeMillis();
        for (ScanResult result : scanResults) {
            if (!containsSsid(result.SSID, ssids)) {
                continue;
            }

            long timestamp = -1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // ScanResult.timestamp is microseconds since boot, so this gives the age of the
                // result in milliseconds. Example: now 100000 ms and timestamp 95,000,000 µs give
                // an age of 5000 ms, printed as "約5秒前". Below API 17 it stays -1, which prints the
                // current time and "約0秒前".
                timestamp = now - TimeUnit.MICROSECONDS.toMillis(result.timestamp);
            }

            b.append("[").append(result.SSID).append("] : ")
                    .append(TimeFormatter.getDateFormat().format(new Date(epoch - timestamp)))
                    .append("(約").append(TimeUnit.MILLISECONDS.toSeconds(timestamp))
                    .append("秒前)")
                    .append("\n");
        }
        return b.toString();
    }

    /**
     * Resolves the points from a scan record.
     *
     * @param db         DatabaseHelper
     * @param scanRecord candidate
     * @return candidate list
     */
    protected abstract List<WifiPoint> resolvePoints(T db,
                                                     ScanRecord2 scanRecord);

    /**
     * Resolves wifi points from wifi ssids.
     *
     * @param db        DatabaseHelper
     * @param memoryWps candidate
     * @return candidate list
     */
    protected abstract List<WifiPointWrapper> resolveCandidates(T db,
                                                                List<Wifi> memoryWps);

    /**
     * Provides for collecting wifi SSIDs.
     *
     * @param scanResults   scan results to be collected
     * @param b             the log output if necessary
     * @param localDatabase DatabaseHelper
     * @return result list
     */
    protected abstract List<Wifi> collectWifi(List<ScanResult> scanResults,
                                              StringBuilder b,
                                              TaskRunner<DbSession, T> localDatabase);

    /**
     * Collects Wi-Fi SSIDs.
     *
     * @param scanResults scan results to be collected
     * @param b           the log output if necessary
     * @param filter      a filter for matching wifi
     * @return return the Wi-Fi SSIDs collected from the scan result
     */
    protected List<Wifi> collectMatchingWifi(List<ScanResult> scanResults,
                                             StringBuilder b,
                                             ScanResultFilter filter) {
        List<Wifi> result = new ArrayList<>();
        // A Wifi is built only for results the filter accepts, keeping the SSID, BSSID and level
        // of the scan.
        for (ScanResult scanResult : scanResults) {
            if (filter.matches(scanResult)) {
                result.add(WifiFactory.createWifi(scanResult.SSID
                        , scanResult.BSSID
                        , scanResult.level));
            }
            // Every scan result is logged, whether or not it matched. Passing a null builder turns
            // the logging off.
            if (b != null) {
                b.append(scanResult.toString()).append("\n");
            }
        }
        return result;
    }

    /**
     * Provides for scanning interface for filtering wifiResults.
     */
    public interface ScanResultFilter {
        /**
         * Checks if the provided wifiResult matches criteria.
         * @param wifiResult a wifiResult of Wi-Fi scan
         * @return true if matched
         */
        boolean matches(ScanResult wifiResult);
    }

    /**
     * Check ENTER/EXIT to wifi point and update database.
     *
     * @param enterLimitCount   hit count needed for ENTER
     * @param exitLimitCount    hit count at or below which EXIT occurs
     * @param scanRecord        latest scan candidate
     * @param scanRecords       from database
     * @param wifiPointResolver to find points
     * @param enterResults      detected enter result
     * @param exitResults       detected exit result
     * @param logs              logs
     * @param requestId         the request id according to geofencing
     */
    protected void updateWifiStates(int enterLimitCount,
                                    int exitLimitCount,
                                    List<WifiPointWrapper> scanRecord,
                                    List<ScanRecord2> scanRecords,
                                    WifiPointResolver wifiPointResolver,
                                    List<WifiScanRecord> enterResults,
                                    List<WifiScanRecord> exitResults,
                                    List<LogEntry> logs, int requestId) {
        // Records are matched to points by point id, and the first match wins. Points not yet
        // stored get a new record at hitCount 0, which the increment below turns into 1.
        long now = System.currentTimeMillis();
        Date nowDate = new Date();
        List<ScanRecord2> ret = new ArrayList<>();
        for (WifiPointWrapper wrapper : scanRecord) {
            WifiPoint wp = wrapper.point;
            ScanRecord2 found = null;
            for (ScanRecord2 record : scanRecords) {
                if (record.pointId == wp.getId()) {
                    found = record;
                    break;
                }
            }
            if (found == null) {
                found = new ScanRecord2();
                found.pointId = wp.getId();
                found.key = wp.getKey();
                found.hitCount = 0;
                found.entered = 0;
            }
            // The count is incremented before the check. With an enter limit of 1, a point seen
            // for the first time enters on this same scan.
            found.hitCount++;
            if (found.hitCount >= enterLimitCount && found.entered == 0) {
                LogEntry event = new LogEntry();
                event.setTag("scan_result");
                event.setRequestId(requestId);
                event.setTitle("チェックイン");
                event.setTimestamp(now);
                event.setMessage(wp.getName() + "にチェックインしました");
                logs.add(event);
                found.entered = 1;
                found.enteredAt = nowDate.getTime();
                found.enterRssi = wrapper.wifi.getLevel();
                // ENTER records carry -1 as duration and Integer.MIN_VALUE in the last position.
                // This mirrors the EXIT records built below.
                enterResults.add(WifiFactory.createScanRecord(wp
                        , nowDate
                        , wrapper.wifi.getLevel()
                        , -1
                        , Integer.MIN_VALUE));
            } else if (found.entered == 1) {
                // An entered record is clamped back to enterLimitCount on every hit. The exit
                // countdown therefore always starts from the same level, no matter how long the
                // point stayed in range.
                found.hitCount = enterLimitCount;
            }
            ret.add(found);
        }

        List<ScanRecord2> obsoleteCandidates = new ArrayList<>();
        for (ScanRecord2 record : scanRecords) {
            boolean found = false;
            for (WifiPointWrapper wrapper : scanRecord) {
                if (wrapper.point.getId() == record.pointId) {
                    found = true;
                    break;
                }
            }
            // Only records whose point was absent from this scan are counted down. Records that
            // were hit were already added to ret in the first loop.
            if (!found) {
                record.hitCount--;
                if (record.entered == 1) {
                    // Exit fires once hitCount drops to exitLimitCount. From handleScanResults
                    // (enter limit 1, exit limit 1 - N), an entered record sits at 1 and exits
                    // after N consecutive missed scans. With N = 3 the count goes 0, -1, -2, and
                    // EXIT fires on the third miss.
                    if (record.hitCount <= exitLimitCount) {
                        LogEntry event = new LogEntry();
                        event.setTag("scan_result");
                        event.setRequestId(requestId);
                        event.setTitle("チェックアウト");
                        event.setTimestamp(now);
                        event.setMessage(record.key + "からチェックアウトしました");
                        logs.add(event);
                        obsoleteCandidates.add(record);

                        List<WifiPoint> points = wifiPointResolver.getPointsFor(record);
                        if (points != null) {
                            // enteredAt is the wall-clock ENTER time in milliseconds, passed in
                            // the duration position. The enter RSSI goes last, and
                            // Integer.MIN_VALUE fills the level position.
                            long duration = record.enteredAt;
                            int strength = record.enterRssi;
                            for (WifiPoint wp : points) {
                                exitResults.add(WifiFactory.createScanRecord(wp
                                        , nowDate
                                        , Integer.MIN_VALUE
                                        , duration
                                        , strength));
                            }
                        }
                        continue;
                    }
                } else if (record.hitCount < 0) {
                    obsoleteCandidates.add(record);
                    continue;
                }
                // This is an entered record that has not yet reached the exit limit. It is kept so
                // the countdown continues on the next scan.
                ret.add(record);
            }
        }
        // Called exactly once, even when both lists are empty. Kept records are new, updated and
        // still-inside ones; obsolete records are those that exited or fell below zero.
        wifiPointResolver.onStateChanged(ret, obsoleteCandidates);
    }

    /**
     * Callbacks related to wifi point.
     */
    public interface WifiPointResolver {
        /**
         * Resolve WifiPoint from record.
         * @param record a scanned record
         * @return List of WifiPoint
         */
        List<WifiPoint> getPointsFor(ScanRecord2 record);

        /**
         * Notifies the changed state from {@link WifiMonitorBase#updateWifiStates}.
         * @param modifiedRecords records to be kept
         * @param obsoleteRecords records to be removed
         */
        void onStateChanged(List<ScanRecord2> modifiedRecords, List<ScanRecord2> obsoleteRecords);
    }

    /**
     * Sends a GeofenceEvent to handler.
     *
     * @param context             a context object.
     * @param parentRequest       a parent id.
     * @param eventType           the type of the event.
     * @param wifiScanRecords     a data of the scan record.
     * @param isForceExit         true if the exit is forced.
     * @param alarmReceiverBase   a alarm receiver.
     * @param requestId the request id
     */
    protected void sendGeofenceEvent(Context context,
                                     int parentRequest,
                                     GeofencingResult.EventType eventType,
                                     List<WifiScanRecord> wifiScanRecords,
                                     boolean isForceExit, AlarmReceiverBase alarmReceiverBase, int requestId) {
        // A missing or cancelled callback is only logged, not thrown. The event-store records
        // below are still written in both cases.
        PendingIntent eventCallback = alarmReceiverBase.getEventIntent();
        if (eventCallback != null) {
            Intent intent = new Intent();
            intent.putExtra("com.zalrotix.api.EXTRA_GEOFENCING_RESULT",
                    ParcelUtil.marshall(new ResultPayload(eventType, wifiScanRecords, WifiScanRecord.class)));
            try {
                // parentRequest is passed as the PendingIntent result code.
                eventCallback.send(context, parentRequest, intent);
            } catch (PendingIntent.CanceledException e) {
                LogEntry log = new LogEntry();
                log.setTitle("エラー");
                log.setTag("sendEvent");
                log.setRequestId(requestId);
                log.setMessage("1 pendingIntent送信時のエラー：" + e);
                EventLogger.log(context, log);
            }
        } else {
            LogEntry log = new LogEntry();
            log.setTitle("エラー");
            log.setTag("sendEvent");
            log.setRequestId(requestId);
            log.setMessage("pendingIntentが見つかりません。");
            EventLogger.log(context, log);
        }

        // Only ENTER and EXIT reach the event store and the handlers. Other event types stop after
        // the callback.
        if (eventType == GeofencingResult.EventType.ENTER
                || eventType == GeofencingResult.EventType.EXIT) {
            List<Long> availablePoints = new ArrayList<>();
            for (WifiScanRecord record : wifiScanRecords) {
                GeoPoint point = record.getPoint();
                availablePoints.add(point.getId());
                GeofenceLogEvent event = new GeofenceLogEvent();
                event.setPointId(point.getId());
                event.setClientId(GeofencingSdk.getInstance().getClientId());
                event.setTimestamp(record.getTimestamp());
                event.setDuration(record.getDuration());
                if (eventType == GeofencingResult.EventType.ENTER) {
                    event.setRssi(record.getRssi());
                    event.setEventKind(GeofenceLogEvent.GeofenceEventKind.GEOFENCE_ENTER);
                } else {
                    // For EXIT the RSSI stored is read from getChannel(). Exit records put the
                    // enter RSSI in the last createScanRecord argument and Integer.MIN_VALUE in
                    // the level position.
                    event.setRssi(record.getChannel());
                    event.setEventKind(GeofenceLogEvent.GeofenceEventKind.GEOFENCE_EXIT);
                    event.setExitReason(isForceExit
                            ? GeofenceLogEvent.ExitReason.MONITRING_EXIT_FORCE
                            : GeofenceLogEvent.ExitReason.MONITORING_EXIT_NORMAL);
                }
                // Each record yields one stored event. Its point id is also collected for the
                // handlers below.
                EventStoreProvider.getInstance(context).getEventStore().save(event);
            }

            // These handlers run only for the nearby receiver class and only when at least one
            // point was reported. ServiceLoader finds every registered implementation.
            if (getReceiverClass() == WifiNearbyHandler_Receiver.class && !availablePoints.isEmpty()) {
                for (GeofenceListener handler : ServiceLoader.load(GeofenceListener.class)) {
                    handler.onTransition(context, availablePoints, eventType.getId(), isForceExit);
                }
            }
        }
    }

    /**
     * Handles a scan timeout.
     *
     * @param context         a context
     * @param parentRequest   a parent request id
     * @param log             the log entry
     * @param state           the monitor state
     * @param alarmBase       the alarm service
     * @param localDatabase   the database
     */
    protected void handleTimeout(Context context,
                                 int parentRequest,
                                 LogEntry log,
                                 MonitorState state,
                                 ScanTimeoutAlarms alarmBase,
                                 TaskRunner<DbSession, T> localDatabase) {
        // A timeout runs the normal result analysis on whatever results are currently available.
        // Hit counts and exits still advance without a scan-complete broadcast.
        log.setTag("timeout");
        log.setTitle("タイムアウト");
        EventLogger.log(context, log);
        handleScanResults(context, parentRequest, log, state, alarmBase, localDatabase);
    }

    /**
     * for scan result.
     *
     * @param context       a context
     * @param intent        for PendingIntent handling.
     * @param parentRequest a parent id
     * @param log           the Log
     */
    protected void handleScanIntent(Context context,
                                    Intent intent,
                                    int parentRequest,
                                    LogEntry log) {
        ScanIntentDispatcher.dispatch(context, intent, parentRequest, log);
    }

    /**
     * for start.
     *
     * @param context       a context
     * @param intent        for PendingIntent handling.
     * @param parentRequest a parent id
     * @param log           the Log
     * @param state         the monitor state
     * @param alarmBase     the alarm service
     * @param localDatabase the database
     * @param startValidator a StartValidator
     */
    protected void startMonitoring(Context context,
                                   Intent intent,
                                   int parentRequest,
                                   LogEntry log,
                                   MonitorState state,
                                   ScanTimeoutAlarms alarmBase,
                                   TaskRunner<DbSession, T> localDatabase,
                                   StartValidator startValidator) {
        log.setTag("start");
        log.setTitle("モニタリング開始");
        // Both conditions must hold to reject the call. A state marked as monitoring whose alarm
        // is no longer active is started again.
        if (state.isMonitoring() && alarmBase.isActive()) {
            log.setMessage("既にモニタリングが開始されています");
            EventLogger.log(context, log);
            state.setError(ErrorCode.ALREADY_STARTED);
            return;
        }
        // Wi-Fi permissions are checked before the WifiManager lookup. The location permission is
        // checked only after Wi-Fi is confirmed on, so each failure sets a distinct error.
        if (!PermissionChecker.hasPermission(context, "android.permission.CHANGE_WIFI_STATE")
            || !PermissionChecker.hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
            state.setError(ErrorCode.PERMISSION_DENIED, "必要なパーミッションが足りません。");
            return;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            state.setError(ErrorCode.NOT_SUPPORTED);
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
            state.setError(ErrorCode.SENSOR_DISABLED, "Wi-FiがOFFになっています");
            return;
        }
        if (!PermissionChecker.hasLocationPermission(context)) {
            state.setError(ErrorCode.PERMISSION_DENIED, "Denied: no location permission");
            return;
        }

        PendingIntent callback = alarmBase.getCallbackIntent();
        if (callback == null) {
            log.setMessage("callback が設定されていないため開始することができません");
            EventLogger.log(context, log);
            state.setError(ErrorCode.ILLEGAL_STATE);
            return;
        }

        // The callback is registered before the settings are validated. A failed validation
        // returns here without setting an error in this method.
        AlarmIntentHelper.start(context, callback);
        if (!startValidator.validateSettings(intent.getParcelableExtra("settings"))) {
            return;
        }

        log.setMessage("モニタリングを開始しました");
        // Stored scan records are cleared before isStartable is checked. A restart never inherits
        // entered state from an earlier session, even if start is then refused.
        localDatabase.withSession(new TaskRunner.DbTransaction<Void, DbSession>() {
            @Override
            public Void execute(DbSession db) {
                db.scanRecordDao().deleteAll();
                return null;
            }
        });
        if (!startValidator.isStartable()) {
            return;
        }
        // The status is set before startScan, which skips the sensor request unless
        // state.isMonitoring(). The start log is written only on this path.
        state.setStatus(MonitorStatus.RUNNING);
        state.setScanState(ScanState.IDLE);
        EventLogger.log(context, log);
        startScan(context, log, state, parentRequest, alarmBase);
    }

    /**
     * for StartValidation.
     */
    public interface StartValidator {
        /**
         * Validates the intent.
         *
         * @param settings the custom settings object
         * @return true if ready to start
         */
        boolean validateSettings(Object settings);

        /**
         * Check if startable.
         *
         * @return true if startable
         */
        boolean isStartable();
    }

    /**
     * for stop.
     *
     * @param context       a context
     * @param intent        for PendingIntent handling.
     * @param parentRequest a parent id
     * @param log           the Log
     * @param state         the monitor state
     * @param alarmBase     the alarm service
     * @param localDatabase the database
     * @param stopCallback  the callback on stop
     */
    protected void stopMonitoring(Context context,
                                  Intent intent,
                                  int parentRequest,
                                  LogEntry log,
                                  MonitorState state,
                                  ScanTimeoutAlarms alarmBase,
                                  TaskRunner<DbSession, T> localDatabase,
                                  StopCallback stopCallback) {
        log.setTag("stop");
        log.setTitle("モニタリング停止");
        String msg;
        if (state.isMonitoring()) {
            // Entered records are read and all records deleted in the same call. The forced exits
            // are then built from exactly the records that were cleared.
            final List<ScanRecord2> scanRecords = localDatabase.withSession(
                    new TaskRunner.DbTransaction<List<ScanRecord2>, DbSession>() {
                        @Override
                        public List<ScanRecord2> execute(DbSession db) {
                            List<ScanRecord2> ret = db.scanRecordDao().findEntered();
                            db.scanRecordDao().deleteAll();
                            return ret;
                        }
                    });
            final ArrayList<WifiScanRecord> exitResults = new ArrayList<>();
            localDatabase.withDatabase(new TaskRunner.DbTransaction<Void, T>() {
                @Override
                public Void execute(T db) {
                    Date date = new Date();
                    for (ScanRecord2 record : scanRecords) {
                        List<WifiPoint> points = resolvePoints(db, record);
                        if (points != null) {
                            long duration = record.enteredAt;
                            int strength = record.enterRssi;
                            for (WifiPoint wp : points) {
                                exitResults.add(WifiFactory.createScanRecord(wp
                                        , date
                                        , Integer.MIN_VALUE
                                        , duration
                                        , strength));
                            }
                        }
                    }
                    return null;
                }
            });
            if (exitResults.size() > 0) {
                // Forced EXIT events are sent with isForceExit true before the session is cleared
                // and scanning stops.
                sendGeofenceEvent(context, parentRequest, GeofencingResult.EventType.EXIT, exitResults, true, alarmBase,
                        getRequestId());
            }
            AlarmIntentHelper.cancel(context, alarmBase.getScanIntentExisting());
            state.setScanState(ScanState.IDLE);
            stopScanning(context, log, parentRequest);
            stopCallback.onStop();
            msg = "モニタリングを停止しました";
        } else {
            msg = "既にモニタリングが停止されています";
        }
        log.setMessage(msg);
        // Status and callback cleanup run in both branches. A repeated stop leaves the monitor
        // idle and unregistered.
        state.setStatus(MonitorStatus.IDLE);
        AlarmIntentHelper.stop(context, alarmBase.getEventIntent());
        EventLogger.log(context, log);
    }

    /**
     * Callback for stop.
     */
    public interface StopCallback {
        /**
         * Called on stopping monitor.
         */
        void onStop();
    }

    /**
     * Start scanning handling for WiFi.
     *
     * @param context  a context
     * @param log      the Log
     * @param state    the monitor state
     * @param alarm    the alarm service
     * @param parentId a parent id
     */
    protected void startScan(Context context,
                             LogEntry log,
                             MonitorState state,
                             final int parentId,
                             ScanTimeoutAlarms alarm) {
        log.setTag("scan");
        log.setTitle("スキャン開始");
        String msg;
        if (state.isMonitoring()) {
            // The scan interval is read when updates are requested. A change to it only applies
            // the next time scanning is started.
            SensorManagerProvider.createSensorManager(context)
                    .register(new SensorRequest(getScanInterval(context)), SensorType.WIFI, getReceiverClass());
            msg = "Wi-Fiスキャン処理を開始しました";
        } else {
            msg = "モニタリングが停止されているため、スキャン処理をキャンセルしました";
        }
        log.setMessage(msg);
        EventLogger.log(context, log);
    }

    /**
     * Stops Wi-Fi scanning.
     *
     * @param context  a context
     * @param log      the Log
     * @param parentId a parent id
     */
    private void stopScanning(Context context, LogEntry log, final int parentId) {
        log.setTag("scan");
        log.setTitle("スキャン停止");
        // Updates are removed by receiver class, matching the class used when they were requested
        // in startScan.
        SensorManagerProvider.createSensorManager(context).unregister(getReceiverClass());

        log.setMessage("Wi-Fiスキャン処理を停止しました");
        EventLogger.log(context, log);
    }

    /**
     * Checks if the SSID list contains the provided SSID.
     *
     * @param ssid  the SSID
     * @param ssids contains the Wi-Fi SSID list
     * @return true if the providing SSID is contained in the wifi list
     */
    protected boolean containsSsid(String ssid, List<Wifi> ssids) {
        for (Wifi result : ssids) {
            // Only the SSID is compared, not the BSSID. Any access point sharing a listed name
            // counts as contained.
            if (ssid.equals(result.getSsid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets scan flags for scan methods enabled in the geofencing settings.
     *
     * @param context the context
     * @return return the available scan flags
     */
    protected abstract int getScanFlags(Context context);

    /**
     * Get error Exception class.
     *
     * @return the error exception class
     */
    protected abstract Class<? extends GeofencingException> getErrorClass();

    /**
     * Analysis Scanning Result.
     *
     * @param context       a context
     * @param parentRequest a parent id
     * @param log           the log object
     * @param state         the monitor state
     * @param alarmBase     the alarm service
     * @param localDatabase the database
     */
    protected void handleScanResults(Context context,
                                     final int parentRequest,
                                     LogEntry log,
                                     MonitorState state,
                                     ScanTimeoutAlarms alarmBase,
                                     TaskRunner<DbSession, T> localDatabase) {
        log.setTag("scan_result");
        log.setTitle("スキャン結果解析");

        if (!state.isMonitoring()) {
            log.setMessage("当アプリ以外のスキャン結果、またはモニタリングが停止しているため、キャンセルされました");
            EventLogger.log(context, log);
            return;
        }

        // The scan state returns to IDLE before the results are analysed, even when no point
        // changes.
        state.setScanState(ScanState.IDLE);
        int scanMode = getScanMode(context);
        final List<Wifi> ssids = new ArrayList<>();

        // The scan mode is read once, so scan results and connection info follow the same flags
        // for this pass.
        if ((scanMode & SCAN_RESULTS_FLAG) != 0) {
            LogEntry logEntityForSsids = new LogEntry();
            logEntityForSsids.setTag("scan_result");
            logEntityForSsids.setTitle("ssid result");
            logEntityForSsids.setRequestId(getRequestId());
            List<ScanResult> scanResults = getScanResults(context);
            StringBuilder sb = new StringBuilder();
            ssids.addAll(collectWifi(scanResults, sb, localDatabase));
            logEntityForSsids.setMessage(sb.toString());
            EventLogger.log(context, logEntityForSsids);
            // append scan report
            log.setMessage(buildScanReport(scanResults, ssids));
            EventLogger.log(context, log);
        }

        if ((scanMode & CONNECTION_INFO_FLAG) != 0) {
            Wifi wifi = resolveWifi(getConnectedWifi(context), localDatabase);
            // Relies on Wifi equality to avoid adding the connected network a second time when the
            // scan already found it.
            if (wifi != null && !ssids.contains(wifi)) {
                ssids.add(wifi);
            }
            LogEntry connection = new LogEntry();
            connection.setTag("scan_result");
            connection.setTitle("getConnectionInfo");
            connection.setRequestId(getRequestId());
            connection.setMessage(wifi == null ? "no connect wifi" : wifi.toString());
            EventLogger.log(context, connection);
        }

        List<WifiPointWrapper> candidates = localDatabase.withDatabase(new TaskRunner.DbTransaction<List<WifiPointWrapper>, T>() {
            @Override
            public List<WifiPointWrapper> execute(T db) {
                return resolveCandidates(db, ssids);
            }
        });
        // The stored records are read after the candidates are resolved. Both lists must be in
        // hand before updateWifiStates compares them.
        final List<ScanRecord2> currentRecords = localDatabase.withSession(
                new TaskRunner.DbTransaction<List<ScanRecord2>, DbSession>() {
                    @Override
                    public List<ScanRecord2> execute(DbSession db) {
                        return db.scanRecordDao().findAll();
                    }
                });

        List<LogEntry> logsToBeStored = new ArrayList<>();
        final List<WifiScanRecord> enterResults = new ArrayList<>();
        final List<WifiScanRecord> exitResults = new ArrayList<>();
        // Example: if enterLimitHitCount is 3, exitLimitHitCount is -2. An entered point then
        // needs three scans in a row without a hit before EXIT.
        final int enterLimitHitCount = IntUtil.toInt(getScanInterval(context));
        final int exitLimitHitCount = 1 - enterLimitHitCount;

        localDatabase.withDatabase(new TaskRunner.DbTransaction<Void, T>() {
            @Override
            public Void execute(final T target) {
                // The enter limit passed here is 1, not enterLimitHitCount. A point enters on its
                // first hit, and enterLimitHitCount only shapes the exit threshold.
                updateWifiStates(1, exitLimitHitCount,
                        candidates,
                        currentRecords,
                        new WifiPointResolver() {
                            @Override
                            public List<WifiPoint> getPointsFor(ScanRecord2 record) {
                                return resolvePoints(target, record);
                            }

                            @Override
                            public void onStateChanged(final List<ScanRecord2> records,
                                                       final List<ScanRecord2> removed) {
                                localDatabase.withSession(new TaskRunner.DbTransaction<Void, DbSession>() {
                                    @Override
                                    public Void execute(DbSession db) {
                                        // Saving kept records and deleting obsolete ones share one
                                        // transaction. The stored state then never holds a
                                        // half-applied scan.
                                        db.beginTransaction();
                                        try {
                                            db.scanRecordDao().save(records);
                                            db.scanRecordDao().delete(removed);
                                            db.setTransactionSuccessful();
                                        } finally {
                                            db.endTransaction();
                                        }
                                        return null;
                                    }
                                });
                            }
                        }, enterResults,
                        exitResults,
                        logsToBeStored,
                        getRequestId());
                return null;
            }
        });

        // Logs are written before any callback is sent, so the check-in and check-out entries
        // precede the events they cause.
        EventLogger.log(context, logsToBeStored);

        // ENTER is sent before EXIT. Each is sent only when non-empty, so a scan with no change
        // sends nothing.
        if (enterResults.size() > 0) {
            sendGeofenceEvent(context, parentRequest, GeofencingResult.EventType.ENTER,
                    enterResults, false, alarmBase, getRequestId());
        }

        if (exitResults.size() > 0) {
            sendGeofenceEvent(context, parentRequest, GeofencingResult.EventType.EXIT,
                    exitResults, false, alarmBase, getRequestId());
        }
    }

    /**
     * Gets the Wi-Fi scan mode for this monitor.
     *
     * @param context a context
     * @return the mode
     */
    protected int getScanMode(Context context) {
        // A stored method takes effect only if it includes CONNECTION_INFO_FLAG; otherwise the
        // settings flags are used. For example, a stored 2 or 3 is used as is. A stored 0 or 1, or
        // any negative value, falls back to getScanFlags.
        int scanMethod = new ScanStatusPrefs(context).getWifiScanMethod();
        if (scanMethod < 0) {
            return getScanFlags(context);
        } else if ((scanMethod & WifiMonitorBase.CONNECTION_INFO_FLAG) != 0) {
            return scanMethod;
        } else {
            return getScanFlags(context);
        }
    }

    /**
     * Gets the receiver class that gets the scan results.
     *
     * @return the receiver class
     */
    protected abstract Class<? extends BroadcastReceiver> getReceiverClass();

    /**
     * Gets the Wi-Fi scan results from the Android system service.
     *
     * @param context a context
     * @return the ScanResults
     */
    protected List<ScanResult> getScanResults(Context context) {
        List<ScanResult> scanResults = null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            try {
                // A SecurityException is treated as an empty scan. This method never returns null.
                scanResults = wifiManager.getScanResults();
            } catch (SecurityException e) {
                // no permission: treated as no results
            }
        }
        return (scanResults == null) ? Collections.<ScanResult>emptyList() : scanResults;
    }

    /**
     * Gets the Wi-Fi connection info from the Android system service.
     *
     * @param context a context
     * @return the connected WifiInfo
     */
    protected Wifi getConnectedWifi(Context context) {
        WifiInfo wifi = null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            try {
                wifi = wifiManager.getConnectionInfo();
            } catch (SecurityException e) {
                // no permission: treated as not connected
            }
        }
        if (wifi != null) {
            String bssid = wifi.getBSSID();
            // A null BSSID is treated as not connected. WifiInfo.getSSID may wrap the name in
            // double quotes, and it is passed on unchanged.
            if (bssid != null) {
                return WifiFactory.createWifi(wifi.getSSID(), bssid, wifi.getRssi());
            }
        }
        // Null means no Wi-Fi manager, no permission, or no current connection.
        return null;
    }
}
