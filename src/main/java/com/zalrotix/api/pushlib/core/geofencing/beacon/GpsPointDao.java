/*
 * Declares storage operations for GPS point records: single and bulk inserts, deletes by id, by id
 * and app id, or of all rows, lookups by ids, mesh ids or coordinates, and a full replace.
 */
package com.zalrotix.api.pushlib.core.geofencing.beacon;

import java.util.List;

public interface GpsPointDao {
    void insert(GpsPointRecord gpsPoint);

    void deleteById(long id);

    void deleteByIdAndAppId(long id, int appId);

    List<GpsPointRecord> findNearby(double latitude, double longitude);

    List<GpsPointRecord> getAll();

    void insertAll(List<GpsPointRecord> gpsPoints);

    List<GpsPointRecord> findByIds(List<Long> ids);

    List<GpsPointRecord> findByMeshIds(List<Long> meshIds);

    void deleteAll();

    void replaceAll(List<GpsPointRecord> records);
}
