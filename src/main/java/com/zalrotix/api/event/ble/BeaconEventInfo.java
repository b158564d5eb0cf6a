package com.zalrotix.api.event.ble;

import com.zalrotix.api.BeaconPoint;
import com.zalrotix.api.event.EventInfo;

/**
 * A beacon point's event in a geofencing result.
 */
public interface BeaconEventInfo extends EventInfo {

    BeaconPoint getPoint();
}
