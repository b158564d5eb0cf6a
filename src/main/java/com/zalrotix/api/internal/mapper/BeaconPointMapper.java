package com.zalrotix.api.internal.mapper;

import android.database.Cursor;

import com.zalrotix.api.BeaconPoint;
import com.zalrotix.api.internal.query.BeaconPointQuery;

/**
 * Maps a point state's row of the beacon table to its iBeacon point.
 */
public class BeaconPointMapper extends BeaconPointQuery {

    @Override
    public BeaconPoint readPoint(Cursor cursor) {
        return readIBeaconPoint(cursor);
    }
}
