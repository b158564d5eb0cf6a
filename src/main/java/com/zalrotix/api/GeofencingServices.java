/*
 * Builds the geofencing and scan manager clients. Each getter creates a fresh implementation
 * around the given Context on every call and returns it through its public interface, so callers
 * never see the implementation classes. Nothing is cached, and the class itself cannot be
 * instantiated.
 */
package com.zalrotix.api;

import android.content.Context;

import com.zalrotix.api.client.IBeaconGenreGeofencingClient;
import com.zalrotix.api.client.GpsMeshGeofencingClient;
import com.zalrotix.api.client.IBeaconMeshGeofencingClient;
import com.zalrotix.api.client.ScanManagerClient;
import com.zalrotix.core.geofencing.ble.BleGenreGeofencingClient;
import com.zalrotix.api.client.WifiNearbyGeofencingClient;
import com.zalrotix.core.geofencing.blemesh.BleMeshGeofencingClient;
import com.zalrotix.core.geofencing.gpsmesh.GpsMeshGeofencingClientImpl;
import com.zalrotix.core.geofencing.sensor.SensorScanManagerClient;
import com.zalrotix.core.geofencing.wifinearby.WifiNearbyGeofencingClientImpl;

/**
 * Hands out the geofencing clients (GPS mesh, Wi-Fi nearby, iBeacon mesh and genre) and the scan
 * manager client. Each getter comes with the feature whose client implementation it hands out.
 */
public final class GeofencingServices {

    public static WifiNearbyGeofencingClient getWifiNearbyGeofencingClient(Context context) {
        return new WifiNearbyGeofencingClientImpl(context);
    }

    /**
     * Private, so the class serves only as a holder of static getters.
     */
    private GeofencingServices() {
    }

    public static GpsMeshGeofencingClient getGpsMeshGeofencingClient(Context context) {
        return new GpsMeshGeofencingClientImpl(context);
    }

    public static IBeaconMeshGeofencingClient getIBeaconMeshGeofencingClient(Context context) {
        // The iBeacon mesh client is backed by the BLE mesh implementation from the core package.
        return new BleMeshGeofencingClient(context);
    }

    public static ScanManagerClient getScanManagerClient(Context context) {
        return new SensorScanManagerClient(context);
    }

    public static IBeaconGenreGeofencingClient getIBeaconGenreGeofencingClient(Context context) {
        // Likewise, the iBeacon genre client is backed by the BLE genre implementation.
        return new BleGenreGeofencingClient(context);
    }
}
