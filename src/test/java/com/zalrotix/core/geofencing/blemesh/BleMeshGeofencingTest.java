/*
 * Runs iBeacon mesh geofencing end to end. A fix is simulated, the SDK is initialized, and
 * AplFenceManager starts monitoring with an EventReceiver PendingIntent. Repeated fixes over the
 * location interval queue BackgroundBleFetchIntentService starts, which runIntentService runs on a
 * worker. A scan result sent to the BLE scan's PendingIntent must then yield an ENTER for point
 * 90201 and a push_event to StandInServer, and another scan interval later an EXIT. The simulated
 * clock is moved by idleFor, while work on real threads is waited for by polling with deadlines.
 */
package com.zalrotix.core.geofencing.blemesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.melvovio.kaigaidpoint.aplfence.AplFenceManager;
import com.melvovio.kaigaidpoint.aplfence.EventReceiver;
import com.melvovio.kaigaidpoint.standin.StandInServer;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.zalrotix.api.GeofencingResult;
import com.zalrotix.api.GeofencingSdk;
import com.zalrotix.api.GeofencingSdkSettings;
import com.zalrotix.api.client.IBeaconMeshGeofencingSettings;
import com.zalrotix.api.internal.event.PointEvent;
import com.zalrotix.api.task.Task;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;

/**
 * iBeacon mesh geofencing started as AplFenceManager starts it: a fix near the Ueno museum fetches
 * the mesh cell around it from the server stand-in, and the museum gate's beacon, reported by the
 * BLE scan, sends the push event and hands the enter result to the app's PendingIntent.
 */
@RunWith(RobolectricTestRunner.class)
public class BleMeshGeofencingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @After
    public void restore() {
        ShadowAlarmManager.setAutoSchedule(false);
    }

    @Test
    public void theGateBeaconOfAFetchedCellPushesAndReportsTheEnter() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A fix is in place before the SDK and monitoring start.
        shadowOf(locationManager).simulateLocation(fix(35.7150, 139.7743));
        // the Application's SDK start first (two queued common-id broadcasts would share Robolectric's one receiver)
        shadowOf(Looper.getMainLooper()).idle();
        await(GeofencingSdk.initialize(app, new GeofencingSdkSettings.Builder().setApiKey("YOUR_API_KEY").setMaxLogCount(0L).build()));

        // AplFenceManager.startGeofencing's iBeacon mesh start, with its PendingIntent
        PreferencesUtil.setLocationApproval(app, true);
        // FLAG_CANCEL_CURRENT cancels any PendingIntent already made for request code 1 with this
        // intent and makes a new one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(app, 1, new Intent(app, EventReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AplFenceManager.getInstance().startIBeaconMeshGeofencing(app, pendingIntent);
        LocationMonitorState state = new LocationMonitorState(app);
        // Polls up to 20 s of real time, idling the main looper every 10 ms, until the stored
        // state reports monitoring.
        for (long end = System.currentTimeMillis() + 20000; !state.isMonitoring() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(state.isMonitoring());
        // Built only to read the default location and scan intervals that pace the loops below.
        IBeaconMeshGeofencingSettings settings = new IBeaconMeshGeofencingSettings.Builder().build();

        // the scan loop asks for the location at the settings' interval and hands the fix on;
        // the fetch services get the mesh around it
        for (long waited = 0; waited <= settings.getLocationRequestInterval() / 1000; waited += 30) {
            // Each step moves the clock 30 s, then gives a new fix. An interval of 300000 ms, say,
            // runs waited 0, 30, ..., 300: eleven steps, or 330 s.
            idleFor(30);
            shadowOf(locationManager).simulateLocation(fix(35.7148, 139.7745));
        }
        idleFor(1);
        Intent started;
        // Drains every queued service start; only the BLE fetch service is run, and the rest are
        // dropped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().endsWith(".BackgroundBleFetchIntentService")) {
                runIntentService(started);
            }
        }

        // the loop's next BLE scan sees the museum gate's beacon
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // (a scan already running, of unknown age, ends first: the next one is watched from its start)
        for (int waited = 0; waited < 15 && !scanner.getActiveScans().isEmpty(); waited++) {
            // Allows at most 15 simulated seconds for a running scan to stop.
            idleFor(1);
        }
        for (int waited = 0; waited < 120 && scanner.getActiveScans().isEmpty(); waited++) {
            // Then allows at most 120 simulated seconds for the next scan to begin.
            idleFor(1);
        }
        assertTrue(scanner.getActiveScans().size() > 0);
        PendingIntent scanIntent = scanner.getActiveScans().get(0).pendingIntent();
        // The advertisement this scan reports; the enter asserted below is expected to come from
        // it.
        byte[] record = {
                0x02, 0x01, 0x06,
                0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15,
                0x5A, 0x4B, (byte) 0xCF, (byte) 0xCE, 0x17, 0x4E, 0x4B, (byte) 0xAC,
                (byte) 0xA8, 0x14, 0x09, 0x2E, 0x77, (byte) 0xF6, (byte) 0xB7, (byte) 0xE5,
                0x00, 0x66, 0x00, 0x01, (byte) 0xC5};
        ArrayList<ScanResult> results = new ArrayList<>();
        results.add(new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                ScanRecord.parseFromBytes(record), -60, SystemClock.elapsedRealtimeNanos()));
        // Counts the pushes already received before the scan; index pushes in the list below is
        // the first new one.
        int pushes = StandInServer.received("push_event").length();
        idleFor(6);
        scanIntent.send(app, 0, new Intent().putParcelableArrayListExtra("android.bluetooth.le.extra.LIST_SCAN_RESULT", results));
        // One second lets the main looper handle the delivered scan before the result is read.
        idleFor(1);

        GeofencingResult enter = lastResult();
        assertEquals(GeofencingResult.EventType.ENTER, enter.getEventType());
        assertEquals(90201L, ((PointEvent) enter.getEventInfoList().get(0)).getPoint().getId());

        JSONArray received = StandInServer.received("push_event");
        // The push leaves from another thread, so the list is polled for up to 20 s of real time.
        for (long end = System.currentTimeMillis() + 20000; received.length() == pushes && System.currentTimeMillis() < end; Thread.sleep(50)) {
            received = StandInServer.received("push_event");
        }
        assertTrue("no push event", received.length() > pushes);
        assertEquals(90201L, received.getJSONObject(pushes).getJSONObject("params").getLong("point_id"));
        // event_type 1 goes with this enter.
        assertEquals(1, received.getJSONObject(pushes).getJSONObject("params").getInt("event_type"));

        // a scan interval of a minute gives the gate one scan: the next scan without it leaves it
        idleFor(settings.getScanInterval() / 1000 + 6);
        GeofencingResult exit = lastResult();
        assertEquals(GeofencingResult.EventType.EXIT, exit.getEventType());
        assertEquals(90201L, ((PointEvent) exit.getEventInfoList().get(0)).getPoint().getId());
    }

    /**
     * @return the last result the app's PendingIntent (EventReceiver) got
     */
    private GeofencingResult lastResult() throws Exception {
        // Keeps the last broadcast aimed at EventReceiver that carries a result, so a later EXIT
        // replaces an earlier ENTER.
        Intent result = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getComponent() != null && sent.getComponent().getClassName().equals(EventReceiver.class.getName())
                    && GeofencingResult.hasResult(sent)) {
                result = sent;
            }
        }
        assertNotNull("no result reached the app's PendingIntent", result);
        return GeofencingResult.extractResult(result);
    }

    /**
     * Runs the service's onHandleIntent on a worker, as the IntentService does, while the main
     * looper runs.
     */
    private void runIntentService(Intent intent) throws Exception {
        // The service class comes from the intent's component name, so this works for any
        // IntentService subclass named in the intent.
        @SuppressWarnings("unchecked")
        Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
        IntentService service = Robolectric.buildIntentService(type, intent).create().get();
        // onHandleIntent is protected, so it is looked up and made accessible by reflection.
        Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // A separate thread lets the main looper keep running, so work the handler posts to it can
        // finish.
        Thread worker = new Thread(() -> {
            try {
                handle.invoke(service, intent);
            } catch (ReflectiveOperationException e) {
                // An exception here ends only the worker thread; the loop below then stops, and
                // the test goes on without the fetched data.
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            // Waits at most 20 ms per round, so the main looper is idled between checks.
            worker.join(20);
        }
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Sets 10 m accuracy, and stamps the fix with the current wall time and the simulation's
        // elapsed-realtime clock.
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static void idleFor(long seconds) {
        // Advances the simulated clock, running every main-looper task and alarm that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Runs the main looper until the task completes (the status service answers from a worker).
     */
    private static <T> void await(Task<T> task) throws InterruptedException {
        // One-element arrays let the lambdas write back their results.
        boolean[] done = new boolean[1];
        Exception[] failure = new Exception[1];
        task.addOnFailureListener(e -> failure[0] = e).addOnCompleteListener(t -> done[0] = true);
        // Allows up to 20 s of real time, idling the main looper every 10 ms.
        for (long end = System.currentTimeMillis() + 20000; !done[0] && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the task did not complete", done[0]);
        if (failure[0] != null) {
            // A failed task is rethrown as an AssertionError with the task's exception as the
            // cause.
            throw new AssertionError(failure[0]);
        }
    }
}
