package com.zalrotix.api.event.wifi;

import com.zalrotix.api.WifiPoint;
import com.zalrotix.api.event.EventInfo;

import java.util.Date;

/**
 * A Wi-Fi point's event in a geofencing result.
 */
public interface WifiEventInfo extends EventInfo {

    WifiPoint getPoint();

    int getRssi();

    Date getTimestamp();
}
