/*
 * Concrete blacklist database. Its open helper, at version 1, creates the table with primary key
 * (id, type) and an index on time, and forwards upgrade and downgrade to the outer class. The DAO
 * is created lazily, once per database instance.
 */
package com.zalrotix.api.pushlib.core.geofencing.storage.blacklist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PushEventDatabaseImpl extends PushEventDatabase {
    private volatile BlackListDao daoInstance;
    private final String databaseName;

    PushEventDatabaseImpl(String databaseName) {
        this.databaseName = databaseName;
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // SQLiteOpenHelper calls onCreate only when the database file is new; a raised version
        // number goes through onUpgrade instead.
        return new SQLiteOpenHelper(context, this.databaseName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `PushEventBlackList` (`id` INTEGER, `type` INTEGER, `time` INTEGER, PRIMARY KEY(`id`, `type`))");
                // The index on time serves deleteOlderThan's time filter and getAll's ORDER BY
                // time.
                database.execSQL("CREATE  INDEX `index_PushEventBlackList_time` ON `PushEventBlackList` (`time`) ");
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                PushEventDatabaseImpl.this.onUpgrade(database, oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                PushEventDatabaseImpl.this.onDowngrade(database, oldVersion, newVersion);
            }
        };
    }

    @Override
    public BlackListDao blackListDao() {
        // Double-checked locking on the volatile field makes concurrent first calls share a single
        // BlackListDaoImpl; later calls skip the lock.
        if (this.daoInstance != null) {
            return this.daoInstance;
        } else {
            synchronized (this) {
                if (this.daoInstance == null) {
                    this.daoInstance = new BlackListDaoImpl(this);
                }

                return this.daoInstance;
            }
        }
    }
}
