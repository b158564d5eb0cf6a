/*
 * Routes settings broadcasts by action: "changeState" and "settings" go to one shared
 * SettingsActionHandler, each with a new log entry from the factory. Null intents, intents without
 * an action and any other action are ignored.
 */
package com.zalrotix.api.pushlib.core.geofencing.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 設定変更をする {@link BroadcastReceiver}
 */
public final class SettingsHandler_Receiver extends BroadcastReceiver {

    /**
     * These are static, so one instance of each serves every broadcast in the process.
     */
    private static final SettingsActionHandler handler = new SettingsActionHandler();
    private static final SettingsFactory factory = new SettingsFactory();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        if (action == null)
            return;

        switch (action) {
            case "changeState":
                handler.handleChangeState(context, intent, factory.newSessionLog());
                break;
            case "settings":
                // Only the settings action needs a prefs store, because the changeState path
                // writes through PushStateStore on its own.
                handler.handleSettings(context, intent, factory.newSessionLog(), factory.createSettingsStore(context));
                break;

        }
    }
}
