package com.zalrotix.api.internal.ble;

import android.bluetooth.BluetoothDevice;

/**
 * One BLE advertisement seen in a scan: the raw scan record bytes and the signal strength.
 */
public class BleDevice {

    private final byte[] bytes;
    private final int rssi;

    /**
     * @param scanRecord the advertisement's raw bytes
     * @param device     the advertiser, which the parsers don't need
     */
    public BleDevice(byte[] scanRecord, int rssi, BluetoothDevice device) {
        this.bytes = scanRecord;
        this.rssi = rssi;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getRssi() {
        return rssi;
    }
}
