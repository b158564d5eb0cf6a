package com.zalrotix.api.internal.db;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A statement compiled once and reused: {@link #acquire()} hands out the shared instance while it
 * is free and a fresh one otherwise; {@link #release} frees it again.
 */
public abstract class SharedStatement {

    private final BaseDatabase database;
    private final AtomicBoolean inUse = new AtomicBoolean(false);
    private volatile SqlStatement statement;

    public SharedStatement(BaseDatabase database) {
        this.database = database;
    }

    protected abstract String createQuery();

    public SqlStatement acquire() {
        if (inUse.compareAndSet(false, true)) {
            if (statement == null) {
                statement = database.compileStatement(createQuery());
            }
            return statement;
        }
        return database.compileStatement(createQuery());
    }

    public void release(SqlStatement released) {
        if (released == statement) {
            inUse.set(false);
        }
    }
}
