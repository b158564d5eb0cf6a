/*
 * Builds DeletePage databases: each create call makes a new instance with the stored file name and
 * runs init with the stored context before handing it out.
 */
package com.zalrotix.api.deletepage;

import android.content.Context;

public final class DeletePageDatabaseFactory {
    private final Context context;
    private final String databaseName;

    public DeletePageDatabaseFactory(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    public DeletePageDatabase create() {
        DeletePageDatabase eventDatabase = new DeletePageDatabaseImpl(databaseName);
        eventDatabase.init(context);
        return eventDatabase;
    }
}
