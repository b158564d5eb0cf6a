/*
 * Queues scanned Wi-Fis in WifiRecord, each identified by appid, ssid and bssid together. getAll
 * reads the queue, insert adds with INSERT OR REPLACE, and delete removes matching rows. Each list
 * is written in one transaction through writeEach.
 */
package com.zalrotix.api.internal.data;

import android.database.Cursor;

import com.zalrotix.api.__.data.WifiRecord;
import com.zalrotix.api.internal.db.BaseDatabase;

import java.util.List;

/**
 * Table WifiRecord: scanned Wi-Fis whose point pages are still to be fetched.
 */
public class WifiRecordDao extends SessionDao<WifiRecord> {

    WifiRecordDao(BaseDatabase database) {
        super(database);
    }

    public List<WifiRecord> getAll() {
        return query("SELECT * FROM WifiRecord");
    }

    /**
     * Queues the Wi-Fis; one already queued stays once.
     */
    public void insert(List<? extends WifiRecord> records) {
        writeEach("INSERT OR REPLACE INTO WifiRecord (appid, ssid, bssid) VALUES (?, ?, ?)", records, false);
    }

    public void delete(List<WifiRecord> records) {
        // key is the whole row, so a row matches only when all three columns are equal; a null
        // ssid or bssid binds NULL, and "= ?" never matches NULL in SQL, so such a row is not
        // deleted.
        writeEach("DELETE FROM WifiRecord WHERE appid = ? AND ssid = ? AND bssid = ?", records, true);
    }

    @Override
    WifiRecord read(Cursor cursor) {
        WifiRecord record = new WifiRecord();
        // appid is read as an int, so it must fit that range when written through row.
        record.appId = cursor.getInt(cursor.getColumnIndexOrThrow("appid"));
        record.ssid = cursor.getString(cursor.getColumnIndexOrThrow("ssid"));
        record.bssid = cursor.getString(cursor.getColumnIndexOrThrow("bssid"));
        return record;
    }

    @Override
    Object[] row(WifiRecord record) {
        return new Object[]{record.appId, record.ssid, record.bssid};
    }

    @Override
    Object[] key(WifiRecord record) {
        return row(record);
    }
}
