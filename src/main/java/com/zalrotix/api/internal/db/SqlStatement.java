/*
 * Wraps a compiled SQLiteStatement. Bindings binds through the package-private field, and the
 * three methods pass execution straight through.
 */
package com.zalrotix.api.internal.db;

import android.database.sqlite.SQLiteStatement;

/**
 * A compiled INSERT, UPDATE or DELETE, bound by {@link Bindings}.
 */
public class SqlStatement {

    final SQLiteStatement statement;

    SqlStatement(SQLiteStatement statement) {
        this.statement = statement;
    }

    public void execute() {
        statement.execute();
    }

    public int executeUpdateDelete() {
        // Returns the number of rows the UPDATE or DELETE changed, which SessionDao ignores and
        // DeleteOrUpdateAdapter sums.
        return statement.executeUpdateDelete();
    }

    public long executeInsert() {
        return statement.executeInsert();
    }
}
