package com.zalrotix.core.geofencing.sensor;

import android.content.Context;

import com.zalrotix.api.internal.service.RemoteClientBase;
import com.zalrotix.core.geofencing.remote.ServiceConnector;

/**
 * Waits through the remote status service for the scan loop's status: running after "start". A
 * "stop" ends one feature's use of the loop, which goes on for the others: no status tells it.
 */
class RemoteSensorClient extends RemoteClientBase {

  RemoteSensorClient(Context context) {
    super(context, SensorStatusStore.class);
  }

  void start(ServiceConnector.Callback2 callback) {
    call(callback);
  }

  void stop(ServiceConnector.Callback2 callback) {
    callback.onStarted();
    callback.onCompleted();
  }
}
