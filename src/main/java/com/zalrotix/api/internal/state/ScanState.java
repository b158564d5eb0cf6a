package com.zalrotix.api.internal.state;

/**
 * Whether a scan is in progress. Stores keep the constant's name.
 */
public enum ScanState {
    IDLE,
    SCANNING
}
