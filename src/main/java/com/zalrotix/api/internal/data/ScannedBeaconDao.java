/*
 * Keeps a time-stamped log of seen beacons in ScannedBeacon, written in bulk by writeEach and read
 * or pruned against a cut-off time. findSince and deleteOlderThan split at the same instant: a row
 * whose detected_at equals time is returned by the find and kept by the delete.
 */
package com.zalrotix.api.internal.data;

import android.database.Cursor;

import com.zalrotix.api.internal.db.BaseDatabase;
import com.zalrotix.api.internal.db.ScannedBeaconRecord;

import java.util.List;

/**
 * Table ScannedBeacon: the beacons the continuous detection saw, by time.
 */
public class ScannedBeaconDao extends SessionDao<ScannedBeaconRecord> {

    ScannedBeaconDao(BaseDatabase database) {
        super(database);
    }

    public void insert(List<ScannedBeaconRecord> records) {
        // This is a plain INSERT, so a row breaking a table constraint throws, and writeEach's
        // finally then ends the transaction without success, rolling back the whole list.
        writeEach("INSERT INTO ScannedBeacon (beacon_key, detected_at) VALUES (?, ?)", records, false);
    }

    /**
     * @return the beacons seen at or after the given time
     */
    public List<ScannedBeaconRecord> findSince(long time) {
        return query("SELECT * FROM ScannedBeacon WHERE detected_at >= ?", time);
    }

    public void deleteOlderThan(long time) {
        execute("DELETE FROM ScannedBeacon WHERE detected_at < ?", time);
    }

    public void deleteAll() {
        execute("DELETE FROM ScannedBeacon");
    }

    @Override
    ScannedBeaconRecord read(Cursor cursor) {
        ScannedBeaconRecord record = new ScannedBeaconRecord();
        record.beaconKey = cursor.getString(cursor.getColumnIndexOrThrow("beacon_key"));
        record.detectedAt = cursor.getLong(cursor.getColumnIndexOrThrow("detected_at"));
        return record;
    }

    @Override
    Object[] row(ScannedBeaconRecord record) {
        return new Object[]{record.beaconKey, record.detectedAt};
    }

    @Override
    Object[] key(ScannedBeaconRecord record) {
        // The key is the whole row (beacon_key, detected_at), so a keyed write would match on both
        // columns together.
        return row(record);
    }
}
