/*
 * Concrete OpenLogDatabase backed by SQLiteOpenHelper at schema version 3. A fresh file gets the
 * OpenLog table from onCreate, and a version mismatch goes to the inherited handlers, which
 * rebuild the table. The DAO is created lazily, with double-checked locking on this instance.
 */
package com.zalrotix.api.pushlib.core.geofencing.openlog.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
final class OpenLogDatabaseImpl extends OpenLogDatabase {
    private final String databaseName;

    OpenLogDatabaseImpl(String databaseName) {
        this.databaseName = databaseName;
    }

    private volatile OpenLogDao openLogDao;

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // Any stored version other than 3 triggers the rebuild, which discards pending entries.
        return new SQLiteOpenHelper(context, databaseName, null, 3) {

            @Override
            public void onCreate(SQLiteDatabase database) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `OpenLog` (`uniqId` INTEGER PRIMARY KEY AUTOINCREMENT, `id` INTEGER, `type` INTEGER, `timestamp` INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                OpenLogDatabaseImpl.this.onUpgrade(database, oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                OpenLogDatabaseImpl.this.onDowngrade(database, oldVersion, newVersion);
            }
        };
    }

    @Override
    public OpenLogDao openLogDao() {
        // The volatile field and the second null check inside the lock give one DAO per instance,
        // even with racing callers.
        if (openLogDao != null) {
            return openLogDao;
        } else {
            synchronized (this) {
                if (openLogDao == null) {
                    openLogDao = new OpenLogDaoImpl(this);
                }
                return openLogDao;
            }
        }
    }
}
