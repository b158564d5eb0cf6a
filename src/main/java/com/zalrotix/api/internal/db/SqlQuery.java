/*
 * Collects SELECT arguments by 1-based index and binds them when BaseDatabase.query's cursor
 * factory calls bindTo.
 */
package com.zalrotix.api.internal.db;

import android.database.sqlite.SQLiteProgram;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT with its arguments, bound by {@link Bindings} with 1-based indexes.
 */
public class SqlQuery {

    private final String sql;
    private final List<Object> args = new ArrayList<>();

    public SqlQuery(String sql) {
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }

    void set(int index, Object value) {
        // Pads the list with nulls so indexes can be set in any order: setting index 3 first gives
        // [null, null, value], and the gaps bind as NULL unless set later. An index below 1 throws
        // IndexOutOfBoundsException.
        while (args.size() < index) {
            args.add(null);
        }
        args.set(index - 1, value);
    }

    void bindTo(SQLiteProgram program) {
        for (int i = 0; i < args.size(); i++) {
            Bindings.bindTo(program, i + 1, args.get(i));
        }
    }
}
