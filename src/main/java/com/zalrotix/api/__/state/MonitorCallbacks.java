/*
 * Lets a caller ask whether something is enabled and send a scan result broadcast.
 */
package com.zalrotix.api.__.state;

public interface MonitorCallbacks {
    boolean isEnabled();

    void sendScanResultBroadcast();
}
