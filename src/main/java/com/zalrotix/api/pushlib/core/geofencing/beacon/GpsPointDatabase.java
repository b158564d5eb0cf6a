/*
 * Base for the GPS point database. It exposes the mesh metadata and GPS point DAOs. On any schema
 * version change, up or down, it drops both tables and rebuilds them empty, so cached rows are
 * discarded rather than migrated.
 */
package com.zalrotix.api.pushlib.core.geofencing.beacon;

import android.database.sqlite.SQLiteDatabase;

import com.zalrotix.api.internal.db.BaseDatabase;

public abstract class GpsPointDatabase extends BaseDatabase {
    public abstract MeshMetaDao getMeshMetaDao();

    public abstract GpsPointDao getGpsPointDao();

    /**
     * Must produce the same schema as onCreate in GpsPointDatabaseImpl, because a database reached
     * through an upgrade or downgrade is built here instead of there.
     */
    private void createTables(final SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `MeshMeta`");
        db.execSQL("DROP TABLE IF EXISTS `GpsPointData`");
        // 作り直し
        db.execSQL("CREATE TABLE IF NOT EXISTS `MeshMeta` (`geohash` TEXT, `mesh_id` INTEGER, `md5` TEXT, `update_date` INTEGER, `access_date` INTEGER, `appid` INTEGER, PRIMARY KEY(`geohash`, `appid`))");
        db.execSQL("CREATE  INDEX `index_MeshMeta_geohash` ON `MeshMeta` (`geohash`) ");
        db.execSQL("CREATE TABLE IF NOT EXISTS `GpsPointData` (`id` INTEGER, `name` TEXT, `lat` REAL, `lng` REAL, `tags` TEXT, `tracked` INTEGER, `location_code` TEXT, `radius` INTEGER, `mesh_id` INTEGER, `appid` INTEGER, PRIMARY KEY(`id`, `appid`))");
        db.execSQL("CREATE  INDEX `index_GpsPointData_lat` ON `GpsPointData` (`lat`) ");
        db.execSQL("CREATE  INDEX `index_GpsPointData_lng` ON `GpsPointData` (`lng`) ");
    }

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int from, final int to) {
        createTables(db);
    }

    @Override
    protected void onUpgrade(final SQLiteDatabase db, final int from, final int to) {
        createTables(db);
    }
}
