/*
 * Receives the exception with which an asynchronous SDK Task failed.
 */
package com.zalrotix.api.task;

public interface OnFailureListener {
    void onFailure(Exception e);
}
