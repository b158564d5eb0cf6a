package com.zalrotix.api;

/**
 * Receives the end of {@link GeofencingSdk#sendLog(SendLogCallback)}.
 */
public interface SendLogCallback {
    void onComplete(boolean remainingEventExists);
}
