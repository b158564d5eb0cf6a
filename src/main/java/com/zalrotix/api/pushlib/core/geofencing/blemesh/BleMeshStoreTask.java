/*
 * Binds TaskRunner to two stores: a DbSession as the primary and the BLE GeofencingDatabase as the
 * secondary. Both are created through StorageFactory from the application context. The TaskRunner
 * open and close hooks only delegate to the public helpers. BlePushMeshController runs its reads
 * and deletes by calling withSession and withDatabase on an instance of this class.
 */
package com.zalrotix.api.pushlib.core.geofencing.blemesh;

import android.content.Context;

import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GeofencingDatabase;
import com.zalrotix.api.pushlib.core.geofencing.storage.StorageFactory;

class BleMeshStoreTask extends TaskRunner<DbSession, GeofencingDatabase> {

    private final Context appContext;

    BleMeshStoreTask(Context context) {
        // Keeps the application context instead of the caller's context, so a receiver or service
        // context is not retained.
        appContext = context.getApplicationContext();
    }

    public DbSession openDatabase() {
        return StorageFactory.createAppDatabase(appContext);
    }

    /**
     * The session is closed directly, so a null argument throws NullPointerException.
     */
    public void closeDatabase(DbSession db) {
        db.close();
    }

    public void closeGeofenceStore(GeofencingDatabase database) {
        database.close();
    }

    public GeofencingDatabase openGeofenceStore() {
        GeofencingDatabase database = StorageFactory.createBleDatabase(appContext);
        return database;
    }

    @Override
    public void closeSecondary(GeofencingDatabase store) {
        closeGeofenceStore(store);
    }

    @Override
    public void closePrimary(DbSession database) {
        closeDatabase(database);
    }

    @Override
    public GeofencingDatabase openSecondary() {
        return openGeofenceStore();
    }

    @Override
    public DbSession openPrimary() {
        return openDatabase();
    }
}
