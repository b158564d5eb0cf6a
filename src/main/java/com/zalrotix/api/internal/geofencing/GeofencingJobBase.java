package com.zalrotix.api.internal.geofencing;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.GeofencingResult;
import com.zalrotix.api.GpsPoint;
import com.zalrotix.api.internal.alarm.AlarmIntentHelper;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.internal.event.GeofenceEvent;
import com.zalrotix.api.internal.event.ResultPayload;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.state.MonitorStatus;
import com.zalrotix.api.internal.state.PreferenceStoreBase;
import com.zalrotix.api.internal.util.ParcelUtil;
import com.zalrotix.api.internal.util.PermissionChecker;
import com.zalrotix.api.location.LocationAlarms;

import java.util.List;

/**
 * Base of a location geofencing job: the fused location updates go to the job's receiver (action
 * "location" of its LocationAlarms), and the events go to the app through the receiver's
 * "callback" broadcast, which carries the app's PendingIntent.
 */
public abstract class GeofencingJobBase {

    /**
     * Runs after monitoring has stopped.
     */
    public interface Finisher {
        void finish();
    }

    /**
     * Receives the points entered and left at one location.
     */
    public interface ResultListener {
        void onEnter(List<GeofenceEvent> events);

        void onExit(List<GeofenceEvent> events);
    }

    /**
     * @return the component id the job logs under
     */
    protected abstract int getType();

    protected abstract Class<? extends BroadcastReceiver> getReceiverClass();

    protected abstract long getFastestIntervalMillis(Context context);

    protected abstract long getIntervalMillis(Context context);

    protected abstract Class<? extends GeofencingException> getExceptionClass();

    protected abstract List<GpsPoint> findPointsAtLocation(TaskRunner runner, Location location);

    protected abstract List<GpsPoint> findNearbyPoints(TaskRunner runner, Location location);

    protected abstract List<GpsPoint> getPointsByIds(TaskRunner runner, List<Long> ids);

    /**
     * With fine location granted, keeps the app's callback and requests the location updates
     * (every getIntervalMillis) for the receiver.
     *
     * @return false without the permission; nothing is started then
     */
    protected boolean hasPermission(Context context, LocationAlarms broadcast) {
        if (!PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return false;
        }
        AlarmIntentHelper.start(context, broadcast.getCallbackIntent());
        LocationRequest request = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(getIntervalMillis(context))
                .setFastestInterval(getFastestIntervalMillis(context));
        LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(request, broadcast.getLocationIntent());
        return true;
    }

    /**
     * Stops the location updates, drops the app's callback and sets the status IDLE, then calls
     * the finisher.
     */
    protected void stopMonitoring(Context context, int index, LogEntry log, PreferenceStoreBase statusStore,
                                  LocationAlarms broadcast, TaskRunner<?, ?> task, Finisher finisher) {
        LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(broadcast.getLocationIntentExisting());
        AlarmIntentHelper.stop(context, broadcast.getEventIntent());
        statusStore.setStatus(MonitorStatus.IDLE);
        log.setTag("stop");
        log.addLine("モニタリングを停止しました");
        EventLogger.log(context, log);
        finisher.finish();
    }

    /**
     * Sends the events to the receiver's callback broadcast, which hands them on to the app; the
     * request code goes with them.
     */
    protected void sendEvents(Context context, int index, LocationAlarms broadcast,
                              GeofencingResult.EventType eventType, List<GeofenceEvent> events) {
        PendingIntent callback = broadcast.getEventIntent();
        LogEntry log = new LogEntry();
        log.setLevel(getType());
        log.setTag("sendEvent");
        try {
            if (callback == null) {
                throw new PendingIntent.CanceledException("no callback");
            }
            byte[] payload = ParcelUtil.marshall(new ResultPayload(eventType, events, GeofenceEvent.class));
            callback.send(context, index, new Intent().putExtra("com.zalrotix.api.EXTRA_GEOFENCING_RESULT", payload));
            log.setMessage(eventType + " " + events.size());
        } catch (PendingIntent.CanceledException e) {
            log.setMessage("pendingIntent送信時のエラー：" + e);
        }
        EventLogger.log(context, log);
    }
}
