/*
 * Runs an operation and reports its result or error through a Callback.
 */
package com.zalrotix.api.request;

public interface Request<T> {
    void execute(Callback<T> callback);
}
