package com.zalrotix.api.internal.data;

import android.content.Context;

/**
 * Opens the shared app database under a file name.
 */
public final class DbSessionFactory {
    private final Context context;
    private final String databaseName;

    public DbSessionFactory(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }

    /**
     * Each call opens a separate session, which the caller closes.
     */
    public DbSession create() {
        DbSession session = new DbSession(databaseName);
        session.init(context);
        return session;
    }
}
