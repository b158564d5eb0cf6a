/*
 * Produces broadcast PendingIntents for four location alarms: geofencing, requestLocation,
 * location and locationTimeout. Each one is delegated to AlarmIntentHelper.getPendingIntent with
 * the context, receiver class and request code kept by AlarmReceiverBase. Every alarm has two
 * public getters that differ only in the flag they pass: the plain getter passes true and the
 * Existing getter passes false. All four share one request code and receiver class, so the action
 * string is the only argument that separates them.
 */
package com.zalrotix.api.location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.internal.alarm.AlarmIntentHelper;
import com.zalrotix.api.internal.alarm.AlarmReceiverBase;

/**
 * Creates PendingIntents for location-related alarms.
 */
public class LocationAlarms extends AlarmReceiverBase {
  public LocationAlarms(Context context,
      Intent intent,
      int requestCode,
      Class<? extends BroadcastReceiver> broadcastReceiverClass) {
    super(context, intent, requestCode, broadcastReceiverClass);
  }

  public PendingIntent getGeofencingIntent() {
    return buildGeofencingIntent(true);
  }

  public PendingIntent getGeofencingIntentExisting() {
    return buildGeofencingIntent(false);
  }

  /**
   * isCreated is passed through unchanged, so AlarmIntentHelper alone decides how it is used.
   */
  private PendingIntent buildGeofencingIntent(boolean isCreated) {
    return AlarmIntentHelper.getPendingIntent(this.context,
        this.broadcastReceiverClass,
        "geofencing",
        this.requestCode,
        isCreated);
  }

  public PendingIntent getRequestLocationIntent() {
    return buildRequestLocationIntent(true);
  }

  public PendingIntent getRequestLocationIntentExisting() {
    return buildRequestLocationIntent(false);
  }

  private PendingIntent buildRequestLocationIntent(boolean isCreated) {
    return AlarmIntentHelper.getPendingIntent(this.context,
        this.broadcastReceiverClass,
        "requestLocation",
        this.requestCode,
        isCreated);
  }

  public PendingIntent getLocationIntent() {
    return buildLocationIntent(true);
  }

  public PendingIntent getLocationIntentExisting() {
    return buildLocationIntent(false);
  }

  private PendingIntent buildLocationIntent(boolean isCreated) {
    return AlarmIntentHelper.getPendingIntent(this.context,
        this.broadcastReceiverClass,
        "location",
        this.requestCode,
        isCreated);
  }

  public PendingIntent getLocationTimeoutIntent() {
    return buildLocationTimeoutIntent(true);
  }

  public PendingIntent getLocationTimeoutIntentExisting() {
    return buildLocationTimeoutIntent(false);
  }

  /**
   * The action must stay distinct from the other three, since it is the only argument that
   * differs.
   */
  private PendingIntent buildLocationTimeoutIntent(boolean isCreated) {
    return AlarmIntentHelper.getPendingIntent(this.context,
        this.broadcastReceiverClass,
        "locationTimeout",
        this.requestCode,
        isCreated);
  }
}
