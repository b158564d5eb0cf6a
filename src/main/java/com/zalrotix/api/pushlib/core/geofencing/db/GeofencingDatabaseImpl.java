/*
 * Concrete GeofencingDatabase wired to Android's SQLiteOpenHelper at schema version 2. onCreate
 * builds the four tables on a fresh file, while upgrades and downgrades go to the inherited
 * handlers, which drop and recreate the tables. Each DAO is created lazily, at most once per
 * instance, and is handed this database object.
 */
package com.zalrotix.api.pushlib.core.geofencing.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
final class GeofencingDatabaseImpl extends GeofencingDatabase {

    private final String databaseName;

    GeofencingDatabaseImpl(String databaseName) {
        this.databaseName =databaseName;
    }

    // Volatile, so a thread that reads a non-null value outside the lock also sees a fully
    // constructed DAO.
    private volatile NearbyPageDao nearbyPageDao;

    private volatile NearbyPointDao nearbyPointDao;

    private volatile DeletePageDao deletePageDao;

    private volatile BlackListWifiDao blackListWifiDao;

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // SQLiteOpenHelper compares version 2 with the version stored in the file. A mismatch
        // calls onUpgrade or onDowngrade below, and both wipe all data.
        return new SQLiteOpenHelper(context, databaseName, null, 2) {

            @Override
            public void onCreate(SQLiteDatabase database) {
                // These statements must stay identical to recreateTables in GeofencingDatabase, or
                // new and migrated files will differ.
                database.execSQL("CREATE TABLE IF NOT EXISTS `BlackListWifi` (`appid` INTEGER, `key` TEXT, `date` INTEGER, PRIMARY KEY(`appid`, `key`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS `DeletePage` (`pageid` TEXT, `appid` INTEGER, PRIMARY KEY(`pageid`, `appid`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS `NearbyPage` (`appid` INTEGER, `id` TEXT, `url` TEXT, `checkSum` TEXT, `updateDate` INTEGER, `accessDate` INTEGER, PRIMARY KEY(`appid`, `id`))");
                database.execSQL("CREATE TABLE IF NOT EXISTS `NearbyPoint` (`appid` INTEGER, `pointid` INTEGER, `name` TEXT, `jiscode` TEXT, `lat` REAL, `lon` REAL, `ssid` TEXT, `bssid` TEXT, `key` TEXT, `tag` TEXT, `track` INTEGER, `hidden` INTEGER, `pageId` TEXT, PRIMARY KEY(`appid`, `pointid`))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                // Delegates to the outer class so that the migration logic lives in
                // GeofencingDatabase only.
                GeofencingDatabaseImpl.this.onUpgrade(database, oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                GeofencingDatabaseImpl.this.onDowngrade(database, oldVersion, newVersion);
            }
        };
    }

    @Override
    public NearbyPageDao nearbyPageDao() {
        // Double-checked locking: the unlocked read is the fast path, and the second null check
        // inside the lock stops two racing threads from each building a DAO.
        if (nearbyPageDao != null) {
            return nearbyPageDao;
        } else {
            synchronized (this) {
                if (nearbyPageDao == null) {
                    nearbyPageDao = new NearbyPageDaoImpl(this);
                }
                return nearbyPageDao;
            }
        }
    }

    @Override
    public NearbyPointDao nearbyPointDao() {
        // Same double-checked pattern, locking on this instance.
        if (nearbyPointDao != null) {
            return nearbyPointDao;
        } else {
            synchronized (this) {
                if (nearbyPointDao == null) {
                    nearbyPointDao = new NearbyPointDaoImpl(this);
                }
                return nearbyPointDao;
            }
        }
    }

    @Override
    public DeletePageDao deletePageDao() {
        if (deletePageDao != null) {
            return deletePageDao;
        } else {
            synchronized (this) {
                if (deletePageDao == null) {
                    deletePageDao = new DeletePageDaoImpl(this);
                }
                return deletePageDao;
            }
        }
    }

    @Override
    public BlackListWifiDao blackListWifiDao() {
        if (blackListWifiDao != null) {
            return blackListWifiDao;
        } else {
            synchronized (this) {
                if (blackListWifiDao == null) {
                    blackListWifiDao = new BlackListWifiDaoImpl(this);
                }
                return blackListWifiDao;
            }
        }
    }
}
