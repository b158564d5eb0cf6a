/*
 * Runs iBeacon genre geofencing end to end under Robolectric. The SDK is initialized, and genre 1
 * is prepared and monitored with a broadcast PendingIntent. The main looper's clock is then
 * advanced until the BLE scan starts. A hand-made scan result sent to the scan's PendingIntent
 * must produce an ENTER broadcast for point 70102. SDK tasks finish on worker threads, so await
 * keeps idling the main looper until each one completes.
 */
package com.zalrotix.core.geofencing.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.zalrotix.api.GeofencingResult;
import com.zalrotix.api.GeofencingSdk;
import com.zalrotix.api.GeofencingSdkSettings;
import com.zalrotix.api.GeofencingServices;
import com.zalrotix.api.client.IBeaconGenreGeofencingClient;
import com.zalrotix.api.client.IBeaconGenreGeofencingSettings;
import com.zalrotix.api.event.EventInfo;
import com.zalrotix.api.event.ble.BeaconEventInfo;
import com.zalrotix.api.group.Genre;
import com.zalrotix.api.task.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * iBeacon genre geofencing as a caller of the SDK runs it: a genre is prepared from the SDK server
 * stand-in, monitoring starts, and a beacon of that genre seen by the BLE scan enters.
 */
@RunWith(RobolectricTestRunner.class)
public class GenreGeofencingTest {

    /**
     * Action of the app's result PendingIntent, used to pick its broadcasts out of everything the
     * application sent.
     */
    private static final String RESULT = "com.zalrotix.test.GENRE_RESULT";

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // With auto-scheduling, alarms set through AlarmManager fire as the test advances the main
        // looper's clock.
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @After
    public void restore() {
        // The setting is made through a static method, so it is turned off again for later tests.
        ShadowAlarmManager.setAutoSchedule(false);
    }

    @Test
    public void aBeaconOfAPreparedGenreEnters() throws Exception {
        // the Application's SDK start first (two queued common-id broadcasts would share Robolectric's one receiver)
        shadowOf(Looper.getMainLooper()).idle();
        await(GeofencingSdk.initialize(context, new GeofencingSdkSettings.Builder()
                .setApiKey("YOUR_API_KEY").setMaxLogCount(0L).build()));
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();

        IBeaconGenreGeofencingClient client = GeofencingServices.getIBeaconGenreGeofencingClient(context);
        await(client.prepare(Collections.singletonList(new Genre(1))));
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per intent and request code, refreshing its
        // extras if it already exists.
        PendingIntent app = PendingIntent.getBroadcast(context, 0, new Intent(RESULT), PendingIntent.FLAG_UPDATE_CURRENT);
        await(client.startGeofencing(new IBeaconGenreGeofencingSettings(), app));
        assertEquals(Boolean.TRUE, await(client.isRunning()));

        // the scan loop starts the BLE scan once the genre's scan interval has passed
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // Allows at most 120 simulated seconds, one per step, for the first scan to start.
        for (int i = 0; i < 120 && scanner.getActiveScans().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(1, scanner.getActiveScans().size());
        // The scan reports through this PendingIntent, so results are delivered by sending it an
        // intent.
        PendingIntent scanIntent = scanner.getActiveScans().get(0).pendingIntent();

        // genre 1's "Cafe Shibuya 2F": d3f1a0c2-6b7e-4c8a-9f10-2b3c4d5e6f70, major 1, minor 2
        byte[] record = {
                0x02, 0x01, 0x06,
                0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
                (byte) 0xD3, (byte) 0xF1, (byte) 0xA0, (byte) 0xC2, 0x6B, 0x7E, 0x4C, (byte) 0x8A,
                (byte) 0x9F, 0x10, 0x2B, 0x3C, 0x4D, 0x5E, 0x6F, 0x70,
                0x00, 0x01, 0x00, 0x02, (byte) 0xC5};
        ArrayList<ScanResult> results = new ArrayList<>();
        results.add(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(record), -60, SystemClock.elapsedRealtimeNanos()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The key is the platform's extra for batched scan results delivered to a PendingIntent
        // scan.
        scanIntent.send(context, 0, new Intent()
                .putParcelableArrayListExtra("android.bluetooth.le.extra.LIST_SCAN_RESULT", results));
        shadowOf(Looper.getMainLooper()).idle();

        Intent sent = null;
        // Keeps the last RESULT broadcast, so an earlier result cannot pass for the one this scan
        // caused.
        for (Intent intent : shadowOf(context).getBroadcastIntents()) {
            if (RESULT.equals(intent.getAction())) {
                sent = intent;
            }
        }
        assertNotNull("no result reached the app", sent);
        GeofencingResult result = GeofencingResult.extractResult(sent);
        assertEquals(GeofencingResult.EventType.ENTER, result.getEventType());
        List<? extends EventInfo> events = result.getEventInfoList();
        assertEquals(1, events.size());
        assertEquals(70102, ((BeaconEventInfo) events.get(0)).getPoint().getId());
        assertEquals("Cafe Shibuya 2F", ((BeaconEventInfo) events.get(0)).getPoint().getName());
    }

    /**
     * Runs the main looper until the task completes (the status service and the server answer
     * from workers).
     */
    private static <T> T await(Task<T> task) throws InterruptedException {
        // AtomicReferences hold what the listeners report, since lambdas can only capture
        // effectively final locals.
        AtomicReference<Task<T>> done = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        task.addOnFailureListener(failure::set).addOnCompleteListener(done::set);
        // At most 1000 rounds of idle plus 10 ms of real sleep, about 10 s, giving worker threads
        // time to post their results.
        for (int i = 0; i < 1000 && done.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("the task did not complete", done.get());
        // A failed task becomes an AssertionError carrying its exception as the cause.
        if (failure.get() != null) {
            throw new AssertionError("the task failed", failure.get());
        }
        return task.getResult();
    }
}
