/*
 * Builds an OpenLogDatabase from a context and file name, creating a new implementation on each
 * call and running init with the stored context before returning it.
 */
package com.zalrotix.api.pushlib.core.geofencing.openlog.db;

import android.content.Context;

public final class OpenLogDatabaseFactory {
    private final Context context;
    private final String databaseName;

    public OpenLogDatabaseFactory(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    public OpenLogDatabase createDatabase() {
        OpenLogDatabase database = new OpenLogDatabaseImpl(databaseName);
        database.init(context);
        return database;
    }
}
