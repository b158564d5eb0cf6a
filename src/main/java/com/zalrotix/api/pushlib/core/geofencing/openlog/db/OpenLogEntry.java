/*
 * Row holder for one OpenLog record; uniqId 0 means never stored.
 */
package com.zalrotix.api.pushlib.core.geofencing.openlog.db;

public class OpenLogEntry {

    public long uniqId;

    // stored in column `id`
    public long messageId;

    public int type;
    public long timestamp;
}
