package com.zalrotix.api;

/**
 * A failure reported by the geofencing SDK, with one of the error codes of
 * {@code com.zalrotix.api.internal.error.ErrorCode}.
 */
public class GeofencingException extends Exception {

    private final int code;

    public GeofencingException(int code) {
        this.code = code;
    }

    public GeofencingException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
