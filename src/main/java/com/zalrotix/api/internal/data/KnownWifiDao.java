/*
 * Appends, reads and prunes the Wi-Fi sightings in the KnownWifi table, each with its BSSID, SSID
 * and date.
 */
package com.zalrotix.api.internal.data;

import android.database.Cursor;

import com.zalrotix.api.__.db.KnownWifi;
import com.zalrotix.api.internal.db.BaseDatabase;

import java.util.List;

/**
 * Table KnownWifi: the Wi-Fis the continuous detection saw, by date.
 */
public class KnownWifiDao extends SessionDao<KnownWifi> {

    KnownWifiDao(BaseDatabase database) {
        super(database);
    }

    public void insert(List<KnownWifi> wifis) {
        // The table has no primary key, so the same Wi-Fi can be stored any number of times.
        writeEach("INSERT INTO KnownWifi (bssid, ssid, date) VALUES (?, ?, ?)", wifis, false);
    }

    /**
     * @return the Wi-Fis seen after the given time
     */
    public List<KnownWifi> findNewerThan(long date) {
        return query("SELECT * FROM KnownWifi WHERE date > ?", date);
    }

    public void deleteOlderThan(long date) {
        // Strict comparisons here and in findNewerThan leave a row dated exactly at the given time
        // out of both: with date 1000, a row at 1000 is neither returned nor deleted.
        execute("DELETE FROM KnownWifi WHERE date < ?", date);
    }

    public void deleteAll() {
        execute("DELETE FROM KnownWifi");
    }

    @Override
    KnownWifi read(Cursor cursor) {
        KnownWifi wifi = new KnownWifi();
        wifi.bssid = cursor.getString(cursor.getColumnIndexOrThrow("bssid"));
        wifi.ssid = cursor.getString(cursor.getColumnIndexOrThrow("ssid"));
        wifi.date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
        return wifi;
    }

    @Override
    Object[] row(KnownWifi wifi) {
        return new Object[]{wifi.bssid, wifi.ssid, wifi.date};
    }

    @Override
    Object[] key(KnownWifi wifi) {
        // The key is the whole row, since the table has no column that identifies a sighting on
        // its own.
        return row(wifi);
    }
}
