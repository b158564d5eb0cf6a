/*
 * Receives the completed Task itself, so the listener can read its result.
 */
package com.zalrotix.api.task;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
