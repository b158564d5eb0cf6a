/*
 * Abstract open-log database with a single DAO. create opens it under a fixed file name and builds
 * a new instance on each call. Any schema version change drops and recreates the OpenLog table.
 */
package com.zalrotix.api.pushlib.core.geofencing.openlog.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalrotix.api.internal.db.BaseDatabase;

public abstract class OpenLogDatabase extends BaseDatabase {

    public abstract OpenLogDao openLogDao();

    public static OpenLogDatabase create(Context context) {
        return new OpenLogDatabaseFactory(context, "com.appfence.db.push.openlog.db").createDatabase();
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        createTable(database);
    }

    @Override
    protected void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        createTable(database);
    }

    // Drops the table and creates it again with the current schema
    private void createTable(SQLiteDatabase database) {
        // Dropping first loses every unsent entry; the CREATE statement must match onCreate in the
        // implementation.
        database.execSQL("DROP TABLE IF EXISTS `OpenLog`");
        database.execSQL("CREATE TABLE IF NOT EXISTS `OpenLog` (`uniqId` INTEGER PRIMARY KEY AUTOINCREMENT, `id` INTEGER, `type` INTEGER, `timestamp` INTEGER)");
    }
}
