/*
 * Builds a GPS point database for a fixed context and file name; each create call returns a new
 * instance, initialised with that context before it is handed back.
 */
package com.zalrotix.api.pushlib.core.geofencing.beacon;

import android.content.Context;

public final class GpsPointDatabaseFactory {
    private final Context context;
    private final String databaseName;

    public GpsPointDatabaseFactory(final Context context, final String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    public GpsPointDatabase create() {
        GpsPointDatabaseImpl impl = new GpsPointDatabaseImpl(databaseName);
        impl.init(context);
        return impl;
    }
}
