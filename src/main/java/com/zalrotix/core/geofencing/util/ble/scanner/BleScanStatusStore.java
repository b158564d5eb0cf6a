/*
 * Backs MonitorState with a private SharedPreferences file and adds a stored background
 * MonitorStatus, kept as its enum name.
 */
package com.zalrotix.core.geofencing.util.ble.scanner;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrotix.api.internal.state.MonitorState;
import com.zalrotix.api.internal.state.MonitorStatus;

/**
 * BLEのバックグラウンドスキャン状態の保存、取得をするクラスです。
 *
 */
public class BleScanStatusStore extends MonitorState {
    private static final String PREFS_NAME = "com.zalrotix.geofencing.scanner.ble.status";
    private static final String KEY_BACKGROUND_STATUS = "background_status";

    private Context context;

    public BleScanStatusStore(Context context) {
        this.context = context;
    }

    @Override
    protected SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setBackgroundStatus(MonitorStatus status) {
        // apply updates the in-memory preferences at once and writes the file in the background.
        getPreferences().edit()
                .putString(KEY_BACKGROUND_STATUS, status.name())
                .apply();
    }

    public MonitorStatus getBackgroundStatus() {
        // Falls back to IDLE when nothing is stored; a stored string that is not a constant name
        // makes valueOf throw IllegalArgumentException.
        return MonitorStatus.valueOf(getPreferences().getString(KEY_BACKGROUND_STATUS, MonitorStatus.IDLE.name()));
    }
}
