/*
 * Builds broadcast PendingIntents for the scan, scan_result and repair actions. All of them target
 * the receiver class and request code given to the constructor. The scan-result builders first
 * look for a live intent. Only when a MonitorState is passed and none exists do they create one,
 * stamping the intent and the state with the same elapsed-realtime start. The scan intent replaces
 * any earlier one each time. The repair builders also look for a live intent first; only the
 * retrying form creates one when the lookup finds none.
 */
package com.zalrotix.api.internal.sighting;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalrotix.api.internal.state.MonitorState;
import com.zalrotix.api.internal.alarm.AlarmReceiverBase;

/**
 * Creates PendingIntents for scanning alarms.
 */
public class ScanPendingIntents extends AlarmReceiverBase {

  public ScanPendingIntents(Context context,
      Intent intent,
      int requestCode,
      Class<? extends BroadcastReceiver> broadcastReceiverClass) {
    super(context, intent, requestCode, broadcastReceiverClass);
  }

  public PendingIntent getScanResultIntent(MonitorState monitorState) {
    return buildScanResultIntent(monitorState);
  }

  public PendingIntent getPlainScanResultIntent() {
    return buildScanResultIntent(null);
  }

  /**
   * Without a MonitorState this only looks up an existing intent and returns null when there is
   * none.
   */
  private PendingIntent buildScanResultIntent(MonitorState monitorState) {
    final boolean withState = monitorState != null;
    final Intent intent =
        new Intent(context, this.broadcastReceiverClass).setAction("scan_result");
    // The lookup intent has no extras, and PendingIntent matching ignores extras, so this still
    // finds an intent created earlier with the time extra.
    PendingIntent scanResultIntent =
        PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);

    // Creating only when none exists keeps the first start time. While a matching intent is alive,
    // later calls return it and do not touch the state's scan start time.
    if (withState && scanResultIntent == null) {
      // Example: an elapsed-realtime of 120000 ms goes into both the extra and monitorState, so
      // the receiver and the state agree on the start.
      final long time = SystemClock.elapsedRealtime();
      intent.putExtra("time", time);
      monitorState.setScanStartTime(time);
      scanResultIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    return scanResultIntent;
  }

  public PendingIntent getScanIntent() {
    final Intent intent = new Intent(context, this.broadcastReceiverClass).setAction("scan");
    // FLAG_CANCEL_CURRENT cancels any earlier scan intent, so holders of the old one can no longer
    // send it.
    return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  public PendingIntent getRepairIntent() {
    return buildRepairIntent(true);
  }

  public PendingIntent getRepairIntentNoRetry() {
    return buildRepairIntent(false);
  }

  private PendingIntent buildRepairIntent(boolean retry) {
    final Intent intent = new Intent(context, this.broadcastReceiverClass).setAction("repair");
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

    // With retry false, the result is null whenever no repair intent is live.
    if (pendingIntent == null && retry) {
      pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    return pendingIntent;
  }
}
