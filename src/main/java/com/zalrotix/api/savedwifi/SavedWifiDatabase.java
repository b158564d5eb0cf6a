package com.zalrotix.api.savedwifi;

import android.database.sqlite.SQLiteDatabase;

import com.zalrotix.api.internal.db.BaseDatabase;

public abstract class SavedWifiDatabase extends BaseDatabase {
    public abstract SavedWifiDao savedWifiDao();

    private void recreateTable(SQLiteDatabase database) {
        // Only drops the table; any version change discards all saved Wi-Fi rows.
        database.execSQL("DROP TABLE IF EXISTS `SavedConnectWifi`");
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
