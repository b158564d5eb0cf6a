/*
 * Abstract blacklist database. Upgrade and downgrade both route to createSchema, which has an
 * empty body, so a version change runs no SQL here.
 */
package com.zalrotix.api.pushlib.core.geofencing.storage.blacklist;

import android.database.sqlite.SQLiteDatabase;

import com.zalrotix.api.internal.db.BaseDatabase;

public abstract class PushEventDatabase extends BaseDatabase {
    public abstract BlackListDao blackListDao();

    private void createSchema(SQLiteDatabase database) {
    }

    @Override
    protected void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        createSchema(database);
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        createSchema(database);
    }
}
