/*
 * Runs GPS mesh geofencing end to end. The SDK is initialized, and AplFenceManager starts GPS mesh
 * monitoring with an EventReceiver PendingIntent. A first fix queues BackgroundFetchIntentService,
 * whose onHandleIntent runs on a worker while the main looper idles. A second fix one policy
 * interval later must send ENTER for point 80201 to the PendingIntent and a push_event to
 * StandInServer. Threads outside the looper are waited for by polling with real-time deadlines.
 */
package com.zalrotix.core.geofencing.gpsmesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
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
import com.zalrotix.api.internal.event.GeofenceEvent;
import com.zalrotix.api.pushlib.core.geofencing.gpsmesh.BackgroundFetchIntentService;

import java.lang.reflect.Method;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * GPS mesh geofencing started as AplFenceManager starts it: a fix near Tokyo Station fetches the
 * mesh cell around it from the server stand-in, and the next fix inside the station's radius sends
 * the push event and hands the enter result to the app's PendingIntent.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsMeshGeofencingTest {

    @Test
    public void enteringAFetchedPointPushesAndReportsTheEnter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Set by the success listener; an array lets the lambda write to it.
        boolean[] started = new boolean[1];
        // the Application's SDK start first (two queued common-id broadcasts would share Robolectric's one receiver)
        shadowOf(Looper.getMainLooper()).idle();
        GeofencingSdk.initialize(app, new GeofencingSdkSettings.Builder().setApiKey("YOUR_API_KEY").setMaxLogCount(0L).build())
                .addOnSuccessListener(result -> started[0] = true);
        // Polls up to 20 s of real time; if initialization never succeeds, the loop just ends and
        // the test carries on.
        for (long end = System.currentTimeMillis() + 20000; !started[0] && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        // AplFenceManager.startGeofencing's GPS mesh start, with its PendingIntent
        PreferencesUtil.setLocationApproval(app, true);
        // Request code 1 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for
        // EventReceiver with that code.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(app, 1, new Intent(app, EventReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
        AplFenceManager.getInstance().startGpsMeshGeofencing(app, pendingIntent);
        idle();

        // the first fix: nothing cached yet; the background fetch gets the mesh around it
        shadowOf(app).clearStartedServices(); // the Application's geofencing start's status service
        shadowOf(locationManager).simulateLocation(fix(35.6815, 139.7668));
        idle();
        // Because the started services were cleared before the fix, the next one must be the fetch
        // this fix queued.
        Intent fetch = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundFetchIntentService.class.getName(), fetch.getComponent().getClassName());
        // the IntentService's worker thread
        BackgroundFetchIntentService service = Robolectric.buildIntentService(BackgroundFetchIntentService.class, fetch).create().get();
        // onHandleIntent is protected, so it is called through reflection.
        Method handle = BackgroundFetchIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Thread worker = new Thread(() -> {
            try {
                handle.invoke(service, fetch);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        // Idles the main looper every 20 ms while the fetch runs, so work posted to the main
        // thread can finish.
        while (worker.isAlive()) {
            idle();
            worker.join(20);
        }

        // Counts the pushes before the entering fix; only entries from this index on are new.
        int pushes = StandInServer.received("push_event").length();
        // Under Robolectric this advances the simulated clock by one full GPS mesh interval, so
        // the second fix comes after it.
        SystemClock.sleep(GpsMeshIntervalPolicy.getIntervalMillis(app));
        shadowOf(locationManager).simulateLocation(fix(35.6813, 139.7670));
        idle();

        Intent result = null;
        // Keeps the last EventReceiver broadcast that carries a result.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (sent.getComponent() != null && sent.getComponent().getClassName().equals(EventReceiver.class.getName())
                    && GeofencingResult.hasResult(sent)) {
                result = sent;
            }
        }
        assertNotNull("no result reached the app's PendingIntent", result);
        GeofencingResult enter = GeofencingResult.extractResult(result);
        assertEquals(GeofencingResult.EventType.ENTER, enter.getEventType());
        assertEquals(80201L, ((GeofenceEvent) enter.getEventInfoList().get(0)).getPoint().getId());

        long end = System.currentTimeMillis() + 20000;
        JSONArray received = StandInServer.received("push_event");
        // The push goes out from another thread, so the list is polled every 50 ms for up to 20 s.
        while (received.length() == pushes && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            received = StandInServer.received("push_event");
        }
        assertTrue("no push event", received.length() > pushes);
        JSONArray params = new JSONArray();
        // Collects the params of every new push; only the first is checked.
        for (int i = pushes; i < received.length(); i++) {
            params.put(received.getJSONObject(i).getJSONObject("params"));
        }
        assertEquals(80201L, params.getJSONObject(0).getLong("point_id"));
        // event_type 1 goes with the enter.
        assertEquals(1, params.getJSONObject(0).getInt("event_type"));
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        // Stamped with the current wall time and elapsed-realtime clock, at 10 m accuracy.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static void idle() {
        // Runs main-looper tasks already due, without advancing the simulated clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
