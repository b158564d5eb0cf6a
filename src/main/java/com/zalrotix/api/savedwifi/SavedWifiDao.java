/*
 * Saved Wi-Fi operations: batch insert and delete, full or date-filtered reads, and date-based
 * purges.
 */
package com.zalrotix.api.savedwifi;

import java.util.List;

public interface SavedWifiDao {
    void insert(List<SavedWifi> savedWifis);

    void delete(List<SavedWifi> savedWifis);

    List<SavedWifi> getAll();

    List<SavedWifi> getSince(long fromMills);


    void deleteAll();

    void deleteOlderThan(long beforeMills);

}
