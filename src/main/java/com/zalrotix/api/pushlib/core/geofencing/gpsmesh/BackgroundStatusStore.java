/*
 * Stores the background monitoring status in a private SharedPreferences file as the enum
 * constant's name. Reading it back turns the name into a MonitorStatus again, and IDLE is used
 * when nothing has been stored. The preferences are looked up from the held Context on every call.
 */
package com.zalrotix.api.pushlib.core.geofencing.gpsmesh;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrotix.api.internal.state.MonitorStatus;
import com.zalrotix.api.internal.state.PreferenceStoreBase;

public class BackgroundStatusStore extends PreferenceStoreBase {
    private static final String PREFS_NAME = "com.zalrotix.geofencing.gpsmesh.push.status";
    private static final String BACKGROUND_STATUS_KEY = "background_status";

    private Context context;

    public BackgroundStatusStore(Context context) {
        this.context = context;
    }

    @Override
    protected SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setBackgroundStatus(MonitorStatus status) {
        // apply() writes asynchronously, and a null status throws NullPointerException at name().
        getPreferences().edit().putString(BACKGROUND_STATUS_KEY, status.name()).apply();
    }

    public MonitorStatus getBackgroundStatus() {
        // valueOf throws IllegalArgumentException if the stored string matches no MonitorStatus
        // constant.
        return MonitorStatus.valueOf(getPreferences().getString(BACKGROUND_STATUS_KEY, MonitorStatus.IDLE.name()));
    }
}
