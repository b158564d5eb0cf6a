/*
 * Receives the result of a Task that completed successfully, typed as T.
 */
package com.zalrotix.api.task;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
