package com.zalrotix.core.monitoring.wifi;

import java.util.Objects;

/**
 * A Wi-Fi seen in a scan: SSID, BSSID and signal level. Wi-Fis with the same SSID and BSSID are
 * equal, whatever their level.
 */
public final class Wifi {

    private final String ssid;
    private final String bssid;
    private final int level;

    Wifi(String ssid, String bssid, int level) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.level = level;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public int getLevel() {
        return level;
    }

    /**
     * @return the key points are stored under: the BSSID, or the SSID without one
     */
    public String getKey() {
        return bssid != null && !bssid.isEmpty() ? bssid : ssid;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Wifi)) {
            return false;
        }
        Wifi other = (Wifi) o;
        return Objects.equals(ssid, other.ssid) && Objects.equals(bssid, other.bssid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ssid, bssid);
    }

    @Override
    public String toString() {
        return ssid + " " + bssid + " " + level;
    }
}
