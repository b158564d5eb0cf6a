/*
 * The fixed set of failure kinds passed to Callback.onError.
 */
package com.zalrotix.api.request;

public enum RequestError {
    UNKNOWN,
    NETWORK_ERROR,
    SERVICE_UNAVAILABLE,
    TIMED_OUT
}
