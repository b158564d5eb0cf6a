package com.zalrotix.api.__.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An open helper that runs each {@link DatabaseOperation} in its own transaction on the writable
 * database and reports the outcome as an {@link OperationResult}.
 */
public abstract class SqliteHelper extends SQLiteOpenHelper {

    public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                        DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    /**
     * Runs the operation and commits when it returns.
     */
    public <T> OperationResult<T> execute(DatabaseOperation<T> operation) {
        return execute(operation, true);
    }

    /**
     * With commitOnReturn false the operation commits by calling setTransactionSuccessful itself;
     * otherwise its changes are rolled back. An exception thrown while opening the database or by
     * the operation rolls back and becomes the result's error.
     */
    public <T> OperationResult<T> execute(DatabaseOperation<T> operation, boolean commitOnReturn) {
        SQLiteDatabase db;
        try {
            db = getWritableDatabase();
        } catch (RuntimeException e) {
            return new OperationResult<>(null, e);
        }
        db.beginTransaction();
        try {
            T result = operation.run(db);
            if (commitOnReturn) {
                db.setTransactionSuccessful();
            }
            return new OperationResult<>(result, null);
        } catch (RuntimeException e) {
            return new OperationResult<>(null, e);
        } finally {
            db.endTransaction();
        }
    }
}
