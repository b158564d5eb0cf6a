/*
 * Builds the SQLite helper that creates both registration tables and hands out one lazily created
 * DAO of each kind per database instance. Version changes are passed from the helper to this
 * class's own upgrade and downgrade methods.
 */
package com.zalrotix.core.geofencing.sensor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SensorDatabaseImpl extends SensorDatabase {

  /**
   * volatile lets the unsynchronized first check in the getters see a DAO fully published by
   * another thread.
   */
  private volatile ModuleDao moduleDao;
  private volatile SensorDao sensorDao;

  private final String databaseName;

  SensorDatabaseImpl(String databaseName) {
    this.databaseName = databaseName;
  }

  @Override
  protected SQLiteOpenHelper createOpenHelper(Context context) {
    // The schema version is 1. Raising it routes existing databases through the helper's onUpgrade
    // to this database's onUpgrade.
    return new SQLiteOpenHelper(context, databaseName, null, 1) {
      @Override
      public void onCreate(SQLiteDatabase _db) {
        // Column names and primary keys here must match the SQL strings in ModuleDaoImpl and
        // SensorDaoImpl; onCreate runs only when the database file is new.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RegisteredModule` (`nameType` TEXT, `name` TEXT, `type` INTEGER, `interval` INTEGER, PRIMARY KEY(`nameType`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RegisteredSensor` (`type` INTEGER, `interval` INTEGER, `state` INTEGER, `startDate` INTEGER, `lastDate` INTEGER, PRIMARY KEY(`type`))");
      }

      @Override
      public void onDowngrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
        SensorDatabaseImpl.this.onDowngrade(_db, oldVersion, newVersion);
      }

      @Override
      public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
        SensorDatabaseImpl.this.onUpgrade(_db, oldVersion, newVersion);
      }
    };
  }

  @Override
  public ModuleDao moduleDao() {
    if (moduleDao != null) {
      return moduleDao;
    } else {
      // The second null check under the lock keeps two threads that both saw null from each
      // building a DAO.
      synchronized (this) {
        if (moduleDao == null) {
          moduleDao = new ModuleDaoImpl(this);
        }
        return moduleDao;
      }
    }
  }

  @Override
  public SensorDao sensorDao() {
    if (sensorDao != null) {
      return sensorDao;
    } else {
      synchronized (this) {
        if (sensorDao == null) {
          sensorDao = new SensorDaoImpl(this);
        }
        return sensorDao;
      }
    }
  }
}
