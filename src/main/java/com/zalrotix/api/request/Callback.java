/*
 * Receives either a typed result or a RequestError when an operation finishes.
 */
package com.zalrotix.api.request;

public interface Callback<T> {
    void onComplete(T result);

    void onError(RequestError error);
}
