package com.zalrotix.api.__.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Work done on the database inside one transaction of {@link SqliteHelper#execute}.
 */
public interface DatabaseOperation<T> {

    T run(SQLiteDatabase db);
}
