/*
 * Implements the scan manager client by forwarding new settings as a broadcast to
 * SensorHandler_Receiver. setSettings rejects null, then runs a call through a RemoteClientBase
 * subclass; when that call starts, the settings are copied into a ScanSettingsParcel and sent with
 * the "settings" action, and the returned task completes with true or with the reported error.
 */
package com.zalrotix.core.geofencing.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.client.ScanManagerClient;
import com.zalrotix.api.client.ScanManagerSettings;
import com.zalrotix.api.internal.service.RemoteClientBase;
import com.zalrotix.api.internal.task.TaskCompletionSource;
import com.zalrotix.api.task.Task;
import com.zalrotix.core.geofencing.remote.ServiceConnector;

public class SensorScanManagerClient implements ScanManagerClient {


  @Override
  public Task<Boolean> setSettings(final ScanManagerSettings settings) {
    if (settings == null) {
      throw new IllegalArgumentException("settings must not be null.");
    }

    final TaskCompletionSource<Boolean> completer = new TaskCompletionSource<>();
    settingsStore.call(new ServiceConnector.Callback2() {
      @Override
      public void onStarted() {
        Intent intent = new Intent(appContext, receiverClass);
        intent.setAction("settings");
        // The parcel copies the four values when it is built, so later changes to settings are not
        // sent.
        intent.putExtra("settings", new ScanSettingsParcel(settings));
        appContext.sendBroadcast(intent);
      }

      @Override
      public void onError(GeofencingException exception) {
        completer.setException(exception);
      }

      @Override
      public void onCompleted() {
        completer.setResult(true);
      }
    });

    return completer.getTask();
  }

  private class SettingsStore extends RemoteClientBase {

    SettingsStore(Context context) {
      super(context, ScanStatusPrefs.class);
    }
  }

  private final Context appContext;
  private final SettingsStore settingsStore;
  private final Class<? extends BroadcastReceiver> receiverClass = SensorHandler_Receiver.class;

  public SensorScanManagerClient(Context context) {
    // The application context is stored rather than the caller's, and the same context builds the
    // settings store and each broadcast intent.
    appContext = context.getApplicationContext();
    settingsStore = new SettingsStore(appContext);
  }

}
