/*
 * Wraps a SQLiteOpenHelper that the subclass makes in init, and routes every call through
 * getDatabase. getDatabase asks the helper for the writable database each time, so the first call
 * opens the file and may create or upgrade it. Transactions, queries and compiled statements all
 * share that one handle, so a statement compiled between beginTransaction and endTransaction runs
 * inside that transaction.
 */
package com.zalrotix.api.internal.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;

/**
 * Base of the SDK's SQLite databases. A subclass supplies the open helper, whose onUpgrade and
 * onDowngrade call the hooks here; {@link #init(Context)} must run before any other call.
 */
public abstract class BaseDatabase {

    /**
     * Null until init, so any other call before init throws NullPointerException.
     */
    private SQLiteOpenHelper openHelper;

    public void init(Context context) {
        openHelper = createOpenHelper(context);
    }

    protected abstract SQLiteOpenHelper createOpenHelper(Context context);

    protected void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    protected void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    SQLiteDatabase getDatabase() {
        // The helper caches the open database after the first call, so this does not reopen the
        // file each time.
        return openHelper.getWritableDatabase();
    }

    public void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public void endTransaction() {
        getDatabase().endTransaction();
    }

    /**
     * Runs the query with its arguments bound by type.
     */
    public Cursor query(final SqlQuery query) {
        // selectionArgs is null because binding happens in the factory. The library hands the
        // compiled SQLiteQuery to newCursor before the cursor exists, so SqlQuery's values are
        // bound by type (long, double, blob) and not only as strings.
        return getDatabase().rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable,
                                    SQLiteQuery program) {
                query.bindTo(program);
                return new SQLiteCursor(driver, editTable, program);
            }
        }, query.getSql(), null, null);
    }

    public long getRowCount(String table) {
        // queryNumEntries runs a count(*) over the whole table.
        return DatabaseUtils.queryNumEntries(getDatabase(), table);
    }

    public SqlStatement compileStatement(String sql) {
        return new SqlStatement(getDatabase().compileStatement(sql));
    }

    public void close() {
        // Closes the helper's database; a later call through getDatabase opens it again.
        openHelper.close();
    }
}
