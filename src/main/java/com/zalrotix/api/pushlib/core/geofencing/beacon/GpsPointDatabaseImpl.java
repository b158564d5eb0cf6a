/*
 * Concrete GPS point database. Its SQLiteOpenHelper, at schema version 2, creates the MeshMeta and
 * GpsPointData tables on first open and passes upgrades and downgrades to the base class, which
 * rebuilds both tables. Each DAO is created lazily once and then shared by every caller.
 */
package com.zalrotix.api.pushlib.core.geofencing.beacon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class GpsPointDatabaseImpl extends GpsPointDatabase {
    private final String databaseName;

    GpsPointDatabaseImpl(final String databaseName) {
        this.databaseName = databaseName;
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(final Context context) {
        // SQLiteOpenHelper compares version 2 with the stored version; raising it runs onUpgrade
        // and so wipes both tables on the next open.
        return new SQLiteOpenHelper(context, databaseName, null, 2) {
            @Override
            public void onCreate(final SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `MeshMeta` (`geohash` TEXT, `mesh_id` INTEGER, `md5` TEXT, `update_date` INTEGER, `access_date` INTEGER, `appid` INTEGER, PRIMARY KEY(`geohash`, `appid`))");
                db.execSQL("CREATE  INDEX `index_MeshMeta_geohash` ON `MeshMeta` (`geohash`) ");
                db.execSQL("CREATE TABLE IF NOT EXISTS `GpsPointData` (`id` INTEGER, `name` TEXT, `lat` REAL, `lng` REAL, `tags` TEXT, `tracked` INTEGER, `location_code` TEXT, `radius` INTEGER, `mesh_id` INTEGER, `appid` INTEGER, PRIMARY KEY(`id`, `appid`))");
                db.execSQL("CREATE  INDEX `index_GpsPointData_lat` ON `GpsPointData` (`lat`) ");
                db.execSQL("CREATE  INDEX `index_GpsPointData_lng` ON `GpsPointData` (`lng`) ");
            }

            @Override
            public void onUpgrade(final SQLiteDatabase db, final int from, final int to) {
                // Forwards to the outer class so the drop-and-recreate steps live in one place,
                // GpsPointDatabase.createTables.
                GpsPointDatabaseImpl.this.onUpgrade(db, from, to);
            }

            @Override
            public void onDowngrade(final SQLiteDatabase db, final int from, final int to) {
                GpsPointDatabaseImpl.this.onDowngrade(db, from, to);
            }
        };
    }

    /**
     * Volatile so that a thread seeing a non-null value on the unlocked fast path also sees a
     * fully constructed DAO.
     */
    private volatile MeshMetaDao meshMetaDao;

    @Override
    public MeshMetaDao getMeshMetaDao() {
        if (meshMetaDao != null) {
            return meshMetaDao;
        }

        synchronized (this) {
            // Checked again under the lock because another thread may have created the DAO between
            // the first check and taking the monitor.
            if (meshMetaDao == null) {
                meshMetaDao = new MeshMetaDaoImpl(this);
            }
            return meshMetaDao;
        }
    }

    private volatile GpsPointDao gpsPointDao;

    @Override
    public GpsPointDao getGpsPointDao() {
        if (gpsPointDao != null) {
            return gpsPointDao;
        }

        synchronized (this) {
            if (gpsPointDao == null) {
                gpsPointDao = new SqlGpsPointDao(this);
            }
            return gpsPointDao;
        }
    }
}
