package com.zalrotix.api.internal.db;

import android.content.Context;

import com.zalrotix.api.internal.cache.CacheDatabase;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.pushlib.core.geofencing.storage.StorageFactory;
import com.zalrotix.api.savedwifi.SavedWifiDatabase;
import com.zalrotix.api.savedwifi.SavedWifiDatabaseFactory;

/**
 * Opens the databases the core features work with; the caller closes each one.
 */
public final class DatabaseProvider {

    private DatabaseProvider() {
    }

    /**
     * @return the shared app database
     */
    public static DbSession openDbSession(Context context) {
        return StorageFactory.createAppDatabase(context);
    }

    /**
     * @return the iBeacon mesh's cache
     */
    public static CacheDatabase openCache(Context context) {
        return CacheDatabase.open(context);
    }

    public static SavedWifiDatabase openSavedWifiDatabase(Context context) {
        return new SavedWifiDatabaseFactory(context, "com.appfence.db.savedwifi.db").create();
    }
}
