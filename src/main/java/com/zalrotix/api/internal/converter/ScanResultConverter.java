/*
 * Groups one scan's devices by the iBeacon region their advertisement parses to, keeping regions
 * in the order they first appear and each region's RSSI values in scan order.
 */
package com.zalrotix.api.internal.converter;

import android.content.Context;

import com.zalrotix.api.__.beacon.BeaconParser;
import com.zalrotix.api.internal.beacon.BeaconEvent;
import com.zalrotix.api.internal.beacon.BeaconRegionEvent;
import com.zalrotix.api.internal.ble.BleDevice;
import com.zalrotix.core.geofencing.ble.BleGenreSettings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the devices of one scan into one result per iBeacon region, carrying the RSSI of each
 * advertisement of that region in scan order. Other advertisements are left out.
 */
public final class ScanResultConverter {

    private ScanResultConverter() {
    }

    public static ArrayList<BleGenreSettings> convert(Context context, List<BleDevice> devices) {
        BeaconParser parser = new BeaconParser();
        // LinkedHashMap keeps first-seen order; lookups rely on the parsed events' equals and
        // hashCode, so equal events share one list.
        Map<BeaconRegionEvent, List<Integer>> rssisByRegion = new LinkedHashMap<>();
        for (BleDevice device : devices) {
            BeaconEvent event = parser.parse(device);
            // Any other parse result is dropped, null included.
            if (event instanceof BeaconRegionEvent) {
                List<Integer> rssis = rssisByRegion.get(event);
                if (rssis == null) {
                    rssis = new ArrayList<>();
                    rssisByRegion.put((BeaconRegionEvent) event, rssis);
                }
                rssis.add(device.getRssi());
            }
        }
        ArrayList<BleGenreSettings> results = new ArrayList<>();
        for (Map.Entry<BeaconRegionEvent, List<Integer>> entry : rssisByRegion.entrySet()) {
            // Example: devices of region R at -60, a non-region device, R at -70 and S at -80 give
            // R with {-60, -70} then S with {-80}; an empty scan gives an empty list.
            int[] rssis = new int[entry.getValue().size()];
            for (int i = 0; i < rssis.length; i++) {
                rssis[i] = entry.getValue().get(i);
            }
            results.add(new BleGenreSettings(entry.getKey(), rssis));
        }
        return results;
    }
}
