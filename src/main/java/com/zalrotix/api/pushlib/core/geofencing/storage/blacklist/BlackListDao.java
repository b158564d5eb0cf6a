/*
 * Access contract for the push-event blacklist, whose rows are keyed by id and type and carry a
 * time.
 */
package com.zalrotix.api.pushlib.core.geofencing.storage.blacklist;

import java.util.List;

public interface BlackListDao {
    void insertList(List<BlackListEntry> entries);

    void insert(BlackListEntry entry);

    void deleteList(List<BlackListEntry> entries);

    void deleteOlderThan(long expireTime);

    void deleteAll();

    BlackListEntry findByIdAndType(long id, int type);

    List<BlackListEntry> getAll();
}
