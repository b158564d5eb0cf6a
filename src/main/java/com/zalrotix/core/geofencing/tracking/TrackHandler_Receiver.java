/*
 * Routes broadcast actions to TrackingHandler. For each action it builds the log entry, state,
 * request and, where needed, task and job id from a TrackingComponentFactory. The handler and the
 * factory are static, so all receiver instances share them. A null intent, a null action or an
 * unknown action does nothing.
 */
package com.zalrotix.core.geofencing.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class TrackHandler_Receiver extends BroadcastReceiver {
	/**
	 * Shared by every broadcast this receiver handles.
	 */
	private final static TrackingHandler trackingHandler = new TrackingHandler();
	private final static TrackingComponentFactory dataProvider = new TrackingComponentFactory();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent != null ? intent.getAction() : null;
		if(action == null) {
			return;
		}

		switch(action) {
			// "start" and "stop" match the actions TrackingController broadcasts; these two and
			// "pos" also receive the job id.
			case "start":
				trackingHandler.startTracking(context, intent, dataProvider.getJobId(), dataProvider.createLogEntry(), dataProvider.createState(context), dataProvider.createRequest(context, intent), dataProvider.createTask(context));
				break;
			case "stop":
				trackingHandler.stopTracking(context, intent, dataProvider.getJobId(), dataProvider.createLogEntry(), dataProvider.createState(context), dataProvider.createRequest(context, intent));
				break;
			// The result actions pass the intent itself so the handler can read the delivered
			// results from it.
			case "location":
				trackingHandler.handleLocationResult(context, intent, dataProvider.createLogEntry(), dataProvider.createState(context), dataProvider.createRequest(context, intent), dataProvider.createTask(context));
				break;
			case "bleScan":
				trackingHandler.handleBleScanResult(context, intent, dataProvider.createLogEntry(), dataProvider.createState(context), dataProvider.createRequest(context, intent), dataProvider.createTask(context));
				break;
			case "wifiScan":
				trackingHandler.handleWifiScanResult(context, intent, dataProvider.createLogEntry(), dataProvider.createState(context), dataProvider.createRequest(context, intent), dataProvider.createTask(context));
				break;
			// "pos" does not pass the intent directly; it is used only to build the request.
			case "pos":
				trackingHandler.handlePosition(context, dataProvider.getJobId(), dataProvider.createLogEntry(), dataProvider.createState(context), dataProvider.createRequest(context, intent));
				break;
			// The two timeout actions share the same collaborators but differ in their arguments:
			// only the location timeout passes the intent, and only the scan timeout passes a
			// task.
			case "loc_timeout":
				trackingHandler.handleLocationTimeout(context, intent, dataProvider.createLogEntry(), dataProvider.createState(context), dataProvider.createRequest(context, intent));
				break;
			case "scan_timeout":
				trackingHandler.handleScanTimeout(context, dataProvider.createLogEntry(), dataProvider.createState(context), dataProvider.createRequest(context, intent), dataProvider.createTask(context));
				break;
		}
	}
}
