package com.zalrotix.api.internal.http;

import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.RequestError;

/**
 * Hands a request's result or error to the public {@link Callback}, on the calling thread, and maps
 * the HTTP layer's errors to {@link RequestError}.
 */
public final class Callbacks {

    private Callbacks() {
    }

    public static <T> void complete(Callback<T> callback, T result) {
        callback.onComplete(result);
    }

    public static void fail(Callback<?> callback, RequestError error) {
        callback.onError(error);
    }

    public static RequestError toRequestError(ApiErrorHolder.ErrorKind errorKind) {
        switch (errorKind) {
            case NETWORK_ERROR:
                return RequestError.NETWORK_ERROR;
            case TIMEOUT:
                return RequestError.TIMED_OUT;
            case SERVICE_UNAVAILABLE:
                return RequestError.SERVICE_UNAVAILABLE;
            default:
                return RequestError.UNKNOWN;
        }
    }

    public static RequestError toRequestError(ApiResponse.Reason reason) {
        return RequestError.UNKNOWN;
    }
}
