package com.zalrotix.api.internal.ble;

/**
 * Receives the devices a BleScanClient sees.
 */
public interface BleScanListener {

    void onDeviceFound(BleDevice device);

    void onScanFailed();
}
