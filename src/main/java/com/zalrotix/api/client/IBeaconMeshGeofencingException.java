/*
 * Passes its message and int code unchanged to GeofencingException and adds no members of its own.
 */
package com.zalrotix.api.client;

import com.zalrotix.api.GeofencingException;

public class IBeaconMeshGeofencingException extends GeofencingException {

    public IBeaconMeshGeofencingException(String message, int code) {
        super(message, code);
    }
}
