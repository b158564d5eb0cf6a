/*
 * Declares read, bulk insert, bulk delete and clear operations on the cached SSID list.
 */
package com.zalrotix.api.pushlib.core.geofencing.wifi;

import java.util.List;

public interface SsidListDao {
    List<SsidEntry> getAll();

    void clear();

    List<SsidEntry> getSsids();

    void insertAll(List<SsidEntry> ssidList);

    void deleteAll(List<SsidEntry> ssidList);
}
