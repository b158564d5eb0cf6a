/*
 * Sends explicit broadcasts to SettingsHandler_Receiver, which picks its handler by the action
 * string set here. The action and extra keys ("changeState" and "state", "settings" and
 * "settings") must match what the receiver and SettingsActionHandler read.
 */
package com.zalrotix.api.pushlib.core.geofencing.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SettingsBroadcaster {
    private final Class<? extends BroadcastReceiver> receiverClass = SettingsHandler_Receiver.class;
    private final Context context;

    public SettingsBroadcaster(Context context) {
        // Only the application context is kept, so a broadcaster built from an Activity does not
        // hold on to it.
        this.context = context.getApplicationContext();
    }

    /**
     * changes the push state
     *
     * @param state state
     */
    public void sendStateChange(int state) {
        Intent stateChangeIntent = new Intent(context, receiverClass);
        stateChangeIntent.setAction("changeState");
        stateChangeIntent.putExtra("state", state);
        context.sendBroadcast(stateChangeIntent);
    }

    /**
     * set push settings
     *
     * @param availableTime available time
     * @param maxCacheCount max cache count
     * */
    public void sendSettings(long availableTime, int maxCacheCount) {
        Intent setIntent = new Intent(context, receiverClass);
        setIntent.setAction("settings");
        // PushSettings travels as a Parcelable extra that handleSettings reads back with
        // getParcelableExtra under the same key.
        setIntent.putExtra("settings", new PushSettings(availableTime, maxCacheCount));
        context.sendBroadcast(setIntent);
    }
}
