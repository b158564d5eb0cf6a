/*
 * Builds a GeofencingDatabase from a context and file name: each createDatabase call makes a new
 * implementation instance and runs init with the stored context before returning it.
 */
package com.zalrotix.api.pushlib.core.geofencing.db;

import android.content.Context;

public final class GeofencingDatabaseFactory {

    private final Context context;
    private final String databaseName;

    public GeofencingDatabaseFactory(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    public GeofencingDatabase createDatabase() {
        GeofencingDatabase database = new GeofencingDatabaseImpl(databaseName);
        database.init(context);
        return database;
    }
}
