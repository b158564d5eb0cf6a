/*
 * Runs a periodic sensing loop for GPS, BLE and Wi-Fi on behalf of registered receiver classes.
 * start stores a module row per class and type, merges its interval into a per-type sensor row and
 * arms the "main" alarm. runMainLoop starts sensors whose interval has passed, stops those that
 * waited too long, and re-arms itself. The location and scan handlers forward results to receiver
 * classes and clear the pending flag, and stop shuts the loop down once no module remains.
 * runMainLoop and the result handlers skip their work when statusStore.isMonitoring() is false.
 */
package com.zalrotix.core.geofencing.sensor;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;

import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.alarm.AlarmScheduler;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.state.MonitorStatus;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.internal.state.PreferenceStoreBase;
import com.zalrotix.api.internal.alarm.AlarmIntentHelper;
import com.zalrotix.api.sensor.SensorCallback;
import com.zalrotix.api.sensor.SensorClient;
import com.google.android.gms.location.LocationResult;

import java.util.List;

/**
 * Keeps no instance state: each handler method works only on the context, stores, intents and
 * helpers passed in, and writes its outcome to the given LogEntry through EventLogger.
 */
public class SensorActionHandler {
    private static final int STATE_STOPPED = 0;
    private static final int STATE_RUNNING = 1;


    /**
     * interval が設定されていない場合はデフォルト値を返す
     */
    private long getInterval(long def, int sensorValue, ScanStatusPrefs status) {
        // An unknown type code, such as the -1 that start uses when no type extra is present,
        // returns 15 minutes at once. Otherwise a positive setting from ScanStatusPrefs replaces
        // def, and a def still below zero falls back to the per-type default; a def of exactly 0
        // is returned unchanged. Example: BLE with def -1 and setting 0 gives 60000 ms; GPS with
        // setting 30000 gives 30000 whatever def is.
        SensorType type = SensorType.fromValue(sensorValue);
        if(type == null) {
            return 15 * 60 * 1000;
        }

        long i = getSettingInterval(type, status);
        if(i > 0) {
            def = i;
        }

        if(def < 0) {
            def = getDefaultInterval(type);
        }

        return def;
    }

    /**
     * Per-type fallback in milliseconds, reached only when neither the caller nor the stored
     * settings supply an interval.
     */
    private long getDefaultInterval(SensorType type) {
        switch(type) {
            case GPS:
                return 5 * 60 * 1000; // 5分
            case BLE:
            case WIFI:
                return 60 * 1000; // 1分
            default:
                return 15 * 60 * 1000; // 15分
        }
    }

    /**
     * Returns the user-set interval for the type; -1 for any other type, which getInterval treats
     * as not set, like zero.
     */
    private long getSettingInterval(SensorType type, ScanStatusPrefs status) {
        switch(type) {
            case GPS:
                return status.getLocationRequestInterval();
            case BLE:
                return status.getBeaconScanInterval();
            case WIFI:
                return status.getWifiScanInterval();
            default:
                return -1;
        }
    }

    /**
     * Arms AlarmScheduler to fire the PendingIntent keyed "main" after interval ms; start passes
     * 1000 ms for the first pass and runMainLoop re-arms with the stored loop interval.
     */
    private void scheduleTimeout(Context context, long interval, SensorIntents base) {
        AlarmScheduler.create(context, interval).schedule(base.getMainIntent());
    }

    private void cancelAlarm(Context context, SensorIntents base ) {
        android.app.AlarmManager alarmManager = (android.app.AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);
        if(alarmManager != null) {
            // Fetches the existing "main" PendingIntent through the no-create variant; null means
            // nothing is there to cancel, and the method returns quietly.
            PendingIntent pendingIntent = base.getMainIntentNoCreate();

            if(pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
                // Cancelling the PendingIntent itself, not only the alarm, means it cannot be sent
                // again afterwards.
                pendingIntent.cancel();
            }
        }
    }

    /**
     * Deletes every module row of the receiver class and, for each type left without modules,
     * stops that sensor and deletes its sensor row. Only when no module of any type remains is the
     * main alarm cancelled and the status set to IDLE; otherwise the loop keeps serving the other
     * classes.
     */
    public void stop(
            final Context context,
            int intervalDefault,
            final LogEntry request,
            PreferenceStoreBase statusStore,
            final SensorIntents pendingIntents,
            final SensorReceiverLoader manager,
            SensorIntervalStore storage,
            final SensorDispatcher dispatcher) {

        request.setTag("stop");
        request.setMessage("モニタリング停止");

        final Class<? extends BroadcastReceiver> clazz =
                pendingIntents.getReceiverClass();

        if (clazz == null) {
            request.addLine("コールバック先のクラスが見つかりませんでした");
        }
        else {
            // The transaction returns all module rows still stored after the deletes, across every
            // class; that list decides below whether the loop must stop.
            List<ModuleRecord> modules = manager.releaseDatabase(new TaskRunner.DbTransaction<List<ModuleRecord>, SensorDatabase>() {
                @Override
                public List<ModuleRecord> execute(SensorDatabase database) {
                    List<ModuleRecord> modules = database.moduleDao().getByName(clazz.getName());
                    for (ModuleRecord record : modules) {
                        database.moduleDao().delete(record);
                        // Queried after each delete, so a type shuts down as soon as its last
                        // module is gone, even while modules of other types remain.
                        List<ModuleRecord> mods = database.moduleDao().getByType(record.type);
                        if (mods.isEmpty()) {
                            // getSensorTask gives null for an unknown type code; then the client
                            // stop is skipped but the sensor row is still deleted.
                            SensorClient client = dispatcher.getSensorTask(record.type);
                            if (client != null) {
                                client.stop(pendingIntents);
                            }

                            SensorRecord sensor = database.sensorDao().getByType(record.type);
                            database.sensorDao().delete(sensor);
                        }
                    }
                    List<ModuleRecord> remains = database.moduleDao().getAll();
                    return remains;
                }
            });

            if (modules.isEmpty()) {
                PendingIntent pendingIntent = pendingIntents.getRunningIntent();

                final String msg;

                // Either the stored status or a still-existing running PendingIntent counts as
                // active, so cleanup also runs when only one of the two is left.
                if(statusStore.isMonitoring() || pendingIntent != null) {
                    cancelAlarm(context, pendingIntents);
                    AlarmIntentHelper.stop(context, pendingIntent);
                    msg = "モニタリングを停止しました";
                }
                else {
                    msg = "既に停止中です";
                }
                request.addLine(msg);

                statusStore.setStatus(MonitorStatus.IDLE);
            }
            else {
                request.addLine("使用中のクラスが存在するため動作を続行します");
            }
        }

        EventLogger.log(context, request);
    }

    public void runMainLoop(
            final Context context,
            int intervalDefault,
            final LogEntry request,
            PreferenceStoreBase statusStore,
            final SensorIntents pendingIntents,
            final SensorReceiverLoader manager,
            SensorIntervalStore storage,
            final SensorDispatcher dispatcher,
            final ScanStatusPrefs settings) {

        request.setTag("main");
        request.setMessage("メインループ");

        // Checked before any work, so a main alarm that still fires after stop neither starts
        // sensors nor re-arms itself.
        if (!statusStore.isMonitoring()) {
            request.addLine("既にモニタリングが停止されているためキャンセルされました onMain");
            EventLogger.log(context, request);
            return;
        }

        // One elapsedRealtime snapshot serves every record in this pass; this clock keeps counting
        // through deep sleep and ignores wall-clock changes.
        final long t = SystemClock.elapsedRealtime();

        List<SensorRecord> currents = manager.releaseDatabase(new TaskRunner.DbTransaction<List<SensorRecord>, SensorDatabase>() {
            @Override
            public List<SensorRecord> execute(SensorDatabase database) {
                List<SensorRecord> result = database.sensorDao().getAll();
                return result;
            }
        });

        for(final SensorRecord record: currents) {
            long interval = getInterval(record.interval, record.sensorType, settings);
            // pending 0 means idle. Example: GPS with interval 300000, lastStartTime 1000000 and t
            // 1300000 differs by 300000, so it starts now; at t 1299999 it waits for a later pass.
            if(record.pending == 0) {
                if(t - record.lastStartTime >= interval) {
                    // Marked pending before start is called, so only a result handler or the
                    // timeout branch below returns it to idle.
                    record.lastStartTime = t;
                    record.pending = 1;
                    // The callback handles only errors: each receiver class registered for the
                    // type gets a "location_error" broadcast, whatever the sensor type, carrying a
                    // GeofencingException with the message and the error code value.
                    dispatcher.getSensorTask(record.sensorType).start(pendingIntents, new SensorCallback() {
                        @Override
                        public void onError(ErrorCode errorCode, final String message) {
                            manager.notifyReceivers(record.sensorType, new SensorReceiverLoader.ReceiverCallback() {
                                @Override
                                public void onReceiverClass(Class<? extends BroadcastReceiver> clazz) {
                                    Intent intent = new Intent("location_error");
                                    intent.setClass(context, clazz);
                                    intent.putExtra("exception", new GeofencingException(message, errorCode.getCode()));
                                    context.sendBroadcast(intent);
                                }
                            });
                        }
                    });
                }
            }
            else {
                long timeout = dispatcher.getInterval(record.sensorType);

                // The wait limit is 120000 ms for GPS and 10000 ms for BLE and Wi-Fi. Example: BLE
                // started at 50000 with t 60000 has waited 10000 ms, so the scan is stopped, its
                // timeout PendingIntent sent and the record set idle. lastStartTime is untouched,
                // so the next start is still measured from the previous start.
                if (t - record.lastStartTime >= timeout) {
                    dispatcher.getSensorTask(record.sensorType).stop(pendingIntents);
                    dispatcher.sendPendingIntent(record.sensorType, pendingIntents);
                    record.pending = 0;
                    record.lastResultTime = t;
                    request.addLine("timeout:" + record.sensorType);
                }
            }
        }

        manager.releaseDatabase(new TaskRunner.DbTransaction<Void, SensorDatabase>() {
            @Override
            public Void execute(SensorDatabase database) {
                database.sensorDao().updateAll(currents);
                return null;
            }
        });

        EventLogger.log(context, request);

        // 再度スケジュール
        if(statusStore.isMonitoring()) {
            // The status is read again rather than reusing the first check, so a stop during this
            // pass keeps the alarm from being re-armed. The stored interval is the smallest sensor
            // interval kept by updateNextAlarm, or 60000 ms if none was written.
            scheduleTimeout(context, storage.getInterval(), pendingIntents);
        }
    }

    void onLocationUpdate(Context context, Intent intent,
                          int intervalDefault,
                          LogEntry request,
                          PreferenceStoreBase statusStore,
                          SensorIntents base,
                          SensorIntervalStore storage, SensorReceiverLoader manager, SensorDispatcher dispatcher) {

        request.setTag("location");
        request.setMessage("位置情報更新");

        if (!statusStore.isMonitoring()) {
            // A GPS request still running after monitoring ended is shut down by its next update.
            dispatcher.getSensorTask(SensorType.GPS.getValue()).stop(base);
            request.addLine("既にモニタリングが停止されているためキャンセルされました");
            EventLogger.log(context, request);
            return;
        }

        // hasResult tells a fused location result apart from other intents; only the newest
        // location in it is forwarded.
        if (LocationResult.hasResult(intent)) {
            final Location location = LocationResult.extractResult(intent).getLastLocation();
            if(location == null) {
                request.addLine("位置情報が取得できませんでした");
                EventLogger.log(context, request);
                return;
            }
            Bundle extra = location.getExtras();
            if(extra != null) {
                request.addLine(extra + " " + location.toString());
                for(String key: extra.keySet()) {
                    Object value = extra.get(key);
                }
            }
            else {
                request.addLine(location.toString());
            }

            final Context ctx = context;
            final Intent sIntent = intent;
            manager.notifyReceivers(SensorType.GPS.getValue(), new SensorReceiverLoader.ReceiverCallback() {
                @Override
                public void onReceiverClass(Class<? extends BroadcastReceiver> clazz) {
                    // Each receiver gets a copy of the incoming intent, keeping its extras, with
                    // action "location", its own class as target and the Location under
                    // "location". A failed send is caught and ignored, so it does not abort this
                    // handler.
                    Intent intent = new Intent(sIntent);
                    intent.setAction("location");
                    intent.setClass(ctx, clazz);
                    intent.putExtra("location", location);
                    try{
                        ctx.sendBroadcast(intent);
                    }
                    catch(Exception e) {
                    }
                }
            });

            // After a result the GPS request is stopped and the row leaves pending with
            // lastResultTime stamped, so runMainLoop no longer times it out and waits for the
            // interval before the next start.
            dispatcher.getSensorTask(SensorType.GPS.getValue()).stop(base);
            manager.releaseDatabase(new TaskRunner.DbTransaction<Void, SensorDatabase>() {
                @Override
                public Void execute(SensorDatabase database) {
                    SensorRecord record = database.sensorDao().getByType(SensorType.GPS.getValue());
                    // The GPS row is gone once stop has removed the type, and then nothing is
                    // updated.
                    if(record == null) {
                        return null;
                    }
                    record.pending = 0;
                    record.lastResultTime = SystemClock.elapsedRealtime();
                    database.sensorDao().update(record);
                    return null;
                }
            });
        }
        else {
            // The record also stays pending here until the main loop timeout, which clears it and
            // sends "locationTimeout" here.
            request.addLine("位置情報が取得できませんでした");
        }

        EventLogger.log(context, request);
    }

    public void start(
            final Context context,
            Intent intent,
            int intervalDefault,
            LogEntry request,
            PreferenceStoreBase statusStore, SensorIntervalStore storage, final SensorIntents pendingIntents, final SensorReceiverLoader manager, final ScanStatusPrefs settingsStore) {

        request.setTag("start");
        request.setMessage("センサー登録と開始");

        final Class<? extends BroadcastReceiver> clazz = pendingIntents.getReceiverClass();

        if (clazz == null) {
            request.addLine("コールバック先のクラスが見つかりませんでした");
        }
        else {
            // 登録情報からモニタリング間隔を決定
            int sensorValue = intent.getIntExtra("type", -1);
            SensorRequest setting = intent.getParcelableExtra("settings");
            final SensorRequest settings = setting == null ? new SensorRequest(15 * 60 * 1000) : setting;

            long interval;

            // Example: BLE requested at 900000 ms with no stored BLE setting keeps 900000; a
            // stored BLE scan interval of 30000 replaces it.
            interval = getInterval(settings.getInterval(), sensorValue, settingsStore);

            final ModuleRecord moduleRecord = new ModuleRecord();
            moduleRecord.name = clazz.getName();
            moduleRecord.type = sensorValue;
            // nameType joins class name and type; for example type 2 appends "2". So each class
            // can hold one module per type.
            moduleRecord.nameType = moduleRecord.name + moduleRecord.type;
            moduleRecord.interval = interval;

            // When the intents already report started, existing rows are kept and this class is
            // added; otherwise both tables are wiped first, so only registrations made after this
            // start exist.
            if(pendingIntents.isStarted()) {
                request.addLine("センサーは開始済みです");
            }
            else {
                request.addLine("センサーを開始しました");
                // モジュールは一回クリア
                manager.releaseDatabase(new TaskRunner.DbTransaction<Void, SensorDatabase>() {
                    @Override
                    public Void execute(SensorDatabase database) {
                        database.moduleDao().clearAll();
                        database.sensorDao().clearAll();
                        return null;
                    }
                });
            }

            updateNextAlarm(moduleRecord, storage, manager);

            EventLogger.log(context, request);
            request.addLine("main interval:" + storage.getInterval());
            AlarmIntentHelper.start(context, pendingIntents.getIntent());
            // The first main pass runs about one second later; sensors are started there, not
            // here.
            scheduleTimeout(context, 1000, pendingIntents);

            statusStore.setStatus(MonitorStatus.RUNNING);
        }

        EventLogger.log(context, request);
    }

    private void updateNextAlarm(final ModuleRecord moduleRecord, SensorIntervalStore storage, final SensorReceiverLoader manager) {
        manager.releaseDatabase(new TaskRunner.DbTransaction<Void, SensorDatabase>() {
            @Override
            public Void execute(SensorDatabase database) {
                // Keeps one sensor row per type holding the smallest interval any module of that
                // type asked for; an existing row changes only when the new interval is shorter.
                // Example: a row at 300000 and a module at 60000 become 60000; a module at 900000
                // leaves the row as is.
                SensorRecord record = database.sensorDao().getByType(moduleRecord.type);
                boolean update = false;

                if (record != null) {
                    if (record.interval <= moduleRecord.interval) {
                        update = false;
                    }
                    else {
                        record.interval = moduleRecord.interval;
                        update = true;
                    }
                }
                else {
                    record = new SensorRecord();
                    record.sensorType = moduleRecord.type;
                    record.interval = moduleRecord.interval;
                    update = true;
                }

                // The module and sensor upserts commit together; storage.setInterval writes
                // SharedPreferences and is outside the database transaction.
                database.beginTransaction();
                try {

                    database.moduleDao().upsert(moduleRecord);

                    if (update) {
                        database.sensorDao().upsert(record);

                        List<SensorRecord> list = database.sensorDao().getAll();
                        // Finds the smallest interval over all sensor rows, so the loop wakes
                        // often enough for the fastest sensor. Example: GPS 300000 and BLE 60000
                        // give 60000. Recomputed only when the sensor row changed.
                        long max = Long.MAX_VALUE;
                        for (SensorRecord rec : list) {
                            if (rec.interval < max) {
                                max = rec.interval;
                            }
                        }
                        storage.setInterval(max);
                    }

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }

                return null;
            }
        });
    }

    public void applySettings( Context context, Intent intent,
                               LogEntry request, ScanStatusPrefs settings ) {
        request.setTag("settings");
        request.setMessage("設定");

        // getInterval prefers these stored values, when positive, over the interval of each start
        // request.
        ScanSettingsParcel scanSettings = intent.getParcelableExtra( "settings" );

        String msg;

        if ( scanSettings != null ) {
            settings.setLocationRequestInterval( scanSettings.locationRequestInterval );
            settings.setWifiScanInterval( scanSettings.wifiScanInterval );
            settings.setWifiScanMethod( scanSettings.wifiScanMethod );
            settings.setBeaconScanInterval( scanSettings.beaconScanInterval );
            // This RUNNING status goes to ScanStatusPrefs, not to the status store that
            // runMainLoop checks.
            settings.setStatus(MonitorStatus.RUNNING );

            msg = "設定が完了しました。";
        }
        else {
            // A missing parcel leaves earlier settings in place and records ILLEGAL_STATE.
            settings.setError( ErrorCode.ILLEGAL_STATE, "設定が見つかりませんでした。" );
            msg = "設定に失敗しました。";
        }

        request.addLine(msg);

        EventLogger.log( context, request );
    }

    void onBleScan( final Context context, final Intent intent,
                    int intervalDefault,
                    LogEntry request,
                    PreferenceStoreBase statusStore, final SensorIntents pendingIntents, SensorIntervalStore storage, final SensorReceiverLoader manager, final SensorDispatcher dispatcher) {
        request.setTag("bleScan");
        request.setMessage("BLEスキャン結果");

        if (!statusStore.isMonitoring()) {
            dispatcher.getSensorTask(SensorType.BLE.getValue()).stop(pendingIntents);
            request.addLine("既にモニタリングが停止されているためキャンセルされました");
        }
        else {
            final StringBuilder builder = new StringBuilder();
            manager.notifyReceivers(SensorType.BLE.getValue(), new SensorReceiverLoader.ReceiverCallback() {
                @Override
                public void onReceiverClass(Class<? extends BroadcastReceiver> clazz) {
                    // Receivers get a copy of the scan intent with action "bleScan" and their own
                    // class as target; a failed send is caught and ignored, and the class names
                    // are gathered for the log line.
                    Intent sendIntent = new Intent(intent);
                    sendIntent.setAction("bleScan");
                    sendIntent.setClass(context, clazz);
                    try {
                        context.sendBroadcast(sendIntent);
                    }
                    catch (Exception e) {
                    }

                    builder.append(clazz).append(":");
                }
            });

            request.addLine(builder.toString());
            // The scan is stopped and the BLE row leaves pending, so the timeout branch of
            // runMainLoop no longer applies to it.
            dispatcher.getSensorTask(SensorType.BLE.getValue()).stop(pendingIntents);
            manager.releaseDatabase(new TaskRunner.DbTransaction<Void, SensorDatabase>() {
                @Override
                public Void execute(SensorDatabase database) {
                    SensorRecord record = database.sensorDao().getByType(SensorType.BLE.getValue());
                    if (record == null) {
                        return null;
                    }
                    record.pending = 0;
                    record.lastResultTime = SystemClock.elapsedRealtime();
                    database.sensorDao().update(record);
                    return null;
                }
            });
        }

        EventLogger.log(context, request);
    }

    void onWifiScan( final Context context, final Intent intent,
                     int intervalDefault,
                     LogEntry request,
                     PreferenceStoreBase statusStore, final SensorIntents pendingIntents, SensorIntervalStore storage, final SensorReceiverLoader manager, final SensorDispatcher dispatcher
    ) {
        // Same flow as onBleScan, forwarding with action "wifiScan" and logging no receiver list.
        request.setTag("scan_result");
        request.setMessage("Wi-Fiスキャン結果");

        if (!statusStore.isMonitoring()) {
            dispatcher.getSensorTask(SensorType.WIFI.getValue()).stop(pendingIntents);
            request.addLine("既にモニタリングが停止されているためキャンセルされました");
        }
        else {
            manager.notifyReceivers(SensorType.WIFI.getValue(), new SensorReceiverLoader.ReceiverCallback() {
                @Override
                public void onReceiverClass(Class<? extends BroadcastReceiver> clazz) {
                    Intent sendIntent = new Intent(intent);
                    sendIntent.setAction("wifiScan");
                    sendIntent.setClass(context, clazz);
                    try {
                        context.sendBroadcast(sendIntent);
                    }
                    catch(Exception e) {
                    }
                }

            });
            dispatcher.getSensorTask(SensorType.WIFI.getValue()).stop(pendingIntents);
            manager.releaseDatabase(new TaskRunner.DbTransaction<Void, SensorDatabase>() {
                @Override
                public Void execute(SensorDatabase database) {
                    SensorRecord record = database.sensorDao().getByType(SensorType.WIFI.getValue());
                    if (record == null) {
                        return null;
                    }
                    record.pending = 0;
                    record.lastResultTime = SystemClock.elapsedRealtime();
                    database.sensorDao().update(record);
                    return null;
                }
            });
        }

        EventLogger.log(context, request);
    }
}
