package com.zalrotix.core.geofencing.wifinearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.melvovio.kaigaidpoint.aplfence.AplFenceManager;
import com.melvovio.kaigaidpoint.aplfence.EventReceiver;
import com.melvovio.kaigaidpoint.standin.StandInServer;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.zalrotix.api.GeofencingResult;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.db.DatabaseProvider;
import com.zalrotix.api.internal.model.PageInfo;
import com.zalrotix.api.pushlib.core.geofencing.wifinearby.BackgroundWifiFetchIntentService;
import com.zalrotix.api.pushlib.core.request.WifiPointRequest;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.RequestError;
import com.zalrotix.core.monitoring.wifi.WifiScanRecord;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Wi-Fi nearby geofencing as the app starts it (AplFenceManager): the SSID list and the Wi-Fi points come
 * from the push server stand-in, and a scan that finds a point's access point sends its push event and
 * an ENTER result to the app's PendingIntent; a scan with no listed network sends none. A point fetch
 * that the server has not answered within 30 s fails with TIMED_OUT.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiNearbyGeofencingTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @After
    public void restore() {
        ShadowAlarmManager.setAutoSchedule(false);
    }

    @Test
    public void aScannedPointSendsItsPushEventAndItsResult() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferencesUtil.setLocationApproval(context, true);
        WifiManager wifi = context.getSystemService(WifiManager.class);
        // The app's start (KaigaiDPointApplication) has initialized the SDK and its scan settings.
        shadowOf(Looper.getMainLooper()).idle();

        // AplFenceManager.startGeofencing's PendingIntent; the SSID list comes first, then the start.
        PendingIntent events = PendingIntent.getBroadcast(context, 1, new Intent(context, EventReceiver.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
        AplFenceManager.getInstance().stopWifiNearbyGeofencing();
        AplFenceManager.getInstance().startWifiNearbyGeofencing(context, events);
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        for (int i = 0; i < 500 && jobs.getPendingJob(1002) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(BackgroundWifiFetchJobService.class.getName(), jobs.getPendingJob(1002).getService().getClassName());
        // The monitor loads the SSID list into its own table before it filters scans with it.
        for (int i = 0; i < 200 && storedSsids() == 0; i++) {
            Thread.sleep(50);
        }

        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("HOME-5G", "02:1a:11:f0:09:09", "", -40, 2412)));
        runScanLoop(30);
        assertNull("a result for no listed network", lastResult());

        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("FREE_Wi-Fi_Station", "02:1a:11:f0:00:01", "", -55, 2412)));
        // First scan: the access point is unknown, so its points are fetched.
        runScanLoop(150);
        Intent fetch = shadowOf(context).getNextStartedService();
        while (fetch != null && !fetch.getComponent().getClassName().equals(BackgroundWifiFetchIntentService.class.getName())) {
            fetch = shadowOf(context).getNextStartedService();
        }
        assertNotNull("no point fetch after the first scan", fetch);
        Robolectric.buildIntentService(BackgroundWifiFetchIntentService.class, fetch).handleIntent();

        // Next scan: the access point's point is entered and its push event goes out.
        runScanLoop(150);
        long end = System.currentTimeMillis() + 20000;
        while (!pushed(70101) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("no push event for the scanned point", pushed(70101));
        shadowOf(Looper.getMainLooper()).idle();
        GeofencingResult enter = GeofencingResult.extractResult(lastResult());
        assertEquals(GeofencingResult.EventType.ENTER, enter.getEventType());
        assertEquals(70101L, ((WifiScanRecord) enter.getEventInfoList().get(0)).getPoint().getId());
    }

    @Test
    public void aPointFetchTheServerHoldsPastThirtySecondsFails() {
        AtomicReference<RequestError> failed = new AtomicReference<>();
        System.setProperty("standin.hold", "push_wifi_point_gz");
        try {
            new WifiPointRequest.Builder().addWifi(101, "FREE_Wi-Fi_Station", "02:1a:11:f0:00:01").build()
                    .execute(new Callback<List<PageInfo>>() {
                        @Override
                        public void onComplete(List<PageInfo> result) {
                        }

                        @Override
                        public void onError(RequestError error) {
                            failed.set(error);
                        }
                    });
        } finally {
            System.clearProperty("standin.hold");
        }
        assertEquals(RequestError.TIMED_OUT, failed.get());
    }

    /** The last result the app's PendingIntent (EventReceiver) got, or null. */
    private Intent lastResult() {
        Intent result = null;
        for (Intent sent : shadowOf(context).getBroadcastIntents()) {
            if (sent.getComponent() != null && sent.getComponent().getClassName().equals(EventReceiver.class.getName())
                    && GeofencingResult.hasResult(sent)) {
                result = sent;
            }
        }
        return result;
    }

    /**
     * Lets the scan loop run for the given seconds: its main loop starts a Wi-Fi scan and hands
     * the results on at a later tick.
     */
    private static void runScanLoop(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(20);
        }
    }

    private int storedSsids() {
        DbSession session = DatabaseProvider.openDbSession(context);
        try {
            return session.ssidDao().getSsids().size();
        } finally {
            session.close();
        }
    }

    private static boolean pushed(long pointId) throws Exception {
        JSONArray events = StandInServer.received("push_event");
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getJSONObject("params").toString().contains(String.valueOf(pointId))) {
                return true;
            }
        }
        return false;
    }
}
