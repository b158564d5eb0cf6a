/*
 * Sensor kinds with the integer codes used in database rows and intent extras; SensorDispatcher
 * switches on the same codes. fromValue searches linearly and returns null for any other code.
 */
package com.zalrotix.core.geofencing.sensor;

public enum SensorType {
    GPS(1),
    BLE(2),
    WIFI(3);

    private int value;

    SensorType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SensorType fromValue(int value) {
        for (SensorType type : SensorType.values()) {
            if(type.getValue() == value) {
                return type;
            }
        }
        return null;
    }
}
