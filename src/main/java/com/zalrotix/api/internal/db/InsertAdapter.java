/*
 * Inserts entities on a statement borrowed from SharedStatement, with the subclass's bind filling
 * the placeholders for each entity. release in finally frees the statement even when an insert
 * throws.
 */
package com.zalrotix.api.internal.db;

/**
 * Inserts entities with the INSERT of {@link #createQuery()}.
 */
public abstract class InsertAdapter<T> extends SharedStatement {

    public InsertAdapter(BaseDatabase database) {
        super(database);
    }

    protected abstract void bind(SqlStatement statement, T value);

    public final void insert(T value) {
        final SqlStatement statement = acquire();
        try {
            bind(statement, value);
            statement.executeInsert();
        } finally {
            release(statement);
        }
    }

    public final void insertAll(Iterable<? extends T> values) {
        final SqlStatement statement = acquire();
        try {
            for (T value : values) {
                bind(statement, value);
                // The row id from executeInsert is dropped. With no transaction of its own, a
                // failure partway through leaves the earlier rows written unless the caller wraps
                // the call in one.
                statement.executeInsert();
            }
        } finally {
            release(statement);
        }
    }
}
