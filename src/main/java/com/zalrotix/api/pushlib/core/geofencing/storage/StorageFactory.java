/*
 * Creates each app database under its own fixed file name; every call builds a new instance that
 * the caller owns and closes.
 */
package com.zalrotix.api.pushlib.core.geofencing.storage;

import android.content.Context;

import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.data.DbSessionFactory;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GeofencingDatabase;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GeofencingDatabaseFactory;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GpsPointDatabase;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GpsPointDatabaseFactory;
import com.zalrotix.api.pushlib.core.geofencing.wifi.SsidListDatabase;
import com.zalrotix.api.pushlib.core.geofencing.wifi.SsidListDatabaseFactory;

public class StorageFactory {
    public static DbSession createAppDatabase(Context context) {
        // GpsPushMeshDbTask opens this as its primary and closes it in closePrimary.
        return (new DbSessionFactory(context, "com.appfence.db.app.nongenre.db.push.db")).create();
    }

    public static GeofencingDatabase createBleDatabase(Context context) {
        return (new GeofencingDatabaseFactory(context, "com.appfence.db.mesh.ble.db.push.db")).createDatabase();
    }

    public static GpsPointDatabase createGpsDatabase(Context context) {
        // GpsPushMeshDbTask opens this as its secondary and closes it in closeSecondary.
        return (new GpsPointDatabaseFactory(context, "com.appfence.db.mesh.gps.db.push.db")).create();
    }

    public static SsidListDatabase createCacheDatabase(Context context) {
        return (new SsidListDatabaseFactory(context, "com.appfence.db.cache.dbpush.db")).create();
    }
}
