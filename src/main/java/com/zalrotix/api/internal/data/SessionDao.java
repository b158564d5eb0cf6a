package com.zalrotix.api.internal.data;

import android.database.Cursor;

import com.zalrotix.api.internal.db.BaseDatabase;
import com.zalrotix.api.internal.db.Bindings;
import com.zalrotix.api.internal.db.SqlQuery;
import com.zalrotix.api.internal.db.SqlStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the DbSession tables: reads rows into entities and runs statements with bound values;
 * each write of a list runs in one transaction.
 */
public abstract class SessionDao<T> {

    final BaseDatabase database;

    SessionDao(BaseDatabase database) {
        this.database = database;
    }

    abstract T read(Cursor cursor);

    /**
     * @return the column values of an entity in the order of its table's INSERT
     */
    abstract Object[] row(T entity);

    /**
     * @return the primary key values of an entity
     */
    abstract Object[] key(T entity);

    List<T> query(String sql, Object... args) {
        SqlQuery query = new SqlQuery(sql);
        for (int i = 0; i < args.length; i++) {
            Bindings.bind(query, i + 1, args[i]);
        }
        Cursor cursor = database.query(query);
        try {
            List<T> result = new ArrayList<>();
            while (cursor.moveToNext()) {
                result.add(read(cursor));
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    void execute(String sql, Object... args) {
        SqlStatement statement = database.compileStatement(sql);
        for (int i = 0; i < args.length; i++) {
            Bindings.bind(statement, i + 1, args[i]);
        }
        statement.executeUpdateDelete();
    }

    /**
     * Runs the statement once for each entity, with its row or (keyOnly) key values bound, in one
     * transaction.
     */
    void writeEach(String sql, List<? extends T> entities, boolean keyOnly) {
        database.beginTransaction();
        try {
            SqlStatement statement = database.compileStatement(sql);
            for (T entity : entities) {
                Object[] args = keyOnly ? key(entity) : row(entity);
                for (int i = 0; i < args.length; i++) {
                    Bindings.bind(statement, i + 1, args[i]);
                }
                statement.executeUpdateDelete();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
