package com.zalrotix.api.internal.http;

/**
 * A request of the SDK that reports a result of type R, or an {@link ErrorKind}, to a
 * {@link ResponseCallback}. execute runs on the calling thread; executeAsync on a new one.
 */
public interface ApiErrorHolder<R> {

    /**
     * Why a request failed.
     */
    enum ErrorKind {
        /** no connection, or the host was refused */
        NETWORK_ERROR,
        /** the server did not answer in time */
        TIMEOUT,
        /** HTTP 503 */
        SERVICE_UNAVAILABLE,
        /** any other status outside 2xx, or a request the SDK could not complete */
        REQUEST_FAILED,
        /** a 2xx answer whose body could not be used */
        UNKNOWN_ERROR
    }

    void execute(ResponseCallback<R> callback);

    void executeAsync(ResponseCallback<R> callback);
}
