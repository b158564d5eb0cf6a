package com.zalrotix.api.internal.http;

/**
 * Receives the outcome of one SDK request: the parsed result, or the kind of error that stopped
 * it. Exactly one of the two methods is called per request.
 */
public interface ResponseCallback<T> {

    void onResponse(T response);

    void onError(ApiErrorHolder.ErrorKind error);
}
