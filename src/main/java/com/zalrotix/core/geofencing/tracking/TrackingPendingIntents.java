/*
 * Builds the PendingIntents that the tracking cycle uses for its alarms and broadcasts: general
 * scans, Wi-Fi and BLE scans, per-provider location requests and timeouts, general and scan
 * timeouts, position and activity events. Each kind has one private builder that takes a create
 * flag. A public pair of methods calls that builder with true for the plain method and false for
 * its stop or cancel partner, so both halves of a pair describe the same action, request code and
 * receiver. Context, request code and receiver class reach the builders through the
 * AlarmReceiverBase constructor.
 */
package com.zalrotix.core.geofencing.tracking;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.zalrotix.api.internal.alarm.AlarmIntentHelper;
import com.zalrotix.api.internal.alarm.AlarmReceiverBase;

class TrackingPendingIntents extends AlarmReceiverBase {

    /**
     * Hands every argument to AlarmReceiverBase, which keeps the context, requestCode and
     * broadcastReceiverClass fields that each builder below reads.
     */
    TrackingPendingIntents(Context context, Intent premiumActionIntent, int requestCode,
                           Class<? extends BroadcastReceiver> receiverClass) {
        super(context, premiumActionIntent, requestCode, receiverClass);
    }

    /**
     * The location travels only in the extras under "location". The action and the shared
     * requestCode are the same for every location, so intents for different locations differ only
     * in their extras.
     */
    private PendingIntent buildWifiScanIntent(Location location, boolean create) {
        Bundle data = new Bundle();
        data.putParcelable("location", location);
        return AlarmIntentHelper.pendingIntentWithExtras(context, broadcastReceiverClass,
                "wifi_scan", requestCode, data, create);
    }

    /**
     * The provider name is stored in the extras, and its hash also serves as the request code.
     */
    private PendingIntent buildLocationIntent(String provider, boolean create) {
        Bundle data = new Bundle();
        data.putString("provider", provider);
        // Uses provider.hashCode() instead of the shared requestCode, so each provider name gets
        // its own code and one provider's request can be stopped without touching the others. Two
        // providers whose hashes collide would share a code. A null provider throws here.
        return AlarmIntentHelper.pendingIntentWithExtras(context, broadcastReceiverClass,
                "location", provider.hashCode(), data, create);
    }

    /**
     * Has no extras and is identified only by the "scan" action and requestCode; posIntent,
     * timeoutIntent and scanTimeoutIntent follow the same pattern with their own actions.
     */
    private PendingIntent buildScanIntent(boolean create) {
        return AlarmIntentHelper.getPendingIntent(context, broadcastReceiverClass,
                "scan", requestCode, create);
    }

    private PendingIntent buildBleScanIntent(Location location, boolean create) {
        Bundle data = new Bundle();
        data.putParcelable("location", location);
        return AlarmIntentHelper.pendingIntentWithExtras(context, broadcastReceiverClass,
                "ble_scan", requestCode, data, create);
    }

    /**
     * Keyed by the provider's hash like buildLocationIntent, but under a different action, so a
     * provider's timeout and its location request stay separate intents.
     */
    private PendingIntent buildLocationTimeoutIntent(String provider, boolean create) {
        Bundle data = new Bundle();
        data.putString("provider", provider);
        return AlarmIntentHelper.pendingIntentWithExtras(context, broadcastReceiverClass,
                "loc_timeout", provider.hashCode(), data, create);
    }

    private PendingIntent buildTimeoutIntent(boolean create) {
        return AlarmIntentHelper.getPendingIntent(context, broadcastReceiverClass,
                "timeout", requestCode, create);
    }

    private PendingIntent buildPosIntent(boolean create) {
        return AlarmIntentHelper.getPendingIntent(context, broadcastReceiverClass,
                "pos", requestCode, create);
    }

    private PendingIntent buildScanTimeoutIntent(boolean create) {
        return AlarmIntentHelper.getPendingIntent(context, broadcastReceiverClass,
                "scan_timeout", requestCode, create);
    }

    private PendingIntent buildReceiverIntent(boolean create) {
        // This is the only builder that makes the Intent itself: an explicit intent to the
        // receiver class with no action set, passed to pendingIntentFor with the shared
        // requestCode.
        Intent intent = new Intent(context, broadcastReceiverClass);
        return AlarmIntentHelper.pendingIntentFor(context, intent, requestCode, create);
    }

    private PendingIntent buildActivityIntent(boolean create) {
        // This is the only builder aimed at ActivityRecognitionReceiver rather than
        // broadcastReceiverClass.
        return AlarmIntentHelper.getPendingIntent(context, ActivityRecognitionReceiver.class,
                "activity", requestCode, create);
    }

    public PendingIntent scanIntent() {
        return buildScanIntent(true);
    }

    public PendingIntent wifiScanIntent(Location location) {
        return buildWifiScanIntent(location, true);
    }

    public PendingIntent locationIntent(String provider) {
        return buildLocationIntent(provider, true);
    }

    public PendingIntent stopScanIntent() {
        return buildScanIntent(false);
    }

    public PendingIntent stopWifiScanIntent(Location location) {
        return buildWifiScanIntent(location, false);
    }

    public PendingIntent stopLocationIntent(String provider) {
        return buildLocationIntent(provider, false);
    }

    public PendingIntent timeoutIntent() {
        return buildTimeoutIntent(true);
    }

    public PendingIntent bleScanIntent(Location location) {
        return buildBleScanIntent(location, true);
    }

    public PendingIntent locationTimeoutIntent(String provider) {
        return buildLocationTimeoutIntent(provider, true);
    }

    public PendingIntent cancelTimeoutIntent() {
        return buildTimeoutIntent(false);
    }

    public PendingIntent cancelBleScanIntent(Location location) {
        return buildBleScanIntent(location, false);
    }

    public PendingIntent cancelLocationTimeoutIntent(String provider) {
        return buildLocationTimeoutIntent(provider, false);
    }

    public PendingIntent posIntent() {
        return buildPosIntent(true);
    }

    public PendingIntent cancelPosIntent() {
        return buildPosIntent(false);
    }

    public PendingIntent scanTimeoutIntent() {
        return buildScanTimeoutIntent(true);
    }

    public PendingIntent cancelScanTimeoutIntent() {
        return buildScanTimeoutIntent(false);
    }

    /**
     * Overrides AlarmReceiverBase, so the base class can obtain this pair without knowing about
     * the action-based intents above.
     */
    @Override
    public PendingIntent receiverIntent() {
        return buildReceiverIntent(true);
    }

    @Override
    public PendingIntent cancelReceiverIntent() {
        return buildReceiverIntent(false);
    }

    public PendingIntent activityIntent() {
        return buildActivityIntent(true);
    }

    public PendingIntent cancelActivityIntent() {
        return buildActivityIntent(false);
    }
}
