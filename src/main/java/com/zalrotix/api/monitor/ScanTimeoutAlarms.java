/*
 * Produces broadcast PendingIntents for the scan and timeout alarms through
 * AlarmIntentHelper.getPendingIntent. It uses the context, receiver class and request code from
 * AlarmReceiverBase. Each alarm has a plain getter that passes true and an Existing getter that
 * passes false to its builder.
 */
package com.zalrotix.api.monitor;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrotix.api.internal.alarm.AlarmIntentHelper;
import com.zalrotix.api.internal.alarm.AlarmReceiverBase;

/**
 * Creates PendingIntents for scan and timeout alarms.
 */
public class ScanTimeoutAlarms extends AlarmReceiverBase {

  public ScanTimeoutAlarms(Context context,
      Intent intent,
      int requestCode,
      Class<? extends BroadcastReceiver> broadcastReceiverClass) {
    super(context, intent, requestCode, broadcastReceiverClass);
  }

  public PendingIntent getScanIntent() {
    return buildScanIntent(true);
  }

  public PendingIntent getScanIntentExisting() {
    return buildScanIntent(false);
  }

  private PendingIntent buildScanIntent(boolean isCreated) {
    return AlarmIntentHelper.getPendingIntent(this.context,
        this.broadcastReceiverClass,
        "scan",
        this.requestCode,
        isCreated);
  }

  public PendingIntent getTimeoutIntent() {
    return buildTimeoutIntent(true);
  }

  public PendingIntent getTimeoutIntentExisting() {
    return buildTimeoutIntent(false);
  }

  /**
   * Shares the request code and receiver class with the scan builder, so the action string is the
   * only argument that tells the two alarms apart.
   */
  private PendingIntent buildTimeoutIntent(boolean isCreated) {
    return AlarmIntentHelper.getPendingIntent(this.context,
        this.broadcastReceiverClass,
        "timeout",
        this.requestCode,
        isCreated);
  }
}
