/*
 * Declares the storage operations for NearbyPoint rows: lookups by page, by page and app, by point
 * ids or up to a row limit, single and batch inserts and deletes, a delete by app and page, and a
 * full clear.
 */
package com.zalrotix.api.pushlib.core.geofencing.db;

import java.util.List;

public interface NearbyPointDao {

    List<NearbyPoint> getPointsByPages(List<String> pageIds);

    List<NearbyPoint> find(String pageId);

    List<NearbyPoint> find(String pageId, int appId);

    void deleteByAppAndPage(int appId, String pageId);

    List<NearbyPoint> findByIds(List<Long> ids);

    void insertAll(List<NearbyPoint> points);

    void insert(NearbyPoint nearbyPoint);

    void deleteAll(List<NearbyPoint> points);

    void delete(NearbyPoint nearbyPoint);

    List<NearbyPoint> getAllPoints();

    List<NearbyPoint> getPointsLimit(long limit);

    void clear();
}
