package com.zalrotix.api.pushlib.core.geofencing.db;

import java.util.List;

/**
 * Storage contract for PageRecord (table NearbyPage). Insert and delete come in single and list forms.
 */
public interface NearbyPageDao {

    List<PageRecord> getAll();

    List<PageRecord> getLeastRecentlyAccessed(long limit);

    PageRecord findByPoint(long id, int appId);

    PageRecord findByPointUpdatedBefore(long id, int appId, long lastUpDate);

    void insert(PageRecord pageRecord);

    void insertAll(List<PageRecord> pageRecords);

    void clear();

    void delete(PageRecord pageRecord);

    void updateAll(List<PageRecord> pageRecords);

    void deleteAll(List<PageRecord> pageRecords);
}
