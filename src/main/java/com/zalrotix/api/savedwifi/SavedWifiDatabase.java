package com.zalrotix.api.savedwifi;

import android.database.sqlite.SQLiteDatabase;

import com.zalrotix.api.internal.db.BaseDatabase;

public abstract class SavedWifiDatabase extends BaseDatabase {
    public abstract SavedWifiDao savedWifiDao();

    private void recreateTable(SQLiteDatabase database) {
        // Any version change discards all saved Wi-Fi rows; the table comes back empty, as
        // onCreate in SavedWifiDatabaseImpl makes it.
        database.execSQL("DROP TABLE IF EXISTS `SavedConnectWifi`");
        database.execSQL("CREATE TABLE IF NOT EXISTS `SavedConnectWifi` (`bssid` TEXT," +
                " `ssid` TEXT, `date` INTEGER, PRIMARY KEY(`bssid`))");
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
