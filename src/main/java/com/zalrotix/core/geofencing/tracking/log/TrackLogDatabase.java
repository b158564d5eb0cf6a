package com.zalrotix.core.geofencing.tracking.log;

import android.content.Context;

import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.db.DatabaseProvider;

/**
 * Opens the database that holds the track logs waiting for upload (the shared app database).
 */
class TrackLogDatabase {

    /**
     * The caller closes the session.
     */
    DbSession openSession(Context context) {
        return DatabaseProvider.openDbSession(context);
    }
}
