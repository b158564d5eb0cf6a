package com.zalrotix.core.sharedata;

import android.content.Context;

import com.zalrotix.api.internal.util.SharedPreferencesHelper;

/**
 * This app's common id with the time it was made, in the SDK's preferences ("common_id", which
 * GeofencingSdk.getCommonId reads).
 */
class ShareIdStore {

    private static final String PREFERENCES_NAME = "com.zalrotix.preferences";
    private static final String KEY_ID = "common_id";
    private static final String KEY_TIMESTAMP = "common_id_timestamp";

    private final SharedPreferencesHelper preferences;

    ShareIdStore(Context context) {
        preferences = new SharedPreferencesHelper(context, PREFERENCES_NAME);
    }

    /**
     * @return the stored id; without one, an id whose name is null
     */
    ShareId load() {
        String timestamp = preferences.getString(KEY_TIMESTAMP);
        return new ShareId(preferences.getString(KEY_ID), timestamp == null ? 0 : Long.parseLong(timestamp));
    }

    void save(ShareId id) {
        preferences.edit()
                .putString(KEY_ID, id.getName())
                .putString(KEY_TIMESTAMP, String.valueOf(id.getTimestamp()))
                .commit();
    }
}
