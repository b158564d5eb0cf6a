package com.zalrotix.api.internal.db;

import android.content.Context;

import com.zalrotix.api.internal.cache.CacheDatabase;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.data.DbSessionFactory;
import com.zalrotix.api.savedwifi.SavedWifiDatabase;
import com.zalrotix.api.savedwifi.SavedWifiDatabaseFactory;

/**
 * Opens the databases the core features work with; the caller closes each one.
 */
public final class DatabaseProvider {

    private DatabaseProvider() {
    }

    /**
     * @return the core features' app database (the push library keeps its own,
     * StorageFactory.createAppDatabase, so their point states stay apart)
     */
    public static DbSession openDbSession(Context context) {
        return new DbSessionFactory(context, "com.appfence.db.app.nongenre.db").create();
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
