/*
 * Base for the DeletePage store: subclasses supply the DAO, and any schema version change, up or
 * down, discards the single-column DeletePage table and builds it again empty, keyed by pageid.
 */
package com.zalrotix.api.deletepage;

import android.database.sqlite.SQLiteDatabase;

import com.zalrotix.api.internal.db.BaseDatabase;
import com.zalrotix.api.pushlib.core.geofencing.db.DeletePageDao;

public abstract class DeletePageDatabase extends BaseDatabase {
    public abstract DeletePageDao deletePageDao();

    private void recreateTable(SQLiteDatabase database) {
        // Drop comes before create, so old rows and any old column layout are thrown away instead
        // of migrated.
        database.execSQL("DROP TABLE IF EXISTS `DeletePage`");
        database.execSQL("CREATE TABLE IF NOT EXISTS `DeletePage` (`pageid` TEXT, PRIMARY KEY(`pageid`))");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateTable(db);
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        recreateTable(db);
    }
}
