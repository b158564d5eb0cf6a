package com.zalrotix.core.geofencing.wifinearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.melvovio.kaigaidpoint.standin.StandInServer;
import com.zalrotix.api.GeofencingSdk;
import com.zalrotix.api.GeofencingSdkSettings;
import com.zalrotix.api.GeofencingServices;
import com.zalrotix.api.client.ScanManagerSettings;
import com.zalrotix.api.client.WifiNearbyGeofencingSettings;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.db.DatabaseProvider;
import com.zalrotix.api.internal.task.TaskCompletionSource;
import com.zalrotix.api.pushlib.core.geofencing.wifinearby.BackgroundWifiFetchIntentService;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.RequestError;
import com.zalrotix.api.request.SSIDListRequest;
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
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * Wi-Fi nearby geofencing as AplFenceManager starts it: the SSID list and the Wi-Fi points come
 * from the push server stand-in, and a scan that finds a point's access point sends its push event.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiNearbyGeofencingTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @After
    public void restore() {
        System.clearProperty("robolectric.bindRealServices");
        ShadowAlarmManager.setAutoSchedule(false);
    }

    @Test
    public void aScannedPointSendsItsPushEvent() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        WifiManager wifi = context.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        // the Application's SDK start first (two queued common-id broadcasts would share Robolectric's one receiver)
        shadowOf(Looper.getMainLooper()).idle();
        await(GeofencingSdk.initialize(context, new GeofencingSdkSettings.Builder()
                .setApiKey("YOUR_API_KEY").setMaxLogCount(0L).build()));
        await(GeofencingServices.getScanManagerClient(context).setSettings(new ScanManagerSettings.Builder()
                .setLocationRequestInterval(300000L).setWifiScanInterval(60000L)
                .setBeaconScanInterval(60000L).setWifiScanMethod(3).build()));

        final TaskCompletionSource<List<String>> ssids = new TaskCompletionSource<>();
        new SSIDListRequest().execute(new Callback<List<String>>() {
            @Override
            public void onComplete(List<String> result) {
                ssids.setResult(result);
            }

            @Override
            public void onError(RequestError error) {
                ssids.setException(new Exception(String.valueOf(error)));
            }
        });
        List<String> ssidList = await(ssids.getTask());
        assertTrue(ssidList.contains("FREE_Wi-Fi_Station"));

        PendingIntent events = PendingIntent.getBroadcast(context, 1, new Intent("events"), PendingIntent.FLAG_CANCEL_CURRENT);
        await(GeofencingServices.getWifiNearbyGeofencingClient(context).startGeofencing(
                new WifiNearbyGeofencingSettings.Builder().addSsidFilters(ssidList).setJobId(1002)
                        .setCacheExpirationDuration(3600000).build(), events));
        assertEquals(BackgroundWifiFetchJobService.class.getName(),
                context.getSystemService(JobScheduler.class).getPendingJob(1002).getService().getClassName());
        // The monitor loads the SSID list into its own table before it filters scans with it.
        for (int i = 0; i < 200 && storedSsids() == 0; i++) {
            Thread.sleep(50);
        }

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

    /**
     * Runs the main looper until the task reports; returns its result or throws its exception.
     */
    @SuppressWarnings("unchecked")
    private static <T> T await(Task<T> task) throws Exception {
        final Object[] outcome = new Object[2];
        task.addOnSuccessListener(result -> outcome[0] = new Object[] {result})
                .addOnFailureListener(e -> outcome[1] = e);
        long end = System.currentTimeMillis() + 20000;
        while (outcome[0] == null && outcome[1] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (outcome[1] != null) {
            throw (Exception) outcome[1];
        }
        assertNotNull("the task did not complete", outcome[0]);
        return (T) ((Object[]) outcome[0])[0];
    }
}
