/*
 * Runs the fused location provider as a sensor. Start checks that the network provider is enabled,
 * then, if fine-location permission is held, asks for high-accuracy updates sent to the sensor
 * location intent; any failure is reported through the callback. Stop removes those updates and
 * cancels the intent when one exists.
 */
package com.zalrotix.api.sensor;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.util.PermissionChecker;
import com.zalrotix.core.geofencing.sensor.SensorIntents;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.TimeUnit;

public class LocationSensorClient implements SensorClient {
    private final Context context;

    public LocationSensorClient(Context context) {
        this.context = context;
    }

    @Override
    public void stop(SensorIntents sensorIntents) {
        removeLocationUpdates(sensorIntents);
    }

    @Override
    public void start(SensorIntents sensorIntents, SensorCallback callback) {
        // The provider check comes first, so with the network provider off no permission check or
        // request happens; on success no callback method is called.
        if (!isLocationEnabled(context)) {
            callback.onError(ErrorCode.SENSOR_DISABLED,
                    "ネットワークプロバイダが無効なためジオフェンシングができません");
            return;
        }
        if (!requestLocationUpdates(sensorIntents)) {
            callback.onError(ErrorCode.PERMISSION_DENIED,
                    "必要なパーミッションが足りません。 Client must have ACCESS_FINE_LOCATION permission.");
        }
    }

    private boolean isLocationEnabled(Context context) {
        // Only the network provider is consulted here.
        return isNetworkProviderEnabled(context);
    }

    private boolean isNetworkProviderEnabled(Context context) {
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as disabled, which start reports as SENSOR_DISABLED.
        return locationManager != null
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private boolean requestLocationUpdates(SensorIntents sensorIntents) {
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // One minute, 60000 ms, between updates.
        mLocationRequest.setInterval(TimeUnit.MINUTES.toMillis(1L));

        // The request is built before this check but sent only with the permission; true means it
        // was handed to the client, and its outcome is not awaited.
        if (PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            client.requestLocationUpdates(mLocationRequest, sensorIntents.getLocationIntent());
            return true;
        } else {
            return false;
        }
    }

    private void removeLocationUpdates(SensorIntents sensorIntents) {
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);

        PendingIntent locationIntent = sensorIntents.getLocationIntentNoCreate();
        // A null intent means nothing is removed or canceled.
        if (locationIntent != null) {
            client.removeLocationUpdates(locationIntent);
            // Updates are removed before the intent is canceled; a canceled PendingIntent can no
            // longer be sent.
            locationIntent.cancel();
        }
    }
}
