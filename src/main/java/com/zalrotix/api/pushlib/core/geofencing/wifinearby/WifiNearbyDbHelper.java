/*
 * Gives the wifi-nearby code two database handles through TaskRunner: openPrimary returns the
 * app's DbSession from StorageFactory, and openSecondary builds a separate GeofencingDatabase
 * under its own file name. Each close method closes the handle of its own type. In this package,
 * withSession is used for DbSession work and withDatabase for GeofencingDatabase work, and
 * getContext serves preferences and services.
 */
package com.zalrotix.api.pushlib.core.geofencing.wifinearby;

import android.content.Context;

import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.pushlib.core.geofencing.db.GeofencingDatabase;
import com.zalrotix.api.pushlib.core.geofencing.db.GeofencingDatabaseFactory;
import com.zalrotix.api.pushlib.core.geofencing.storage.StorageFactory;

public class WifiNearbyDbHelper extends TaskRunner<DbSession, GeofencingDatabase> {

    private final Context appContext;

    WifiNearbyDbHelper(Context context) {
        super();
        // Only the application context is kept, so the helper holds no reference to a
        // shorter-lived Activity or Service context.
        this.appContext = context.getApplicationContext();
    }

    @Override
    protected DbSession openPrimary() {
        return StorageFactory.createAppDatabase(appContext);
    }

    @Override
    public void closePrimary(DbSession store) {
        store.close();
    }

    GeofencingDatabase buildDatabase() {
        return new GeofencingDatabaseFactory(appContext, "com.appfence.db.nearby.wifi.db.push.db").createDatabase();
    }

    @Override
    public void closeSecondary(GeofencingDatabase db) {
        db.close();
    }

    @Override
    protected GeofencingDatabase openSecondary() {
        return buildDatabase();
    }

    public Context getContext() {
        return appContext;
    }
}
