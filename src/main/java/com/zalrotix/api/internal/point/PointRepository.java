package com.zalrotix.api.internal.point;

import java.util.List;

/**
 * Looks up stored beacon points.
 */
public interface PointRepository {

    /**
     * @return the points of the iBeacon region
     */
    List<StoredPoint> findByBeaconRegion(String uuid, int major, int minor);

    /**
     * @return the points with these ids; ids without a point are left out
     */
    List<StoredPoint> findByPointIds(List<Long> pointIds);
}
