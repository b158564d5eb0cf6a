/*
 * Holds the server's SSID filter list in table Ssid as bare strings. insertAll writes SsidRecord
 * rows in one transaction, getSsids unwraps them back to strings, and clear empties the table.
 */
package com.zalrotix.api.internal.data;

import android.database.Cursor;

import com.zalrotix.api.internal.db.BaseDatabase;
import com.zalrotix.api.internal.db.SsidRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Table Ssid: the SSID filter list of the server.
 */
public class SsidDao extends SessionDao<SsidRecord> {

    SsidDao(BaseDatabase database) {
        super(database);
    }

    public List<String> getSsids() {
        List<String> ssids = new ArrayList<>();
        // There is no ORDER BY, so the list comes back in whatever order SQLite returns the rows.
        for (SsidRecord record : query("SELECT * FROM Ssid")) {
            ssids.add(record.ssid);
        }
        return ssids;
    }

    public void insertAll(List<SsidRecord> records) {
        writeEach("INSERT OR REPLACE INTO Ssid (ssid) VALUES (?)", records, false);
    }

    public void clear() {
        execute("DELETE FROM Ssid");
    }

    @Override
    SsidRecord read(Cursor cursor) {
        return new SsidRecord(cursor.getString(cursor.getColumnIndexOrThrow("ssid")));
    }

    @Override
    Object[] row(SsidRecord record) {
        return new Object[]{record.ssid};
    }

    @Override
    Object[] key(SsidRecord record) {
        // The single ssid column is both row and key, so a keyed write matches on the SSID text
        // itself.
        return row(record);
    }
}
