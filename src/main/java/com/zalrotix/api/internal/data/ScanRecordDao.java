/*
 * Stores one detection state per Wi-Fi point in the ScanRecord table through the SessionDao
 * helpers. query maps each result row with read. writeEach binds row values for saves and key
 * values for deletes, and runs each list in one transaction. The order of the values from row must
 * match the INSERT's column list, and key supplies only point_id for the DELETE.
 */
package com.zalrotix.api.internal.data;

import android.database.Cursor;

import com.zalrotix.api.__.data.ScanRecord2;
import com.zalrotix.api.internal.db.BaseDatabase;

import java.util.List;

/**
 * Table ScanRecord: the hit state of Wi-Fi points.
 */
public class ScanRecordDao extends SessionDao<ScanRecord2> {

    ScanRecordDao(BaseDatabase database) {
        super(database);
    }

    public List<ScanRecord2> findAll() {
        return query("SELECT * FROM ScanRecord");
    }

    public List<ScanRecord2> findEntered() {
        // entered is stored as an int, and only rows whose value is exactly 1 come back, so any
        // other nonzero value does not count as entered.
        return query("SELECT * FROM ScanRecord WHERE entered = 1");
    }

    /**
     * Inserts the records or replaces the stored ones of the same points.
     */
    public void save(List<ScanRecord2> records) {
        // row must yield exactly these six values in this order; an empty list still opens and
        // commits an empty transaction.
        writeEach("INSERT OR REPLACE INTO ScanRecord (point_id, key, entered, entered_at, enter_rssi, hit_count) VALUES (?, ?, ?, ?, ?, ?)", records, false);
    }

    public void delete(List<ScanRecord2> records) {
        // keyOnly true binds just point_id from key, so every row of that point goes, whatever its
        // other columns hold.
        writeEach("DELETE FROM ScanRecord WHERE point_id = ?", records, true);
    }

    public void deleteAll() {
        execute("DELETE FROM ScanRecord");
    }

    @Override
    ScanRecord2 read(Cursor cursor) {
        ScanRecord2 record = new ScanRecord2();
        // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks a column, so
        // every query here must select all six.
        record.pointId = cursor.getLong(cursor.getColumnIndexOrThrow("point_id"));
        record.key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
        record.entered = cursor.getInt(cursor.getColumnIndexOrThrow("entered"));
        record.enteredAt = cursor.getLong(cursor.getColumnIndexOrThrow("entered_at"));
        record.enterRssi = cursor.getInt(cursor.getColumnIndexOrThrow("enter_rssi"));
        record.hitCount = cursor.getInt(cursor.getColumnIndexOrThrow("hit_count"));
        return record;
    }

    @Override
    Object[] row(ScanRecord2 record) {
        return new Object[]{record.pointId, record.key, record.entered, record.enteredAt, record.enterRssi, record.hitCount};
    }

    @Override
    Object[] key(ScanRecord2 record) {
        return new Object[]{record.pointId};
    }
}
