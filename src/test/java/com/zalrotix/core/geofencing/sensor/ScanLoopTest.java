package com.zalrotix.core.geofencing.sensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import com.zalrotix.api.GeofencingServices;
import com.zalrotix.api.client.ScanManagerSettings;
import com.zalrotix.api.internal.beacon.BeaconRegionEvent;
import com.zalrotix.api.internal.util.ParcelUtil;
import com.zalrotix.api.task.Task;
import com.zalrotix.core.geofencing.ble.BleGenreSettings;
import com.zalrotix.core.geofencing.util.ble.scanner.BaseBleScanService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The shared scan loop as the SDK's features use it: they register through the status service
 * and get the sensors' results as broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanLoopTest {

    /** Stands for a feature's receiver registered with the scan loop. */
    public static class Listener extends BroadcastReceiver {
        static final List<Intent> received = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    }

    /** Another feature using the loop. */
    public static class OtherFeature extends Listener {
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowAlarmManager.setAutoSchedule(true);
        Listener.received.clear();
    }

    @After
    public void restore() {
        ShadowAlarmManager.setAutoSchedule(false);
    }

    @Test
    public void scanSettingsSetTheIntervalsTheLoopRunsAt() throws Exception {
        Task<Boolean> settings = GeofencingServices.getScanManagerClient(context).setSettings(
                new ScanManagerSettings.Builder()
                        .setLocationRequestInterval(300000L)
                        .setWifiScanInterval(60000L)
                        .setBeaconScanInterval(60000L)
                        .setWifiScanMethod(3)
                        .build());
        assertEquals(Boolean.TRUE, await(settings));

        // Both features ask for 15 minutes; the scan settings decide.
        SensorManager2 sensors = SensorManagerProvider.createSensorManager(context);
        await(sensors.register(new SensorRequest(900000L), SensorType.GPS, Listener.class));
        await(sensors.register(new SensorRequest(900000L), SensorType.WIFI, Listener.class));

        SensorDatabase database = new SensorDatabaseFactory(context, "com.appfence.sensor.db").create();
        assertEquals(300000L, database.sensorDao().getByType(SensorType.GPS.getValue()).interval);
        assertEquals(60000L, database.sensorDao().getByType(SensorType.WIFI.getValue()).interval);
        database.close();

        // The loop's first tick, a second after the start, schedules the next one at the shortest
        // interval. (The start reaches the loop from the status service's worker; the app's own
        // start may have set the tick a moment earlier: the delay is at most the interval.)
        long delay = 0;
        for (int i = 0; i < 50 && delay <= 50000L; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            ShadowAlarmManager.ScheduledAlarm next = mainLoopAlarm();
            delay = next == null ? 0 : next.getTriggerAtMs() - SystemClock.elapsedRealtime();
        }
        assertTrue("next tick in " + delay + " ms", delay > 50000L && delay <= 60000L);
    }

    @Test
    public void iBeaconAdvertisementReachesTheBleListener() throws Exception {
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        // Explicit broadcasts reach it by its class; the filter matches nothing else.
        context.registerReceiver(new Listener(), new IntentFilter(Listener.class.getName()));

        await(SensorManagerProvider.createSensorManager(context)
                .register(new SensorRequest(60000L), SensorType.BLE, Listener.class));
        // The loop starts the BLE scan once a scan interval has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        assertEquals(1, scanner.getActiveScans().size());
        PendingIntent scanIntent = scanner.getActiveScans().get(0).pendingIntent();

        // The platform reports the scan's batch after its report delay.
        byte[] record = {
                0x02, 0x01, 0x06,
                0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
                (byte) 0xE2, (byte) 0xC5, 0x6D, (byte) 0xB5, (byte) 0xDF, (byte) 0xFB, 0x48, (byte) 0xD2,
                (byte) 0xB0, 0x60, (byte) 0xD0, (byte) 0xF5, (byte) 0xA7, 0x10, (byte) 0x96, (byte) 0xE0,
                0x00, 0x0A, 0x01, 0x2C, (byte) 0xC5};
        // An Eddystone-UID frame in the same batch is no iBeacon region.
        byte[] eddystone = {
                0x03, 0x03, (byte) 0xAA, (byte) 0xFE,
                0x17, 0x16, (byte) 0xAA, (byte) 0xFE, 0x00, (byte) 0xEE,
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 0, 0};
        ArrayList<ScanResult> results = new ArrayList<>();
        results.add(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(record), -67, SystemClock.elapsedRealtimeNanos()));
        results.add(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:66"),
                ScanRecord.parseFromBytes(eddystone), -50, SystemClock.elapsedRealtimeNanos()));
        results.add(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(record), -71, SystemClock.elapsedRealtimeNanos()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        scanIntent.send(context, 0, new Intent()
                .putParcelableArrayListExtra("android.bluetooth.le.extra.LIST_SCAN_RESULT", results));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, Listener.received.size());
        ArrayList<BleGenreSettings> beacons = ParcelUtil.unmarshall(
                Listener.received.get(0).getByteArrayExtra(BaseBleScanService.EXTRA_SCAN_RESULT),
                BleGenreSettings.class.getClassLoader());
        assertEquals(1, beacons.size());
        BeaconRegionEvent beacon = (BeaconRegionEvent) beacons.get(0).getSettings();
        assertEquals("e2c56db5-dffb-48d2-b060-d0f5a71096e0", beacon.getUuid());
        assertEquals(10, beacon.getMajor());
        assertEquals(300, beacon.getMinor());
        assertArrayEquals(new int[]{-67, -71}, beacons.get(0).getIds());
    }

    @Test
    public void bleScanThatReportsNothingReachesTheListenerOnceTimedOut() throws Exception {
        context.registerReceiver(new Listener(), new IntentFilter(Listener.class.getName()));

        // The app's start sets the loop's scan settings (BLE every minute) from a worker; once they
        // are in, BLE is set to scan every 10 s.
        for (int i = 0; i < 500 && new ScanStatusPrefs(context).getBeaconScanInterval() < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        await(GeofencingServices.getScanManagerClient(context).setSettings(
                new ScanManagerSettings.Builder().setBeaconScanInterval(10000L).build()));
        // At a 10 s interval the scan starts on the tick at 10 s and the next tick finds it past
        // its 10 s timeout; the platform reports nothing.
        await(SensorManagerProvider.createSensorManager(context)
                .register(new SensorRequest(10000L), SensorType.BLE, Listener.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        assertEquals(1, Listener.received.size());
        assertEquals("bleScan", Listener.received.get(0).getAction());
    }

    @Test
    public void oneFeatureStopsWhileTheLoopGoesOnForAnother() throws Exception {
        SensorManager2 sensors = SensorManagerProvider.createSensorManager(context);
        await(sensors.register(new SensorRequest(60000L), SensorType.WIFI, Listener.class));
        await(sensors.register(new SensorRequest(60000L), SensorType.WIFI, OtherFeature.class));

        // The stop answers once the loop has it, not when the whole loop stops.
        await(sensors.unregister(Listener.class));
        SensorDatabase database = new SensorDatabaseFactory(context, "com.appfence.sensor.db").create();
        assertTrue(database.moduleDao().getByName(Listener.class.getName()).isEmpty());
        assertEquals(1, database.moduleDao().getByName(OtherFeature.class.getName()).size());
        database.close();
        assertTrue(new SensorStatusStore(context).isMonitoring());
    }

    private ShadowAlarmManager.ScheduledAlarm mainLoopAlarm() {
        PendingIntent main = PendingIntent.getBroadcast(context, 88,
                new Intent(context, SensorHandler_Receiver.class).setAction("main"), PendingIntent.FLAG_NO_CREATE);
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (main != null && main.equals(alarm.operation)) {
                return alarm;
            }
        }
        return null; // no next tick yet
    }

    /**
     * Runs the main looper until the task completes (the status service answers from a worker).
     */
    private static <T> T await(Task<T> task) throws InterruptedException {
        AtomicReference<Task<T>> done = new AtomicReference<>();
        task.addOnCompleteListener(done::set);
        for (int i = 0; i < 500 && done.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer from the status service", done.get());
        return task.getResult();
    }
}
