/*
 * Declares storage operations for geofence points: reading all of them, reading by location code
 * with major and minor, or by id list, plus inserting and deleting.
 */
package com.zalrotix.api.pushlib.core.geofencing.beacon;

import java.util.List;

public interface GeofencePointRepository {
    List<GeofencePoint> getAllPoints();

    List<GeofencePoint> getPointsByLocationCode(String code, int major, int minor);

    List<GeofencePoint> findByIds(List<Long> idList);

    void deleteById(long id);

    void deleteByIdAndAppId(long id, int appId);

    void insertPoint(GeofencePoint gp);

    void deleteAll();

    void insertPoints(List<GeofencePoint> gpList);

    void deletePoints(List<GeofencePoint> gpList);
}
