/*
 * One saved Wi-Fi row; bssid is the table's primary key.
 */
package com.zalrotix.api.savedwifi;

public class SavedWifi {
    public String bssid;
    public String ssid;
    public long date;
}
