package com.zalrotix.api.internal.util;

/**
 * Receives one result.
 */
public interface Callback<T> {

    void onResult(T result);
}
