package com.zalrotix.api;

/**
 * Hands out the geofencing clients (GPS mesh, Wi-Fi nearby, iBeacon mesh) and the scan manager
 * client. Each getter comes with the feature whose client implementation it hands out.
 */
public final class GeofencingServices {

    private GeofencingServices() {
    }
}
