package com.zalrotix.core.geofencing.sensor;

import android.content.Context;

import com.zalrotix.api.internal.service.RemoteClientBase;
import com.zalrotix.core.geofencing.remote.ServiceConnector;

/**
 * Waits through the remote status service for the scan loop's status: running after "start",
 * stopped after "stop".
 */
class RemoteSensorClient extends RemoteClientBase {

  RemoteSensorClient(Context context) {
    super(context, SensorStatusStore.class);
  }

  void start(ServiceConnector.Callback2 callback) {
    call(true, callback);
  }

  void stop(ServiceConnector.Callback2 callback) {
    call(false, callback);
  }
}
