/*
 * Mutable holder that pairs a WifiPoint with a Wifi reading and an integer priority, which is 0
 * unless given, and whose identity for equals and hashCode depends only on the point.
 */
package com.zalrotix.core.monitoring.wifi;

import com.zalrotix.api.WifiPoint;

public class WifiPointWrapper {
    public WifiPoint point;
    public Wifi wifi;
    public int priority;

    public WifiPointWrapper(WifiPoint point, Wifi wifi) {
        this(point, wifi, 0);
    }

    public WifiPointWrapper(WifiPoint point, Wifi wifi, int priority) {
        this.point = point;
        this.wifi = wifi;
        this.priority = priority;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WifiPointWrapper myWifiPoint = (WifiPointWrapper) o;

        // Wrappers with equal points are equal whatever their wifi or priority; two wrappers with
        // null points are also equal.
        if (point != null && myWifiPoint.point != null) {
            return point.equals(myWifiPoint.point);
        }

        return point == null && myWifiPoint.point == null;
    }

    @Override
    public int hashCode() {
        // Hashes point.getKey() rather than the point, so equal points must yield equal keys for
        // hash sets and maps to find them.
        return point == null ? 0 : point.getKey().hashCode();
    }
}
