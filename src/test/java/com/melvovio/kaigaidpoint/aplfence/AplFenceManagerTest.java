package com.melvovio.kaigaidpoint.aplfence;

import static com.melvovio.kaigaidpoint.TestRuns.await;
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
import android.os.Looper;

import com.melvovio.kaigaidpoint.standin.StandInServer;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.UserIdProviderUtil;
import com.zalrotix.api.GeofencingSdk;
import com.zalrotix.api.internal.state.PreferenceStoreBase;
import com.zalrotix.api.pushlib.core.geofencing.gpsmesh.BackgroundStatusStore;
import com.zalrotix.api.pushlib.core.geofencing.wifinearby.WifiNearbyStatusStore;
import com.zalrotix.core.geofencing.blemesh.LocationMonitorState;
import com.zalrotix.core.geofencing.tracking.TrackingStatusStore;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK's start as the Application makes it: its task completes with the common id shared.
 * Geofencing as the app starts and stops it: with tracking allowed and location granted,
 * prepareAndStartGeofencing registers the push token, the user id and the profile answers with the
 * push server stand-in, then starts GPS mesh, Wi-Fi nearby, iBeacon mesh, continuous detection and
 * the hourly log sender, their results going to EventReceiver; stopServices stops every one.
 */
@RunWith(RobolectricTestRunner.class)
public class AplFenceManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initializeStartsTheSdk() throws Exception {
        shadowOf(Looper.getMainLooper()).idle(); // the Application's start's common-id broadcast first
        com.google.android.gms.tasks.Task<Void> start = AplFenceManager.initialize(app);
        await(start::isComplete);
        assertTrue(start.isSuccessful());
        assertNotNull(GeofencingSdk.getInstance().getCommonId());
    }

    @Test
    public void startsEveryFeatureAndStopsThem() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PreferencesUtil.setLocationApproval(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);

        AplFenceManager.prepareAndStartGeofencing(app);
        await(() -> running() == 4 && jobs.getPendingJob(1004) != null);
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), lastParams("device_token").getString("device_token"));
        assertEquals(UserIdProviderUtil.getId(app), lastParams("push_user_profile").getString("profile_user_id"));
        assertEquals("production", lastParams("profile_answer").getJSONObject("answer").getJSONArray("2").getString(0));
        int withCallback = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            PendingIntent callback = sent.getParcelableExtra("callback");
            if ("start".equals(sent.getAction()) && callback != null) {
                assertEquals(EventReceiver.class.getName(), shadowOf(callback).getSavedIntent().getComponent().getClassName());
                withCallback++;
            }
        }
        assertEquals(3, withCallback); // GPS mesh, Wi-Fi nearby, iBeacon mesh
        AplFenceManager.getInstance().startGeofencing(app); // a later start, e.g. back with location granted
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            PendingIntent callback = sent.getParcelableExtra("callback");
            assertTrue("the running features' callback was cancelled", callback == null || !shadowOf(callback).isCanceled());
        }

        AplFenceManager.getInstance().stopServices(app);
        await(() -> running() == 0);
        assertNull(jobs.getPendingJob(1004));
    }

    /** The features whose status store says monitoring. */
    private int running() {
        int running = 0;
        for (PreferenceStoreBase store : new PreferenceStoreBase[] {new BackgroundStatusStore(app),
                new WifiNearbyStatusStore(app), new LocationMonitorState(app), new TrackingStatusStore(app)}) {
            running += store.isMonitoring() ? 1 : 0;
        }
        return running;
    }

    private static JSONObject lastParams(String kind) throws Exception {
        JSONArray received = StandInServer.received(kind);
        return received.getJSONObject(received.length() - 1).getJSONObject("params");
    }
}
