/*
 * Data-access contract for BlackListWifi rows: lookup by key and application id, listing all rows,
 * single and batch inserts and deletes, deleting by date, and clearing the table.
 */
package com.zalrotix.api.pushlib.core.geofencing.db;

import java.util.List;

public interface BlackListWifiDao {

    BlackListWifi findByKeyAndAppId(String key, int appId);

    List<BlackListWifi> getAll();

    void insertAll(List<BlackListWifi> pageRecord);

    void insert(BlackListWifi pageRecord);

    void clearTable();

    void deleteOlderThan(long date);


    void delete(BlackListWifi record);

    void deleteAll(List<BlackListWifi> records);
}
