/*
 * Builds saved Wi-Fi databases: each create call makes a new instance with the stored file name
 * and runs init with the stored context before returning it.
 */
package com.zalrotix.api.savedwifi;

import android.content.Context;

public final class SavedWifiDatabaseFactory {
    private final Context context;
    private final String databaseName;

    public SavedWifiDatabaseFactory(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    public SavedWifiDatabase create() {
        SavedWifiDatabase eventDatabase = new SavedWifiDatabaseImpl(databaseName);
        eventDatabase.init(context);
        return eventDatabase;
    }
}
