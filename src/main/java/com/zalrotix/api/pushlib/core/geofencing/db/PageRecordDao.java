package com.zalrotix.api.pushlib.core.geofencing.db;

import java.util.List;

/**
 * Storage contract for PageRecord. Insert, update and delete each come in single and list forms.
 */
public interface PageRecordDao {

    List<PageRecord> getAll();

    List<PageRecord> getOlderThan(long updatedTime);

    PageRecord findByGeohashAndAppId(long appId, int key);

    PageRecord findByGeohashAppIdAndTime(long appId, int key, long updatedTime);

    void insert(PageRecord pageRecord);

    void insertAll(List<PageRecord> pageRecords);

    void clearAll();

    void update(PageRecord pageRecord);

    void updateAll(List<PageRecord> pageRecords);

    void deleteList(List<PageRecord> pageRecords);
}
