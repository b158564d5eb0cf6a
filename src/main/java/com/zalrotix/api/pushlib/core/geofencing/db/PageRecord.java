package com.zalrotix.api.pushlib.core.geofencing.db;

import com.zalrotix.api.internal.model.PageInfo;

/**
 * Stored page entry. The PageInfo constructor leaves createdTime and updatedTime at 0.
 */
public class PageRecord {
    public int appId;

    public String key;

    public String hash;

    public String source;

    public long createdTime;

    public long updatedTime;

    public PageRecord() {
    }

    /**
     * Only the four PageInfo fields are copied. The times must be set before storing.
     */
    public PageRecord(PageInfo pageInfo) {
        this.appId = pageInfo.getAppId();
        this.key = pageInfo.getKey();
        this.hash = pageInfo.getHash();
        this.source = pageInfo.getSource();
    }
}
