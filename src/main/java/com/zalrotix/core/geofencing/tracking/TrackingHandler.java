/*
 * Drives a continuous tracking cycle through a series of events. startTracking checks its
 * preconditions, clears stored scan data, marks the store running and registers GPS, BLE and Wi-Fi
 * sensors. handlePosition then either resends the previous fix as a "stay" location or starts a
 * high-accuracy fused request with a two-minute timeout. Each location, BLE and Wi-Fi result is
 * stamped with elapsedRealtime in the shared TrackingStatusStore. Once the stamps agree within two
 * minutes, or the 15-second scan timeout fires, reportLocation writes one JSON track log and
 * resets the store. stopTracking unregisters everything and sets the store back to idle.
 */
package com.zalrotix.core.geofencing.tracking;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.zalrotix.api.internal.app.AppStateMonitor;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.internal.data.TrackLog;
import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.state.MonitorStatus;
import com.zalrotix.api.internal.state.ScanState;
import com.zalrotix.api.satellite.SatelliteStatusManager;
import com.zalrotix.api.internal.util.JobSchedulerUtil;
import com.zalrotix.api.internal.util.PermissionChecker;
import com.zalrotix.api.internal.alarm.AlarmIntentHelper;
import com.zalrotix.api.internal.util.TimeFormatter;
import com.zalrotix.core.geofencing.sensor.SensorManager2;
import com.zalrotix.core.geofencing.sensor.SensorManagerProvider;
import com.zalrotix.core.geofencing.sensor.SensorRequest;
import com.zalrotix.core.geofencing.sensor.SensorType;
import com.zalrotix.core.geofencing.tracking.log.TrackLogScheduler;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TrackingHandler {
    /**
     * State values kept in the store. In this class saveState is only called with STATE_THREE, by
     * reportLocation after a log is stored, and handlePosition reads that value to treat the
     * device as stationary.
     */
    private final static int STATE_ONE = 1;
    private final static int STATE_TWO = 2;
    private final static int STATE_THREE = 3;

    private final static Class<? extends BroadcastReceiver> RECEIVER_CLASS =
            TrackHandler_Receiver.class;
    /**
     * handlePosition arms the fused location-timeout intent this far ahead. If the provider is
     * still marked scanning when it fires, handleLocationTimeout gives up on the fix.
     */
    private final static long FUSED_TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(2);
    /**
     * After a location arrives, this is how long BLE and Wi-Fi results get to catch up. When it
     * elapses, handleScanTimeout reports with whatever results are stored.
     */
    private final static long RETRY_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(15);

    /**
     * Accepts null so callers can pass the result of an intent lookup straight in without checking
     * it first.
     */
    private void cancelIntent(final PendingIntent intent) {
        if (intent != null) {
            intent.cancel();
        }
    }

    /**
     * Combines the given location with the Wi-Fi and BLE JSON strings held in the store and stores
     * the record as a TrackLog. It also logs a pretty-printed copy, then clears the stored results
     * and their times so the next round starts empty. A null location returns at once and leaves
     * the store untouched.
     */
    private void reportLocation(final Context context,
                                final Location location,
                                final TrackingStatusStore stateStore,
                                final TrackingPendingIntents pendingIntents,
                                final TrackingTask task) {
        if (location == null) {
            return;
        }
        // Stays -1 in the output when no satellite manager exists. Otherwise the manager's maximum
        // count is taken and the manager is stopped, which ends the monitoring that
        // handleLocationResult started.
        int max = -1;
        SatelliteStatusManager manager = SatelliteStatusManager.getInstance(context);
        if (manager != null) {
            max = manager.getMaxSatellites();
            manager.getFixedSatellites();
            manager.stop();
        }

        JSONObject json = new JSONObject();
        // A JSONException is swallowed. Fields are put on json only in the final chain, so a
        // failure while parsing the stored strings leaves json empty, and "{}" is still inserted
        // and logged.
        try {
            JSONObject plugins = new JSONObject();
            String wifiDevices = stateStore.getWifiResult();
            String wifiInfo = stateStore.getWifiInfo();
            JSONObject wifiObj = new JSONObject();
            if (wifiDevices != null) {
                wifiObj.put("devices", new JSONArray(wifiDevices));
            }
            if (wifiInfo != null) {
                wifiObj.put("connected", new JSONObject(wifiInfo));
            }
            // The wifi key is left out entirely when neither the device list nor the connection
            // info is stored.
            if (wifiObj.length() != 0) {
                plugins.put("wifi", wifiObj);
            }

            String bleDevices = stateStore.getBleResult();
            if (bleDevices != null) {
                JSONObject ble = new JSONObject().put("devices", new JSONArray(bleDevices));
                plugins.put("ble", ble);
            }

            AppStateMonitor.State appState = AppStateMonitor.getInstance().getState(context);

            // Locale.ENGLISH makes the decimal separator a dot so Double.parseDouble can read the
            // value back. This rounds to six places, e.g. 35.68123456 becomes 35.681235.
            String latitude = String.format(Locale.ENGLISH, "%.6f", location.getLatitude());
            String longitude = String.format(Locale.ENGLISH, "%.6f", location.getLongitude());

            json.put("plugins", plugins)
                    .put("date", TimeFormatter.timestampFormat().format(new Date()))
                    .put("timezone", TimeZone.getDefault().getID())
                    .put("application",
                            new JSONObject()
                                    .put("state", appState.toString()))
                    .put("location",
                            new JSONObject()
                                    .put("latitude", Double.parseDouble(latitude))
                                    .put("longitude", Double.parseDouble(longitude))
                                    .put("altitude", location.getAltitude())
                                    .put("accuracy", location.getAccuracy())
                                    .put("speed", location.getSpeed())
                                    .put("type", location.getProvider())
                                    .put("satellites", max));
        } catch (JSONException ignored) {
        }

        final TrackLog log = new TrackLog();
        log.body = json.toString();

        task.withSession(new TaskRunner.DbTransaction<Void, DbSession>() {
            @Override
            public Void execute(DbSession client) {
                client.getLogTable().insert(log);
                return null;
            }
        });

        LogEntry entry = new LogEntry();
        entry.setTag("take_log");
        entry.setTitle("ログ取得");
        try {
            // Indented four spaces for the event log. If that fails, the entry simply has no
            // message.
            entry.setMessage(json.toString(4));
        } catch (JSONException ignored) {
        }
        entry.setLevel(5);
        entry.setTimestamp(System.currentTimeMillis());
        EventLogger.log(context, entry);

        // Zeroing the location time makes isLocationFresh false until a new location arrives. So a
        // later BLE or Wi-Fi result alone cannot report the same fix again.
        stateStore.setWifiResult(null);
        stateStore.setBleResult(null);
        stateStore.setPreLocationTime(0);
        stateStore.setBleResultTime(0);
        stateStore.setWifiResultTime(0);

        stateStore.setBleScanStatus(ScanState.IDLE);
        // Marks the round as ended with a report. handlePosition needs this, along with an
        // unchanged cell set, before it reuses the previous location.
        stateStore.saveState(STATE_THREE);
    }

    /**
     * Schedules posIntent five minutes out. Positioning is tried again after a missing permission
     * or a fused timeout.
     */
    private void scheduleWakeup(Context context, TrackingPendingIntents pendingIntents) {
        long delay = TimeUnit.MINUTES.toMillis(5);
        AlarmIntentHelper.schedule(context, delay, pendingIntents.posIntent());
    }

    /**
     * This does more than check: it schedules the log-sending job and returns whether that worked.
     * startTracking treats false as a failed JobScheduler registration.
     */
    private boolean isTrackingLogEnabled(Context context) {
        return TrackLogScheduler.scheduleLogSending(context);
    }

    // 測位・BLE・Wi-Fiの結果時刻が互いに2分以内か
    private boolean isLocationFresh(TrackingStatusStore stateStore) {
        // All three times come from elapsedRealtime, so they are on one clock. Example: position
        // 600000, BLE 500000 and Wi-Fi 450000 give diffs of 100000 and 150000. The Wi-Fi diff
        // exceeds 120000, so the result is false. A zero position time, as reportLocation leaves
        // it, is always false.
        long positionAt = stateStore.getPreLocationTime();
        long bleTime = stateStore.getBleResultTime();
        long wifiTime = stateStore.getWifiResultTime();
        long bleDiff = Math.abs(positionAt - bleTime);
        long wifiDiff = Math.abs(positionAt - wifiTime);
        return (positionAt != 0)
                && bleDiff <= 2 * 60 * 1000
                && wifiDiff <= 2 * 60 * 1000;
    }

    private void setupLog(final Context context) {
        // ログJobキャンセル
        TrackLogScheduler.cancelLogSending(context);
    }

    /**
     * Uses the application context and a fixed high-accuracy request with a one-minute interval.
     * Updates go to the "fused" location intent, which stopFusedUpdates later looks up to remove
     * them.
     */
    private void requestFusedUpdates(Context context, TrackingPendingIntents pendingIntents) {
        FusedLocationProviderClient client = LocationServices
                .getFusedLocationProviderClient(context.getApplicationContext());
        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(TimeUnit.MINUTES.toMillis(1));
        client.requestLocationUpdates(request, pendingIntents.locationIntent("fused"));
    }

    /**
     * Registers GPS, BLE and Wi-Fi with one shared five-minute request, all aimed at the same
     * receiver class, so stopSensors can remove them in a single call.
     */
    private void startSensors(Context context) {
        SensorManager2 sensorManager = SensorManagerProvider.createSensorManager(context);
        SensorRequest request = new SensorRequest(TimeUnit.MINUTES.toMillis(5));
        sensorManager.register(request, SensorType.GPS, getReceiverClass());
        sensorManager.register(request, SensorType.BLE, getReceiverClass());
        sensorManager.register(request, SensorType.WIFI, getReceiverClass());
    }

    /**
     * Does nothing when no "fused" intent is found. Otherwise it removes the updates and cancels
     * the intent as well.
     */
    private void stopFusedUpdates(Context context, TrackingPendingIntents pendingIntents) {
        PendingIntent intent = pendingIntents.stopLocationIntent("fused");
        if (intent != null) {
            FusedLocationProviderClient client =
                    LocationServices.getFusedLocationProviderClient(context.getApplicationContext());
            client.removeLocationUpdates(intent);
            intent.cancel();
        }
    }

    private void stopSensors(Context context) {
        SensorManager2 sensorManager = SensorManagerProvider.createSensorManager(context);
        sensorManager.unregister(getReceiverClass());
    }

    /**
     * Requests activity updates every 120 seconds, only when the activity-recognition permission
     * is held. Without it, nothing is requested and nothing is reported.
     */
    private void requestActivityUpdates2(Context context, TrackingPendingIntents pendingIntents) {
        if (PermissionChecker.hasPermission(context, "com.google.android.gms.permission.ACTIVITY_RECOGNITION")) {
            PendingIntent intent = pendingIntents.activityIntent();
            ActivityRecognitionClient client = ActivityRecognition.getClient(context);
            client.requestActivityUpdates(120 * 1000, intent);
        }
    }

    /**
     * Mirrors the request: removal is skipped without the permission or when no activity intent is
     * found.
     */
    private void removeActivityUpdates2(Context context, TrackingPendingIntents pendingIntents) {
        if (PermissionChecker.hasPermission(context, "com.google.android.gms.permission.ACTIVITY_RECOGNITION")) {
            PendingIntent intent = pendingIntents.cancelActivityIntent();
            if (intent != null) {
                ActivityRecognitionClient client = ActivityRecognition.getClient(context);
                client.removeActivityUpdates(intent);
            }
        }
    }

    /**
     * Protected so a subclass can send sensor registrations to another receiver. startSensors and
     * stopSensors both call it, so they always use the same class.
     */
    protected Class<? extends BroadcastReceiver> getReceiverClass() {
        return RECEIVER_CLASS;
    }

    /**
     * Starts one positioning round, and only logs if monitoring has stopped. If the cell set is
     * unchanged and the last round ended in a report, the stored location is resent as provider
     * "stay". Otherwise a fused fix is requested under a timeout. Without fine-location
     * permission, a five-minute retry is scheduled instead and the stored location is cleared.
     */
    void handlePosition(Context context,
                        int requestCode,
                        LogEntry entry,
                        TrackingStatusStore stateStore,
                        TrackingPendingIntents pendingIntents) {
        entry.setTag("pos");

        if (!stateStore.isMonitoring()) {
            entry.setMessage("停止済みのため終了します");
        } else {
            boolean isClose = CellInfoCollector.isCellSetUnchanged(context, stateStore);
            boolean isStay = isClose && (stateStore.getState() == STATE_THREE);

            if (isClose && isStay) {
                // 静止している
                Location prevPos = stateStore.getPreLocation();
                // With no stored location, the stationary shortcut is skipped and a real fix is
                // requested below.
                if (prevPos != null) {
                    entry.setTitle("静止判定");
                    entry.setMessage("静止しているため、位置情報の取得をスキップしました");
                    stateStore.saveProviderScanStatus("stay", ScanState.SCANNING);

                    // The stored location is relabelled "stay" and sent through the location
                    // intent for that provider. handleLocationResult then logs it under its
                    // previous-position label.
                    PendingIntent stayIntent = pendingIntents.locationIntent("stay");
                    prevPos.setProvider("stay");
                    Intent intent = new Intent();
                    intent.putExtra("location", prevPos);
                    try {
                        // A CanceledException is ignored. The entry is logged and the method
                        // returns either way, so no fused request is made in this round.
                        stayIntent.send(context, requestCode, intent);
                    } catch (PendingIntent.CanceledException ignored) {
                    }
                    EventLogger.log(context, entry);
                    return;
                }
            }

            entry.setTitle("測位");

            if (!PermissionChecker.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")) {
                entry.setMessage("パーミッションがないため、スキップされました");
                scheduleWakeup(context, pendingIntents);
                // With the stored location cleared, a later stationary round has nothing to resend
                // and asks for a fresh fix.
                stateStore.savePreLocation((Location) null);
            } else {
                // The timeout is armed before the request, so a fix that never arrives still ends
                // the attempt.
                AlarmIntentHelper.schedule(context,
                        FUSED_TIMEOUT_MILLIS,
                        pendingIntents.locationTimeoutIntent("fused"));
                // handleLocationTimeout acts only while fused is marked scanning, and
                // handleLocationResult sets it back to idle when a location arrives.
                stateStore.saveProviderScanStatus("fused", ScanState.SCANNING);
                entry.setMessage("位置測位を開始しました");
                requestFusedUpdates(context, pendingIntents);
            }
        }
        EventLogger.log(context, entry);
    }

    /**
     * Tears down in order: the sensors, the fused updates, then the pending fused timeout and
     * Wi-Fi scan intents. Then come the store's status and scan flags and the log-sending job. The
     * alarm behind the event intent is stopped last.
     */
    void stopTracking(Context context,
                      Intent intent,
                      int requestCode,
                      LogEntry entry,
                      TrackingStatusStore stateStore,
                      TrackingPendingIntents pendingIntents) {
        stopSensors(context);
        stopFusedUpdates(context, pendingIntents);
        cancelIntent(pendingIntents.cancelLocationTimeoutIntent("fused"));
        cancelIntent(pendingIntents.stopWifiScanIntent((Location) null));
        stateStore.setStatus(MonitorStatus.IDLE);
        stateStore.saveProviderScanStatus("none", ScanState.IDLE);
        stateStore.setBleScanStatus(ScanState.IDLE);

        entry.setTitle("連続測位停止");
        entry.setMessage("連続測位を停止しました");

        setupLog(context);

        EventLogger.log(context, entry);
        AlarmIntentHelper.stop(context, pendingIntents.getEventIntent());
    }

    /**
     * Begins continuous tracking. It refuses when already running with active intents, or when the
     * requested job id is taken. Otherwise it clears stored beacons and known Wi-Fi rows and marks
     * the store running. It completes only when a callback intent exists and the log job is
     * scheduled; on either failure the store goes back to idle with an error.
     */
    void startTracking(Context context,
                       Intent intent,
                       int requestCode,
                       LogEntry entry,
                       TrackingStatusStore stateStore,
                       TrackingPendingIntents pendingIntents,
                       TrackingTask task) {
        entry.setTag("start");

        boolean isIdle = !stateStore.isMonitoring();
        boolean hasIntent = pendingIntents.isActive();
        // A store that reports monitoring but has no active intents is not treated as running, so
        // tracking starts again.
        if (!isIdle && hasIntent) {
            // 既に開始されていたときの処理
            entry.setMessage("既に開始されています");
            EventLogger.log(context, entry);
            stateStore.setError(ErrorCode.ALREADY_STARTED);
            return;
        }

        TrackingSettings settings =
                intent.getParcelableExtra("settings");
        // The job id is checked against jobs of the log job service class. Without settings, the
        // default id is saved instead.
        if (settings != null) {
            if (JobSchedulerUtil.isJobIdInUse(context, settings.jobId, TrackLogScheduler.getJobServiceClass())) {
                entry.setMessage("このJobIdは使用中です:" + settings.jobId);
                EventLogger.log(context, entry);
                stateStore.setError(ErrorCode.ILLEGAL_STATE,
                        "このJobIdは使用中です:" + settings.jobId);
                return;
            }
            JobIdStore.save(context, settings.jobId);
        } else {
            JobIdStore.saveDefault(context);
        }

        // This runs before the callback and JobScheduler checks, so a start that fails later still
        // leaves these tables emptied.
        task.withSession(new TaskRunner.DbTransaction<Void, DbSession>() {
            @Override
            public Void execute(DbSession client) {
                client.scannedBeacons().deleteAll();
                client.knownWifiDao().deleteAll();
                return null;
            }
        });

        // Old status and error values are cleared first, so RUNNING is set on a reset store.
        stateStore.clearStatus();
        stateStore.setStatus(MonitorStatus.RUNNING);

        PendingIntent callback = pendingIntents.getCallbackIntent();
        if (callback == null) {
            entry.setMessage("callback が設定されていないため開始することができません");
            EventLogger.log(context, entry);
            stateStore.setStatus(MonitorStatus.IDLE);
            stateStore.setError(ErrorCode.ILLEGAL_STATE);
            return;
        }
        // JobScheduler登録
        if (!isTrackingLogEnabled(context)) {
            stateStore.setStatus(MonitorStatus.IDLE);
            stateStore.setError(ErrorCode.INTERNAL_ERROR,
                    "JobSchedulerが登録できませんでした。");
            return;
        }

        stateStore.saveMode(4);

        // The callback alarm starts only after every check has passed, and sensors are registered
        // last.
        AlarmIntentHelper.start(context, callback);
        entry.setTitle("連続測位開始");
        entry.setMessage("連続測位を開始しました");
        EventLogger.log(context, entry);
        startSensors(context);
    }

    /**
     * Ends a fused attempt that got no result in time, with the provider read from the intent. If
     * the store no longer marks it scanning, for example because handleLocationResult already set
     * it idle, the timeout is only logged. Otherwise updates are stopped, a five-minute retry is
     * scheduled and the stored location is cleared.
     */
    void handleLocationTimeout(Context context,
                               Intent intent,
                               LogEntry entry,
                               TrackingStatusStore stateStore,
                               TrackingPendingIntents pendingIntents) {
        entry.setTag("loc_timeout");

        String provider = intent.getStringExtra("provider");

        if (!stateStore.isScanningFor(provider)) {
            entry.setMessage("スキャン中ではないため中断しました:" + provider);
        } else {
            stateStore.saveProviderScanStatus(provider, ScanState.IDLE);
            entry.setTitle("位置測位タイムアウト");
            entry.setMessage("タイムアウトのため測位できませんでした");
            stopFusedUpdates(context, pendingIntents);
            scheduleWakeup(context, pendingIntents);
            stateStore.savePreLocation((Location) null);
        }
        EventLogger.log(context, entry);
    }

    /**
     * Takes the last location from a LocationResult when the intent carries one, and otherwise
     * from the LocationManager extra. With neither, it logs and returns without touching the
     * store.
     */
    void handleLocationResult(Context context,
                              Intent intent,
                              LogEntry entry,
                              TrackingStatusStore stateStore,
                              TrackingPendingIntents pendingIntents,
                              TrackingTask task) {
        entry.setTag("location");

        Location location;
        if (LocationResult.hasResult(intent)) {
            LocationResult locationResult = LocationResult.extractResult(intent);
            location = locationResult.getLastLocation();
            if (location == null) {
                entry.setMessage("位置情報が取得できませんでした");
                EventLogger.log(context, entry);
                return;
            }
        } else {
            location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
            if (location == null) {
                entry.setMessage("位置情報が取得できませんでした");
                EventLogger.log(context, entry);
                return;
            }
        }

        // Starts satellite monitoring, which reportLocation reads and stops when it builds the
        // record.
        SatelliteStatusManager manager = SatelliteStatusManager.getInstance(context);
        if (manager != null) {
            manager.start();
        }

        String providerRaw = location.getProvider();
        String provider;
        // Only the log label is mapped here. Any provider other than null, GPS, network or fused,
        // such as "stay", is shown as the previous position.
        if (providerRaw == null) {
            provider = "null";
        } else if (providerRaw.equals(LocationManager.GPS_PROVIDER)) {
            provider = "GPS";
        } else if (providerRaw.equals(LocationManager.NETWORK_PROVIDER)) {
            provider = "ネットワーク";
        } else if (providerRaw.equals("fused")) {
            provider = "fused";
        } else {
            // stayの場合
            provider = "前回取得位置";
        }
        // Marks the raw provider idle. A fused timeout still pending later finds nothing scanning
        // and only logs.
        stateStore.saveProviderScanStatus(providerRaw, ScanState.IDLE);

        entry.setTitle("位置情報取得");

        entry.setMessage("測位種別:" + provider
                + "\n緯度:" + location.getLatitude()
                + "\n経度:" + location.getLongitude()
                + "\n取得時刻:" + TimeFormatter.getDateFormat().format(new Date(location.getTime())));

        // The stamp is the time the result is handled on the elapsed-realtime clock, not
        // location.getTime(). That keeps it comparable with the BLE and Wi-Fi stamps.
        long scanAt = SystemClock.elapsedRealtime();

        stateStore.setPreLocationTime(scanAt);
        stateStore.savePreLocation(location);
        stateStore.setBleScanStatus(ScanState.SCANNING);
        stateStore.setWifiScanStatus(ScanState.SCANNING);

        EventLogger.log(context, entry);

        // If BLE and Wi-Fi results within two minutes already exist, the round is reported now.
        // Otherwise the 15-second scan timeout is armed. A fresh BLE or Wi-Fi result reports
        // earlier and cancels it.
        if (isLocationFresh(stateStore)) {
            reportLocation(context, location, stateStore, pendingIntents, task);
            // 不要なタイムアウトを通知しない
            cancelIntent(pendingIntents.cancelScanTimeoutIntent());
        } else {
            // 一定時間スキャンする
            AlarmIntentHelper.schedule(context,
                    RETRY_DELAY_MILLIS,
                    pendingIntents.scanTimeoutIntent());
        }
    }

    /**
     * Reports the stored location with whatever BLE and Wi-Fi results have arrived, which may be
     * none. Without a stored location it only logs.
     */
    void handleScanTimeout(Context context,
                           LogEntry entry,
                           TrackingStatusStore stateStore,
                           TrackingPendingIntents pendingIntents,
                           TrackingTask task) {
        entry.setTitle("スキャンタイムアウト");
        entry.setTag("scan_timeout");
        Location location = stateStore.getPreLocation();
        if (location == null) {
            entry.setMessage("Location が見つからないため中断しました");
            EventLogger.log(context, entry);
        } else {
            reportLocation(context, location, stateStore, pendingIntents, task);
        }
    }

    /**
     * Stores the processed BLE results as JSON with an elapsed-realtime stamp. It reports and
     * cancels the scan timeout when the location, BLE and Wi-Fi stamps now agree within two
     * minutes.
     */
    void handleBleScanResult(Context context,
                             Intent intent,
                             LogEntry entry,
                             TrackingStatusStore stateStore,
                             TrackingPendingIntents pendingIntents,
                             TrackingTask task) {
        entry.setTitle("Ble スキャン結果");
        entry.setTag("ble_scan");

        // ブルートゥースIntent受け取る
        BleScanProcessor.BleScanResults results =
                BleScanProcessor.processScanResults(context, intent, task);

        stateStore.setBleResultTime(SystemClock.elapsedRealtime());
        stateStore.setBleResult(results.toJson());

        EventLogger.log(context, entry);

        if (isLocationFresh(stateStore)) {
            reportLocation(context, stateStore.getPreLocation(), stateStore, pendingIntents, task);
            cancelIntent(pendingIntents.cancelScanTimeoutIntent());
        }
    }

    void handleWifiScanResult(Context context,
                              Intent intent,
                              LogEntry entry,
                              TrackingStatusStore stateStore,
                              TrackingPendingIntents pendingIntents,
                              TrackingTask task) {
        entry.setTitle("Wi-Fi スキャン結果");
        entry.setTag("wifi_scan");
        // The report gives both the scan list and the current connection. Both are stored as JSON,
        // and reportLocation reads them as the wifi devices and connected entries.
        WifiScanHelper.ScanReport report = WifiScanHelper.collectScanReport(context, task);

        // 保存
        stateStore.setWifiResult(report.resultsToJson());
        stateStore.setWifiInfo(report.connectionToJson());
        stateStore.setWifiResultTime(SystemClock.elapsedRealtime());

        EventLogger.log(context, entry);

        if (isLocationFresh(stateStore)) {
            reportLocation(context, stateStore.getPreLocation(), stateStore, pendingIntents, task);
            cancelIntent(pendingIntents.cancelScanTimeoutIntent());
        }
    }
}
