/*
 * Creates the objects the BLE monitor needs from a Context: a MonitorState backed by
 * BleScanSource, a BleMonitorConfig tied to request code 98 and BleGenreHandler_Receiver, a
 * BleSessionHelper, and a level-1 LogEntry stamped with the current time.
 */
package com.zalrotix.core.geofencing.ble;

import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.internal.state.MonitorState;
import com.zalrotix.api.internal.log.LogEntry;

class BleComponentFactory { 

	int requestCode() {
		return 98;
	}

	MonitorState createStateStore(Context context) {
		return new BleScanSource(context);
	}

	BleMonitorConfig createHandler(Context context, Intent intent) {
		return new BleMonitorConfig(context, intent, requestCode(), BleGenreHandler_Receiver.class);
	}

	LogEntry createLogEntry() {
		LogEntry logEntry = new LogEntry();
		logEntry.setLevel(1);
		logEntry.setTimestamp(System.currentTimeMillis());
		return logEntry;
	}

	BleSessionHelper createScanSession(Context context) {
		return new BleSessionHelper(context);
	}
}
