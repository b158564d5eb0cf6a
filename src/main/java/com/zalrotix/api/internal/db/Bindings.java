package com.zalrotix.api.internal.db;

import android.database.sqlite.SQLiteProgram;

/**
 * Binds a value by its type: null, whole numbers and booleans (1/0) as INTEGER, floating point
 * as REAL, byte[] as BLOB, anything else as TEXT.
 */
public final class Bindings {

    private Bindings() {
    }

    public static void bind(SqlStatement statement, int index, Object value) {
        bindTo(statement.statement, index, value);
    }

    public static void bind(SqlQuery query, int index, Object value) {
        query.set(index, value);
    }

    static void bindTo(SQLiteProgram program, int index, Object value) {
        if (value == null) {
            program.bindNull(index);
        } else if (value instanceof Double || value instanceof Float) {
            program.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            program.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof Boolean) {
            program.bindLong(index, (Boolean) value ? 1 : 0);
        } else if (value instanceof byte[]) {
            program.bindBlob(index, (byte[]) value);
        } else {
            program.bindString(index, value.toString());
        }
    }
}
