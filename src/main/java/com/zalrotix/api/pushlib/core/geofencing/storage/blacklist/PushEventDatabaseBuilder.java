/*
 * Builds the blacklist database under the given file name and calls init with the context before
 * handing it out; each create returns a new instance.
 */
package com.zalrotix.api.pushlib.core.geofencing.storage.blacklist;

import android.content.Context;

public final class PushEventDatabaseBuilder {
    private final Context context;
    private final String databaseName;

    public PushEventDatabaseBuilder(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    public PushEventDatabase create() {
        PushEventDatabase database = new PushEventDatabaseImpl(this.databaseName);
        database.init(this.context);
        return database;
    }
}
