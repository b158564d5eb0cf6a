package com.zalrotix.api.internal.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's cache database; its genre cache table keeps genre ids per client kind.
 */
public class CacheStorage extends SQLiteOpenHelper {

    private static final String GENRE_CACHE = "genre_cache";

    public CacheStorage(Context context) {
        super(context, "com.appfence.db.cache.genre.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + GENRE_CACHE + " (kind INTEGER NOT NULL, genre_id INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public GenreCacheTable getGenreCacheTable() {
        return new GenreCacheTable();
    }

    public class GenreCacheTable {

        /**
         * Deletes the rows of the kind and closes the database.
         */
        public int deleteByKind(int kind) {
            try {
                return getWritableDatabase().delete(GENRE_CACHE, "kind=?", new String[] { String.valueOf(kind) });
            } finally {
                close();
            }
        }
    }
}
