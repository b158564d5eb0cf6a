/*
 * Error for Wi-Fi nearby geofencing; it passes its message and numeric code to
 * GeofencingException.
 */
package com.zalrotix.api.client;

import com.zalrotix.api.GeofencingException;

public class WifiNearbyGeofencingException extends GeofencingException {

    public WifiNearbyGeofencingException(String message, int code) {
        super(message, code);
    }
}
