/*
 * Concrete SSID list database. Its SQLiteOpenHelper, at schema version 1, creates the
 * PushSsidListCache table on first open and forwards upgrades and downgrades to the base class.
 * The DAO is created lazily once and shared.
 */
package com.zalrotix.api.pushlib.core.geofencing.wifi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SsidListDatabaseImpl extends SsidListDatabase {
    private final String databaseName;

    SsidListDatabaseImpl(final String databaseName) {
        this.databaseName = databaseName;
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(final Context context) {
        return new SQLiteOpenHelper(context, databaseName, null, 1) {
            @Override
            public void onCreate(final SQLiteDatabase db) {
                // ssid is the sole column and the primary key, which the DAO's INSERT OR REPLACE
                // relies on to keep one row per SSID.
                db.execSQL("CREATE TABLE IF NOT EXISTS `PushSsidListCache` (`ssid` TEXT, PRIMARY KEY(`ssid`))");
            }

            @Override
            public void onUpgrade(final SQLiteDatabase db, final int from, final int to) {
                SsidListDatabaseImpl.this.onUpgrade(db, from, to);
            }

            @Override
            public void onDowngrade(final SQLiteDatabase db, final int from, final int to) {
                SsidListDatabaseImpl.this.onDowngrade(db, from, to);
            }
        };
    }

    private volatile SsidListDao dao;

    @Override
    public SsidListDao getSsidListDao() {
        // Double-checked locking: the volatile read skips the lock once the DAO is set, and the
        // second check under the lock stops two threads from creating separate DAOs.
        if (dao != null) {
            return dao;
        }

        synchronized (this) {
            if (dao == null) {
                dao = new SsidListDaoImpl(this);
            }
            return dao;
        }
    }
}
