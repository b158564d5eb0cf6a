/*
 * Broadcast entry point for BLE monitoring. It maps the intent action to one call on a shared
 * BleMonitor and gets that call's arguments from a shared BleComponentFactory. The actions start,
 * stop, repair, scan, bleScan and callback each reach one monitor method; a null intent, a null
 * action or any other action string does nothing.
 */
package com.zalrotix.core.geofencing.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class BleGenreHandler_Receiver extends BroadcastReceiver {
    /**
     * Both fields are static, so one monitor and one factory serve every receiver instance the
     * system creates.
     */
    private static final BleMonitor actionHandler = new BleMonitor();
    private static final BleComponentFactory argumentProvider = new BleComponentFactory();

    public BleGenreHandler_Receiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null?intent.getAction():null;
        if(action == null) {
            return;
        }

        // The string switch only picks an index, and the second switch dispatches on it. The -1
        // left by an unmatched action matches no case.
        byte actionIndex = -1;
        switch(action) {
            case "callback":
                actionIndex = 5;
                break;
            case "bleScan":
                actionIndex = 4;
                break;
            case "start":
                actionIndex = 0;
                break;
            case "stop":
                actionIndex = 1;
                break;
            case "scan":
                actionIndex = 3;
                break;
            case "repair":
                actionIndex = 2;
        }

        switch(actionIndex) {
            case 0:
                // The receiver keeps no arguments between broadcasts; each one is requested from
                // the factory on every call.
                this.actionHandler.startMonitoring(context, intent, this.argumentProvider.requestCode(), this.argumentProvider.createStateStore(context), this.argumentProvider.createLogEntry(), this.argumentProvider.createHandler(context, intent), this.argumentProvider.createScanSession(context));
                break;
            case 1:
                this.actionHandler.stopMonitoring(context, this.argumentProvider.createLogEntry(), this.argumentProvider.createStateStore(context), this.argumentProvider.requestCode(), this.argumentProvider.createHandler(context, intent), this.argumentProvider.createScanSession(context));
                break;
            case 2:
                this.actionHandler.repairScan(context, this.argumentProvider.createLogEntry(), this.argumentProvider.createStateStore(context), this.argumentProvider.createHandler(context, intent));
                break;
            case 3:
                this.actionHandler.startBleScanner(context, this.argumentProvider.createLogEntry(), this.argumentProvider.requestCode(), this.argumentProvider.createStateStore(context), this.argumentProvider.createHandler(context, intent));
                break;
            case 4:
                this.actionHandler.handleScanResult(context, intent, this.argumentProvider.createLogEntry(), this.argumentProvider.requestCode(), this.argumentProvider.createStateStore(context), this.argumentProvider.createHandler(context, intent), this.argumentProvider.createScanSession(context));
                break;
            case 5:
                // The failure path needs only the log entry and the request code, not the state
                // store, handler or scan session.
                this.actionHandler.handleScanFailure(context, intent, this.argumentProvider.createLogEntry(), this.argumentProvider.requestCode());
        }

    }
}
