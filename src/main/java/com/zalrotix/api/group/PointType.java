package com.zalrotix.api.group;

/**
 * The kinds of geofence points.
 */
public enum PointType {
    GPS,
    WIFI,
    IBEACON
}
