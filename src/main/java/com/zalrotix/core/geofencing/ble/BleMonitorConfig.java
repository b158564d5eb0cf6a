/*
 * Passes the context, intent, request code and receiver class straight to ScanPendingIntents and
 * adds no members, so the pending intent getters BleMonitor uses all come from that base.
 */
package com.zalrotix.core.geofencing.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.internal.sighting.ScanPendingIntents;

class BleMonitorConfig extends ScanPendingIntents {

	BleMonitorConfig(
			Context context,
			Intent intent,
			int requestCode,
			Class<? extends BroadcastReceiver> callback) {
		super(context, intent, requestCode, callback);
	}

}
