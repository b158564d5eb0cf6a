/*
 * One blacklist row: targetId maps to column id, timestamp to time.
 */
package com.zalrotix.api.pushlib.core.geofencing.storage.blacklist;

public class BlackListEntry {
    public long targetId;
    public int type;
    public long timestamp;
}
