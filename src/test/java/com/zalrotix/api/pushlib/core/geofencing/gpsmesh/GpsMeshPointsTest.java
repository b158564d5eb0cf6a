package com.zalrotix.api.pushlib.core.geofencing.gpsmesh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.melvovio.kaigaidpoint.aplfence.EventReceiver;
import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.GeofencingResult;
import com.zalrotix.api.GeofencingSdk;
import com.zalrotix.api.GeofencingSdkSettings;
import com.zalrotix.api.GpsPoint;
import com.zalrotix.api.client.GpsMeshGeofencingException;
import com.zalrotix.api.group.PointType;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.db.GeofenceState;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.event.GeofenceEvent;
import com.zalrotix.api.internal.event.PointEventFactory;
import com.zalrotix.api.internal.event.ResultPayload;
import com.zalrotix.api.internal.geo.GeoHash;
import com.zalrotix.api.internal.http.ApiResponse;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.model.MeshCell;
import com.zalrotix.api.internal.model.MeshResult;
import com.zalrotix.api.internal.request.point.PointRequestBuilder;
import com.zalrotix.api.internal.util.ParcelUtil;
import com.zalrotix.api.internal.util.ScanIntentDispatcher;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GpsPointDatabase;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GpsPointRecord;
import com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta;
import com.zalrotix.api.pushlib.core.geofencing.distance.GeofenceDistanceFilter;
import com.zalrotix.api.pushlib.core.request.GpsMeshPointRequest;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.Request;
import com.zalrotix.api.request.RequestError;
import com.zalrotix.api.task.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The GPS mesh's data path: the mesh cells of the device's geohash and their points come from the
 * push server and CDN stand-ins, are stored in the GPS point database, the points near a location
 * are found, and an enter reaches the app's PendingIntent, where GeofencingResult reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsMeshPointsTest {

    private static final double STATION_LAT = 35.6812;
    private static final double STATION_LNG = 139.7671;

    @Test
    public void meshPointsAreStoredFoundNearbyAndAnEnterReachesTheApp() throws Exception {
        final Application context = RuntimeEnvironment.getApplication();
        // the Application's SDK start first (two queued common-id broadcasts would share Robolectric's one receiver)
        shadowOf(Looper.getMainLooper()).idle();
        await(GeofencingSdk.initialize(context, new GeofencingSdkSettings.Builder()
                .setApiKey("YOUR_API_KEY").setMaxLogCount(0L).build()));

        // the cells of the device's geohash, then their points (as GpsMeshLocator asks for them)
        String geohash = GeoHash.encode(STATION_LAT, STATION_LNG, 6);
        List<MeshCell> cells = fetch(new GpsMeshPointRequest.Builder().setGeohash(geohash)
                .addApplicationIds(Collections.singletonList(102)).build()).getBody();
        assertEquals(1, cells.size());
        assertEquals("xn76u", cells.get(0).getGeohash());
        final List<MeshResult<GpsPoint>> results = fetch(new PointRequestBuilder<GpsPoint>()
                .setCells(cells).setPointType(PointType.GPS).build()).getBody();
        assertEquals(2, results.get(0).getPoints().size());

        // stored as GpsMeshLocator stores them, found as GpsMeshGeofencingJob finds them
        GpsPushMeshDbTask task = new GpsPushMeshDbTask(context);
        List<GpsPointRecord> nearby = task.withDatabase(new TaskRunner.DbTransaction<List<GpsPointRecord>, GpsPointDatabase>() {
            @Override
            public List<GpsPointRecord> execute(GpsPointDatabase db) {
                for (MeshResult<GpsPoint> result : results) {
                    MeshMeta meta = new MeshMeta();
                    meta.meshId = db.getMeshMetaDao().countAll() + 1;
                    meta.geohash = result.getGeohash();
                    meta.md5 = result.getMd5();
                    meta.appId = result.getAppId();
                    List<GpsPointRecord> details = new ArrayList<>();
                    for (GpsPoint point : result.getPoints()) {
                        details.add(new GpsPointRecord(point, meta.meshId, meta.appId));
                    }
                    db.getMeshMetaDao().insert(meta);
                    db.getGpsPointDao().insertAll(details);
                }
                return db.getGpsPointDao().findNearby(STATION_LAT, STATION_LNG);
            }
        });
        List<GpsPointRecord> inRange = new GeofenceDistanceFilter().filterWithinRange(nearby, STATION_LAT, STATION_LNG);
        assertEquals(1, inRange.size());
        final GpsPoint station = inRange.get(0).toGpsPoint();
        assertEquals(80201, station.getId());
        assertEquals(150, station.getRadius());

        // the enter is recorded in the app database and sent through the handler's callback
        final long now = System.currentTimeMillis();
        task.withSession(new TaskRunner.DbTransaction<Void, DbSession>() {
            @Override
            public Void execute(DbSession session) {
                GeofenceState state = new GeofenceState();
                state.pointId = station.getId();
                state.inside = true;
                state.enteredAt = now;
                session.getStateDao().save(Collections.singletonList(state));
                return null;
            }
        });
        assertTrue(task.withSession(new TaskRunner.DbTransaction<GeofenceState, DbSession>() {
            @Override
            public GeofenceState execute(DbSession session) {
                return session.getStateDao().findByPointId(80201);
            }
        }).inside);
        List<GeofenceEvent> events = Collections.singletonList(PointEventFactory.create(station, now, now));
        Intent callback = handlerCallback(context).putExtra("com.zalrotix.api.EXTRA_GEOFENCING_RESULT",
                ParcelUtil.marshall(new ResultPayload(GeofencingResult.EventType.ENTER, events, GeofenceEvent.class)));
        ScanIntentDispatcher.dispatch(context, callback, 96, new LogEntry());

        GeofencingResult result = GeofencingResult.extractResult(sentToApp(context));
        assertEquals(GeofencingResult.EventType.ENTER, result.getEventType());
        GeofenceEvent event = (GeofenceEvent) result.getEventInfoList().get(0);
        assertEquals(80201, event.getPoint().getId());
        assertEquals("Tokyo Station", event.getPoint().getName());
        assertEquals(now, event.getEnterTime());
    }

    @Test
    public void anErrorReachesTheAppAsTheFeaturesException() {
        Application context = RuntimeEnvironment.getApplication();
        ScanIntentDispatcher.dispatchError(PendingIntent.getBroadcast(context, 96, handlerCallback(context), 0),
                context, 96, 1, ErrorCode.PERMISSION_DENIED, "no permission", GpsMeshGeofencingException.class);
        Intent callback = sentToApp(context);
        ScanIntentDispatcher.dispatch(context, callback, 96, new LogEntry());
        try {
            GeofencingResult.extractResult(sentToApp(context));
            fail("no exception");
        } catch (GeofencingException e) {
            assertTrue(e instanceof GpsMeshGeofencingException);
            assertEquals(ErrorCode.PERMISSION_DENIED.getCode(), e.getCode());
            assertEquals("no permission", e.getMessage());
        }
    }

    /**
     * The "callback" broadcast of a handler receiver: its "callback" extra is the app's
     * PendingIntent (EventReceiver).
     */
    private static Intent handlerCallback(Application context) {
        PendingIntent app = PendingIntent.getBroadcast(context, 0, new Intent(context, EventReceiver.class), 0);
        return new Intent("callback").putExtra("callback", app);
    }

    private static Intent sentToApp(Application context) {
        List<Intent> sent = shadowOf(context).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /**
     * Runs the request off the main thread (it blocks while it waits for the server) and idles the
     * main looper until it reports.
     */
    private static <T> T fetch(final Request<T> request) throws Exception {
        final AtomicReference<Object> outcome = new AtomicReference<>();
        new Thread(() -> request.execute(new Callback<T>() {
            @Override
            public void onComplete(T result) {
                outcome.set(new Object[] {result});
            }

            @Override
            public void onError(RequestError error) {
                outcome.set(error);
            }
        })).start();
        long end = System.currentTimeMillis() + 30000;
        while (outcome.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!(outcome.get() instanceof Object[])) {
            throw new AssertionError("request failed: " + outcome.get());
        }
        @SuppressWarnings("unchecked")
        T result = (T) ((Object[]) outcome.get())[0];
        return result;
    }

    private static <T> void await(Task<T> task) throws Exception {
        final AtomicReference<Object> outcome = new AtomicReference<>();
        task.addOnSuccessListener(result -> outcome.set("done")).addOnFailureListener(outcome::set);
        long end = System.currentTimeMillis() + 20000;
        while (outcome.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (outcome.get() instanceof Exception) {
            throw (Exception) outcome.get();
        }
        assertEquals("done", outcome.get());
    }
}
