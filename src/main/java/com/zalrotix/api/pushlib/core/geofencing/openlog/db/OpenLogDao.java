/*
 * Storage operations for open log entries: read all, insert, delete chosen entries or everything.
 */
package com.zalrotix.api.pushlib.core.geofencing.openlog.db;

import java.util.List;

public interface OpenLogDao {
    List<OpenLogEntry> getAll();

    void insert(OpenLogEntry entry);

    void insertAll(List<OpenLogEntry> entries);

    void delete(List<OpenLogEntry> entry);

    void deleteAll();
}
