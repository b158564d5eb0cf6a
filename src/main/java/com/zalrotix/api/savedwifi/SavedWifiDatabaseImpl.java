/*
 * Concrete saved Wi-Fi database: an SQLiteOpenHelper opens the named file, creates
 * SavedConnectWifi when the file is new, and sends version changes to the inherited hooks that
 * drop and rebuild the table. The DAO is created lazily once and shared.
 */
package com.zalrotix.api.savedwifi;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SavedWifiDatabaseImpl extends SavedWifiDatabase {
    private final String databaseName;

    /**
     * Package-private, so instances come only from code in this package, such as the factory.
     */
    SavedWifiDatabaseImpl(String databaseName) {
        this.databaseName = databaseName;
    }

    private volatile SavedWifiDao dao;

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // Version 1 here; a file at any other version triggers the drop-and-recreate hook below.
        return new SQLiteOpenHelper(context, databaseName, null, 1) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                // Same schema as the inherited recreate step, so a rebuilt table matches a freshly
                // created one; bssid is the primary key.
                db.execSQL("CREATE TABLE IF NOT EXISTS `SavedConnectWifi` (`bssid` TEXT," +
                        " `ssid` TEXT, `date` INTEGER, PRIMARY KEY(`bssid`))");
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Qualified with the outer instance because an unqualified call here would reach
                // this helper's own onDowngrade and recurse.
                SavedWifiDatabaseImpl.this.onDowngrade(db, oldVersion, newVersion);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                SavedWifiDatabaseImpl.this.onUpgrade(db, oldVersion, newVersion);
            }
        };
    }

    @Override
    public SavedWifiDao savedWifiDao() {
        // Volatile read avoids locking once the DAO exists; the second null check inside the lock
        // keeps racing threads from building two.
        if (dao != null) {
            return dao;
        } else {
            synchronized (this) {
                if (null == dao) {
                    dao = new SavedWifiDaoImpl(this);
                }
                return dao;
            }
        }
    }
}
