package com.zalrotix.api.pushlib.core.geofencing.wifinearby;

import android.content.Context;

import com.zalrotix.api.__.data.DbSession;
import com.zalrotix.api.__.data.TaskRunner;
import com.zalrotix.api.pushlib.core.geofencing.db.GeofencingDatabase;
import com.zalrotix.api.pushlib.core.geofencing.db.GeofencingDatabaseFactory;
import com.zalrotix.api.pushlib.core.geofencing.storage.StorageFactory;

/**
 * Helper for two separate stores: the shared app database (DbSession) and a geofencing database
 * kept under its own file name for nearby Wi-Fi push data.
 */
public class WifiNearbyDbHelper extends TaskRunner<DbSession, GeofencingDatabase> {

    private final Context appContext;

    WifiNearbyDbHelper(Context context) {
        super();
        // Keeps the application context, not the caller's, because this helper outlives a single
        // receiver or job call.
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected DbSession createStore() {
        return StorageFactory.createAppDatabase(appContext);
    }

    @Override
    public void closeStore(DbSession store) {
        store.close();
    }

    /**
     * Creates a new database object on every call; the caller must close each one it gets.
     */
    GeofencingDatabase buildDatabase() {
        return new GeofencingDatabaseFactory(appContext, "com.appfence.db.nearby.wifi.db.push.db").createDatabase();
    }

    @Override
    public void closeDatabase(GeofencingDatabase db) {
        db.close();
    }

    @Override
    protected GeofencingDatabase openDatabase() {
        return buildDatabase();
    }

    public Context getContext() {
        return appContext;
    }
}
