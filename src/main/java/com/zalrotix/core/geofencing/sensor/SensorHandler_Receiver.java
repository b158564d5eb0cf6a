/*
 * Receives broadcasts and routes each one by its intent action to a method of a shared
 * SensorActionHandler, passing collaborators obtained from a shared SensorFactory. Both objects
 * are static, so every receiver instance in the process uses the same pair. The "settings" action
 * is the one SensorScanManagerClient sends with a ScanSettingsParcel extra, and each timeout
 * action shares the handler method of its matching scan or location action.
 */
package com.zalrotix.core.geofencing.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final public class SensorHandler_Receiver extends BroadcastReceiver{

  private static final SensorActionHandler actionHandler = new SensorActionHandler();
  /**
   * Queried on every broadcast for the request code, request, stores, task, manager and dispatcher
   * passed to the handler.
   */
  private static final SensorFactory argumentProvider = new SensorFactory();

  @Override
  public void onReceive(Context context, Intent intent) {
    // A null intent or an intent without an action returns early, since switching on a null String
    // would throw.
    String action = null;
    if(intent != null){
      action = intent.getAction();
    }
    if(action == null) return;

    // Actions not listed match no case and are ignored.
    switch (action) {
      case "start":
        // Parameter order differs between handler methods; start passes the status store then the
        // interval store, while stop passes the interval store after the monitor manager, so
        // arguments must be matched to each signature rather than copied between cases.
        actionHandler.start(context, intent
                , argumentProvider.getRequestCode()
                , argumentProvider.createRequest()
                , argumentProvider.createStatusStore(context)
                , argumentProvider.createIntervalStore(context)
                , argumentProvider.createSensorTask(context, intent)
                , argumentProvider.createMonitorManager(context)
                , argumentProvider.createSettingsReader(context));

        break;

      case "stop":
        actionHandler.stop(context
                , argumentProvider.getRequestCode()
                , argumentProvider.createRequest()
                , argumentProvider.createStatusStore(context)
                , argumentProvider.createSensorTask(context, intent)
                , argumentProvider.createMonitorManager(context)
                , argumentProvider.createIntervalStore(context)
                , argumentProvider.createDispatcher(context));

        break;

      case "settings":
        // Applying settings needs only the intent, a request and a settings reader, not the stores
        // or task.
        actionHandler.applySettings(context, intent
                , argumentProvider.createRequest()
                , argumentProvider.createSettingsReader(context));

        break;

      case "main":
        actionHandler.runMainLoop(context
                , argumentProvider.getRequestCode()
                , argumentProvider.createRequest()
                , argumentProvider.createStatusStore(context)
                , argumentProvider.createSensorTask(context, intent)
                , argumentProvider.createMonitorManager(context)
                , argumentProvider.createIntervalStore(context)
                , argumentProvider.createDispatcher(context)
                , argumentProvider.createSettingsReader(context));

        break;

      // A location timeout goes to the same method as a location update, which receives the intent
      // and so its action.
      case "locationTimeout":
      case "location":
        actionHandler.onLocationUpdate(context, intent
                , argumentProvider.getRequestCode()
                , argumentProvider.createRequest()
                , argumentProvider.createStatusStore(context)
                , argumentProvider.createSensorTask(context, intent)
                , argumentProvider.createIntervalStore(context)
                , argumentProvider.createMonitorManager(context)
                , argumentProvider.createDispatcher(context));
        break;

      // The BLE timeout likewise shares onBleScan; wifiScan has no timeout action here.
      case "bleScanTimeout":
      case "bleScan" :
        actionHandler.onBleScan(context, intent
                , argumentProvider.getRequestCode()
                , argumentProvider.createRequest()
                , argumentProvider.createStatusStore(context)
                , argumentProvider.createSensorTask(context, intent)
                , argumentProvider.createIntervalStore(context)
                , argumentProvider.createMonitorManager(context)
                , argumentProvider.createDispatcher(context)
        );

        break;

      case "wifiScan" :
        actionHandler.onWifiScan(context, intent
                , argumentProvider.getRequestCode()
                , argumentProvider.createRequest()
                , argumentProvider.createStatusStore(context)
                , argumentProvider.createSensorTask(context, intent)
                , argumentProvider.createIntervalStore(context)
                , argumentProvider.createMonitorManager(context)
                , argumentProvider.createDispatcher(context));
        break;
    }

  }
}
