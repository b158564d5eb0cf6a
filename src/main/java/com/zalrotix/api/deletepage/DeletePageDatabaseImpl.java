/*
 * Concrete DeletePage database: it opens the named file at schema version 1 through an
 * SQLiteOpenHelper, creates the table when the file is new, and routes version changes to the
 * inherited drop-and-recreate hooks. Its DAO is built lazily, once, and then shared.
 */
package com.zalrotix.api.deletepage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrotix.api.pushlib.core.geofencing.db.DeletePageDao;
import com.zalrotix.api.pushlib.core.geofencing.db.DeletePageDaoImpl;

public final class DeletePageDatabaseImpl extends DeletePageDatabase {
    private final String databaseName;

    /**
     * Package-private, so only code in this package, such as the factory, can create instances.
     */
    DeletePageDatabaseImpl(String databaseName) {
        this.databaseName = databaseName;
    }

    private volatile DeletePageDao dao;

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        return new SQLiteOpenHelper(context, databaseName, null, 1) {

            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `DeletePage` (`pageid` TEXT, PRIMARY KEY(`pageid`))");
            }

            @Override
            public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Qualified with the outer instance because an unqualified onDowngrade here would
                // call this helper's own method and recurse.
                DeletePageDatabaseImpl.this.onDowngrade(db, oldVersion, newVersion);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                DeletePageDatabaseImpl.this.onUpgrade(db, oldVersion, newVersion);
            }
        };
    }

    @Override
    public DeletePageDao deletePageDao() {
        // Double-checked lazy creation: the volatile read skips the lock once a DAO exists, and
        // the second null check under the lock stops two racing threads from each building one.
        if (dao != null) {
            return dao;
        } else {
            synchronized (this) {
                if (null == dao) {
                    dao = new DeletePageDaoImpl(this);
                }
                return dao;
            }
        }
    }
}
