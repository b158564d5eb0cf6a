package com.zalrotix.api.internal.error;

/**
 * Error codes carried by {@link com.zalrotix.api.GeofencingException#getCode()}. The callers pass
 * some of them as literals: 5 for an illegal state (start while preparing) and 8 for a failed
 * connection to the status service.
 */
public enum ErrorCode {
    PERMISSION_DENIED(1),
    SENSOR_DISABLED(2),
    NOT_SUPPORTED(3),
    ALREADY_STARTED(4),
    ILLEGAL_STATE(5),
    NETWORK_ERROR(6),
    INTERNAL_ERROR(8);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
