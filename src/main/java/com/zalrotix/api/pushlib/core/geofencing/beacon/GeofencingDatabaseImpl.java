/*
 * Concrete geofencing database. Its open helper uses schema version 2, creates both tables on
 * first open and hands any version change to the parent's drop-and-recreate logic. Each DAO is
 * created lazily, at most once per instance, using double-checked locking on `this` over volatile
 * fields, so threads that find a DAO already set skip the lock.
 */
package com.zalrotix.api.pushlib.core.geofencing.beacon;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class GeofencingDatabaseImpl extends GeofencingDatabase {
  private final String name;

  /**
   * volatile makes a DAO set inside the synchronized block visible to threads that read the field
   * without taking the lock.
   */
  private volatile MeshMetaDao meshMetaDao;

  private volatile GeofencePointRepository beaconPointDao;

  GeofencingDatabaseImpl(String name) {
    this.name = name;
  }

  @Override
  protected SQLiteOpenHelper createOpenHelper(Context context) {
    // Passing a version that differs from the stored one makes the helper call onUpgrade or
    // onDowngrade below, which erases all tables.
    SQLiteOpenHelper openHelper = new SQLiteOpenHelper(context, name, null, 2) {
      @Override
      public void onCreate(SQLiteDatabase _db) {
        _db.execSQL(
            "CREATE TABLE IF NOT EXISTS `MeshMeta` (`geohash` TEXT, `mesh_id` INTEGER, "
                + "`md5` TEXT, `update_date` INTEGER, `access_date` INTEGER, `appid` INTEGER, "
                + "PRIMARY KEY(`geohash`, `appid`))");
        // The index is created without IF NOT EXISTS, which is fine because onCreate only runs on
        // a database that has no tables yet.
        _db.execSQL("CREATE  INDEX `index_MeshMeta_geohash` ON `MeshMeta` (`geohash`) ");
        _db.execSQL(
            "CREATE TABLE IF NOT EXISTS `IBeaconPointData` (`id` INTEGER, `name` TEXT, "
                + "`lat` REAL, `lng` REAL, `tags` TEXT, `tracked` INTEGER, "
                + "`location_code` TEXT, `uuid` TEXT, `major` INTEGER, `minor` INTEGER, "
                + "`mesh_id` INTEGER, `appid` INTEGER, PRIMARY KEY(`id`, `appid`))");
      }

      @Override
      public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        GeofencingDatabaseImpl.this.onDowngrade(db, oldVersion, newVersion);
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        GeofencingDatabaseImpl.this.onUpgrade(db, oldVersion, newVersion);
      }
    };
    return openHelper;
  }

  @Override
  public MeshMetaDao meshMetaDao() {
    if (meshMetaDao != null) {
      return meshMetaDao;
    } else {
      synchronized (this) {
        // Checked again under the lock so that two threads racing past the first check cannot
        // create two DAOs.
        if (meshMetaDao == null) {
          meshMetaDao = new MeshMetaDaoImpl(this);
        }
        return meshMetaDao;
      }
    }
  }

  @Override
  public GeofencePointRepository getBeaconPointDao() {
    if (beaconPointDao != null) {
      return beaconPointDao;
    } else {
      synchronized (this) {
        if (beaconPointDao == null) {
          beaconPointDao = new BeaconPointDaoImpl(this);
        }
        return beaconPointDao;
      }
    }
  }
}
