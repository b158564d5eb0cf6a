/*
 * Reads and writes one int activity result held by the implementer.
 */
package com.zalrotix.api.__.tracker;

public interface ActivityResultStore {
    int getActivityResult();

    void setActivityResult(int result);
}
