package com.zalrotix.api.internal.common;

import com.zalrotix.api.GeofencingException;

/**
 * Types for handing on the result of a call to the remote status service.
 */
public final class ResultHolder {

    private ResultHolder() {
    }

    /**
     * Receives either the result or the error.
     */
    public interface Listener<T> {
        void onResult(T result);

        void onError(GeofencingException e);
    }
}
