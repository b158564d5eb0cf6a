package com.zalrotix.api.pushlib.core.geofencing.db;

import com.zalrotix.api.internal.model.PageInfo;

/**
 * Stored page entry (table NearbyPage). The PageInfo constructor leaves accessDate and updateDate at 0.
 */
public class PageRecord {
    public int appId;

    public String id;

    public String url;

    public String checkSum;

    public long accessDate;

    public long updateDate;

    public PageRecord() {
    }

    /**
     * Only the four PageInfo fields are copied. The times must be set before storing.
     */
    public PageRecord(PageInfo pageInfo) {
        this.appId = pageInfo.getAppId();
        this.id = pageInfo.getId();
        this.url = pageInfo.getId();
        this.checkSum = pageInfo.getChecksum();
    }
}
