/*
 * Base for the SSID list database. Its upgrade and downgrade hooks call createTables, which runs
 * no statements, so a version change leaves the existing table and rows as they are.
 */
package com.zalrotix.api.pushlib.core.geofencing.wifi;

import android.database.sqlite.SQLiteDatabase;

import com.zalrotix.api.internal.db.BaseDatabase;

public abstract class SsidListDatabase extends BaseDatabase {
    public abstract SsidListDao getSsidListDao();

    private void createTables(final SQLiteDatabase db) {}

    @Override
    public void onDowngrade(final SQLiteDatabase db, final int from, final int to) {
        createTables(db);
    }

    @Override
    protected void onUpgrade(final SQLiteDatabase db, final int from, final int to) {
        createTables(db);
    }
}
