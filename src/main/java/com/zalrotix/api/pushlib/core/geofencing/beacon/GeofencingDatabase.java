/*
 * Abstract database for geofencing that exposes the mesh-metadata and beacon-point DAOs, along
 * with helpers that empty each table. On any schema version change, up or down, it drops both
 * tables and creates them again, so all stored rows are lost.
 */
package com.zalrotix.api.pushlib.core.geofencing.beacon;

import android.database.sqlite.SQLiteDatabase;

abstract public class GeofencingDatabase extends com.zalrotix.api.internal.db.BaseDatabase {

  abstract public GeofencePointRepository getBeaconPointDao();

  abstract public MeshMetaDao meshMetaDao();

  /**
   * Empties the mesh cache (the cells' metadata).
   */
  public void clearCaches() {
    meshMetaDao().deleteAll();
  }

  /**
   * This database keeps no settings; there is nothing to clear.
   */
  public void clearSettings() {
  }

  /**
   * Empties the beacon point table through the DAO's deleteAll, in its own transaction separate
   * from clearCaches.
   */
  public void clearPoints() {
    getBeaconPointDao().deleteAll();
  }

  // Drops and recreates both tables, discarding any stored data.
  private void createTables(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS `MeshMeta`");
    db.execSQL("DROP TABLE IF EXISTS `IBeaconPointData`");
    db.execSQL("CREATE TABLE IF NOT EXISTS `MeshMeta` "
        + "(`geohash` TEXT, `mesh_id` INTEGER, `md5` TEXT, `update_date` INTEGER, "
        + "`access_date` INTEGER, `appid` INTEGER, "
        + "PRIMARY KEY(`geohash`, `appid`))");
    // Indexes `geohash` on its own, because the primary key starts with `geohash` but also covers
    // `appid`.
    db.execSQL("CREATE  INDEX `index_MeshMeta_geohash` ON `MeshMeta" + "` (`geohash`) ");
    // This schema must stay identical to the one in the open helper's onCreate, or a fresh install
    // and an upgraded install would end up with different tables.
    db.execSQL("CREATE TABLE IF NOT EXISTS `IBeaconPointData` "
        + "(`id` INTEGER, `name` TEXT, `lat` REAL, `lng` REAL, `tags` TEXT, `tracked` INTEGER, "
        + "`location_code` TEXT, `uuid` TEXT, `major` INTEGER, `minor` INTEGER, "
        + "`mesh_id` INTEGER, "
        + "`appid` INTEGER, PRIMARY KEY(`id`, `appid`))");
  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // A downgrade discards all data in the same way an upgrade does.
    createTables(db);
  }

  @Override
  protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    createTables(db);
  }

}
