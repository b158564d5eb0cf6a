/*
 * Plain row holding an application id, a key and a date for the BlackListWifi table.
 */
package com.zalrotix.api.pushlib.core.geofencing.db;

public class BlackListWifi {
    public int appId;
    public String key;
    public long date;
}
