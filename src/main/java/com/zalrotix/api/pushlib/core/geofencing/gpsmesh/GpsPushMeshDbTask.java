/*
 * Supplies the two databases a TaskRunner works with: the app DbSession as primary and the GPS
 * point database as secondary. Both come from StorageFactory, and each is closed by its matching
 * close method.
 */
package com.zalrotix.api.pushlib.core.geofencing.gpsmesh;

import android.content.Context;

import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GpsPointDatabase;
import com.zalrotix.api.pushlib.core.geofencing.storage.StorageFactory;

class GpsPushMeshDbTask extends TaskRunner<DbSession, GpsPointDatabase> {
    private final Context appContext;

    GpsPushMeshDbTask(Context context) {
        // Keeps the application context so that a short-lived caller context, such as a
        // receiver's, is not retained.
        appContext = context.getApplicationContext();
    }

    @Override
    public DbSession openPrimary() {
        return StorageFactory.createAppDatabase(appContext);
    }

    @Override
    public void closePrimary(DbSession db) {
        db.close();
    }

    @Override
    public void closeSecondary(GpsPointDatabase db) {
        db.close();
    }

    @Override
    public GpsPointDatabase openSecondary() {
        return StorageFactory.createGpsDatabase(appContext);
    }
}
