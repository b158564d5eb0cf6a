package com.zalrotix.api.internal.genre;

import android.content.Context;

import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.data.DbSessionFactory;
import com.zalrotix.core.geofencing.ble.BeaconPointRepository;

/**
 * Opens the iBeacon genre monitoring's stores: its own app session (the point states of the genre
 * beacons) and the prepared genre points.
 */
public final class GenreStore {

    private static GenreDatabase genreDatabase;

    private GenreStore() {
    }

    /**
     * The caller closes the session.
     */
    public static DbSession openSession(Context context) {
        return new DbSessionFactory(context, "com.appfence.db.app.genre.db").create();
    }

    /**
     * The repository reads the database the genre client prepares; it stays open for the process.
     */
    public static synchronized BeaconPointRepository createBeaconRepository(Context context) {
        if (genreDatabase == null) {
            genreDatabase = new GenreDatabase(context.getApplicationContext(), "com.appfence.db.genre.ble.db");
        }
        return new BeaconPointRepository(genreDatabase);
    }
}
