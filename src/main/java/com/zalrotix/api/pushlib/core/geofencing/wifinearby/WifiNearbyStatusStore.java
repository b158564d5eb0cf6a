/*
 * Keeps the wifi-nearby push monitor's state in a private SharedPreferences file: MonitorState
 * reads and writes through getPreferences, and this class adds a background status stored by enum
 * name, which reads as IDLE when unset. isEnabled needs both monitoring and availability, and
 * sendScanResultBroadcast sends the wifiScan broadcast.
 */
package com.zalrotix.api.pushlib.core.geofencing.wifinearby;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zalrotix.api.internal.state.MonitorStatus;
import com.zalrotix.api.__.state.MonitorCallbacks;
import com.zalrotix.api.internal.state.MonitorState;

public class WifiNearbyStatusStore extends MonitorState implements MonitorCallbacks {

    private static final String STATUS_PREFS_NAME = "com.zalrotix.geofencing.nearbywifi.push.status";

    private static final String KEY_BACKGROUND_STATUS = "background_status";

    private Context context;

    public WifiNearbyStatusStore(Context context) {
        this.context = context;
    }

    @Override
    protected SharedPreferences getPreferences() {
        return context.getSharedPreferences(STATUS_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setBackgroundStatus(MonitorStatus status) {
        // apply writes in the background, but reads on the same preferences object see the new
        // value at once.
        getPreferences().edit().putString(KEY_BACKGROUND_STATUS, status.name()).apply();
    }

    @Override
    public boolean isEnabled() {
        return isMonitoring() && isAvailable();
    }

    @Override
    public void sendScanResultBroadcast() {
        // Explicit intent with action "wifiScan", so only WifiPushNearbyHandler_Receiver in
        // this app receives it.
        Intent intent = new Intent(context, WifiPushNearbyHandler_Receiver.class);
        intent.setAction("wifiScan");
        context.sendBroadcast(intent);
    }

    public MonitorStatus getBackgroundStatus() {
        // valueOf throws IllegalArgumentException for text that is not a MonitorStatus name;
        // setBackgroundStatus only writes name() values.
        return MonitorStatus.valueOf(getPreferences().getString(KEY_BACKGROUND_STATUS, MonitorStatus.IDLE.name()));
    }
}
