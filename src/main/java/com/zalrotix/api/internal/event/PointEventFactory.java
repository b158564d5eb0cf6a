package com.zalrotix.api.internal.event;

import com.zalrotix.api.BeaconPoint;
import com.zalrotix.api.GeoPoint;
import com.zalrotix.api.internal.beacon.BeaconEvent;

/**
 * Creates the events the geofencing features report.
 */
public final class PointEventFactory {

    private PointEventFactory() {
    }

    /**
     * A beacon point's event. region and rssis are null for events without a scan (exits).
     */
    public static PointEvent create(BeaconPoint point, BeaconEvent region, int[] rssis, long timestamp, long enterTime, int enterRssi) {
        return new PointEvent(point, region, rssis, timestamp, enterTime, enterRssi);
    }

    /**
     * A GPS point's event.
     */
    public static GeofenceEvent create(GeoPoint point, long timestamp, long enterTime) {
        return new GeofenceEvent(point, timestamp, enterTime);
    }
}
