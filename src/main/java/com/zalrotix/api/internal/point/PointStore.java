package com.zalrotix.api.internal.point;

/**
 * A store of beacon points (the BLE mesh's cache).
 */
public interface PointStore {

    PointRepository getPointRepository();
}
