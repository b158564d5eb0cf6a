/*
 * Runs a subclass's UPDATE or DELETE on a statement borrowed from SharedStatement and returns the
 * number of rows changed. release sits in finally, so the shared instance is freed even when bind
 * or execution throws.
 */
package com.zalrotix.api.internal.db;

/**
 * Deletes or updates entities with the statement of {@link #createQuery()}; returns the number
 * of rows changed.
 */
public abstract class DeleteOrUpdateAdapter<T> extends SharedStatement {

    public DeleteOrUpdateAdapter(BaseDatabase database) {
        super(database);
    }

    protected abstract void bind(SqlStatement statement, T value);

    public final int handle(T value) {
        final SqlStatement statement = acquire();
        try {
            bind(statement, value);
            return statement.executeUpdateDelete();
        } finally {
            release(statement);
        }
    }

    public final int handleAll(Iterable<? extends T> values) {
        final SqlStatement statement = acquire();
        try {
            int total = 0;
            for (T value : values) {
                bind(statement, value);
                // Counts add up across values: three statements changing 1, 0 and 2 rows return 3.
                // Bindings stay on a reused statement, so bind must set every placeholder each
                // time. There is no transaction here unless the caller opened one.
                total += statement.executeUpdateDelete();
            }
            return total;
        } finally {
            release(statement);
        }
    }
}
