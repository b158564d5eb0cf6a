/*
 * Stores log entries in one SQLite table (_id, timestamp, json) behind one instance per
 * application context. saveAll inserts each entry's JSON with its timestamp and trims to the
 * configured cap in the same transaction. The load methods read rows in _id order and rebuild each
 * entry from its row id, its timestamp column and its parsed JSON. Removal goes by timestamp, by
 * row id or by clearing everything, and update rewrites rows by row id. Every read and write ends
 * in a method synchronized on the instance.
 */
package com.zalrotix.api.internal.log;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalrotix.api.internal.db.BaseDatabase;
import com.zalrotix.api.internal.db.Bindings;
import com.zalrotix.api.internal.db.SqlQuery;
import com.zalrotix.api.internal.db.SqlStatement;
import com.zalrotix.api.storage.Entry;
import com.zalrotix.api.storage.EntryStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's event log, one SQLite table of entries in time order. With a maximum log count set,
 * each save drops the oldest rows beyond it; 0 keeps every row.
 */
public final class EventStoreProvider implements EntryStore {

    /**
     * Name of the database file the open helper creates; EventLogDatabase below defines the
     * schema.
     */
    private static final String DATABASE_NAME = "com.zalrotix.eventlog.db";

    /**
     * The settings of the store, from GeofencingSdkSettings.
     */
    public static final class Config {
        /**
         * The row cap applied by setConfig; 0 or any negative value leaves the log unbounded.
         */
        private final long maxLogCount;

        public Config(long maxLogCount) {
            this.maxLogCount = maxLogCount;
        }
    }

    /**
     * The shared store, guarded by the class lock of getInstance and replaced when a different
     * application context arrives.
     */
    private static EventStoreProvider instance;

    private final Context context;
    private final EventLogDatabase database;
    /**
     * Starts at 0, so nothing is trimmed until setConfig sets a positive cap; trim reads it only
     * under the instance lock.
     */
    private long maxLogCount;

    private EventStoreProvider(Context context) {
        this.context = context;
        database = new EventLogDatabase();
        // init runs once per instance, before getInstance hands the instance out.
        database.init(context);
    }

    /**
     * One store per application.
     */
    public static synchronized EventStoreProvider getInstance(Context context) {
        // Keying on the application context means activity and service contexts share one store,
        // and the singleton holds only the application context.
        Context application = context.getApplicationContext();
        // A different application context builds a fresh store, which takes the old one's place.
        if (instance == null || instance.context != application) {
            instance = new EventStoreProvider(application);
        }
        return instance;
    }

    public synchronized void setConfig(Config config) {
        maxLogCount = config.maxLogCount;
        // Trimming here applies a lowered cap to rows already stored, without waiting for the next
        // save.
        trim();
    }

    public EntryStore getEventStore() {
        return this;
    }

    @Override
    public List<Entry> loadAll() {
        // _id is AUTOINCREMENT, so ordering by it returns rows in insertion order.
        return load(new SqlQuery("SELECT * FROM entries ORDER BY _id"));
    }

    @Override
    public List<Entry> loadSince(long timestamp) {
        // The filter is inclusive, so an entry stamped exactly at timestamp is returned.
        SqlQuery query = new SqlQuery("SELECT * FROM entries WHERE timestamp >= ? ORDER BY _id");
        Bindings.bind(query, 1, timestamp);
        return load(query);
    }

    @Override
    public List<Entry> loadBatch(long timestamp, int batchSize) {
        // Same filter as loadSince, capped at batchSize rows, oldest first; SQLite treats a
        // negative LIMIT as no limit.
        SqlQuery query = new SqlQuery("SELECT * FROM entries WHERE timestamp >= ? ORDER BY _id LIMIT ?");
        Bindings.bind(query, 1, timestamp);
        Bindings.bind(query, 2, batchSize);
        return load(query);
    }

    @Override
    public void save(Entry info) {
        List<Entry> entries = new ArrayList<>();
        entries.add(info);
        // Going through saveAll means a single entry is also inserted and trimmed in one
        // transaction.
        saveAll(entries);
    }

    @Override
    public synchronized void saveAll(List<Entry> info) {
        database.beginTransaction();
        try {
            // The statement is compiled once and rebound for each entry.
            SqlStatement insert = database.compileStatement("INSERT INTO entries(timestamp, json) VALUES (?, ?)");
            for (Entry entry : info) {
                Bindings.bind(insert, 1, entry.getTimestamp());
                Bindings.bind(insert, 2, entry.toJson().toString());
                insert.executeInsert();
            }
            // Trimming inside the transaction commits the inserts and the deletes together.
            // Example: with a cap of 3 and rows 1–4 stored, saving one entry adds row 5, then rows
            // 1 and 2 are deleted and rows 3–5 stay.
            trim();
            database.setTransactionSuccessful();
        } finally {
            // If anything above throws, setTransactionSuccessful is never reached and ending the
            // transaction rolls back every insert of this call.
            database.endTransaction();
        }
    }

    @Override
    public synchronized void clear() {
        // This deletes the rows, but AUTOINCREMENT keeps counting, so new rows never reuse old
        // ids.
        database.compileStatement("DELETE FROM entries").executeUpdateDelete();
    }

    /**
     * Removes the entries with this timestamp.
     */
    @Override
    public synchronized void remove(long timestamp) {
        SqlStatement delete = database.compileStatement("DELETE FROM entries WHERE timestamp = ?");
        Bindings.bind(delete, 1, timestamp);
        delete.executeUpdateDelete();
    }

    @Override
    public synchronized void removeAll(List<Entry> entries) {
        database.beginTransaction();
        try {
            SqlStatement delete = database.compileStatement("DELETE FROM entries WHERE _id = ?");
            for (Entry entry : entries) {
                // An id with no matching row deletes nothing, and the loop goes on.
                Bindings.bind(delete, 1, entry.getRowId());
                delete.executeUpdateDelete();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public synchronized long count() {
        Cursor cursor = database.query(new SqlQuery("SELECT COUNT(*) FROM entries"));
        try {
            // COUNT(*) always yields one row; the 0 only covers an empty cursor.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Rewrites stored entries (matched by row id) with their current fields.
     */
    @Override
    public synchronized void update(List<Entry> infos) {
        database.beginTransaction();
        try {
            SqlStatement update = database.compileStatement("UPDATE entries SET timestamp = ?, json = ? WHERE _id = ?");
            for (Entry entry : infos) {
                Bindings.bind(update, 1, entry.getTimestamp());
                Bindings.bind(update, 2, entry.toJson().toString());
                Bindings.bind(update, 3, entry.getRowId());
                // A row id with no row changes nothing, and no row is inserted.
                update.executeUpdateDelete();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private void trim() {
        // A cap of 0 or less skips the delete and keeps every row.
        if (maxLogCount > 0) {
            // Keeps the maxLogCount rows with the highest _id, which are the newest, and deletes
            // all others.
            SqlStatement delete = database.compileStatement(
                    "DELETE FROM entries WHERE _id NOT IN (SELECT _id FROM entries ORDER BY _id DESC LIMIT ?)");
            Bindings.bind(delete, 1, maxLogCount);
            delete.executeUpdateDelete();
        }
    }

    private synchronized List<Entry> load(SqlQuery query) {
        List<Entry> entries = new ArrayList<>();
        Cursor cursor = database.query(query);
        try {
            while (cursor.moveToNext()) {
                JSONObject fields;
                try {
                    // Column 2 is json, following the table's column order (_id, timestamp, json)
                    // under SELECT *.
                    fields = new JSONObject(cursor.getString(2));
                } catch (JSONException e) {
                    // Unparseable JSON still yields an entry with no fields, so one bad row does
                    // not fail the whole load.
                    fields = new JSONObject();
                }
                // The timestamp comes only from its column; any "timestamp" key in the JSON is
                // dropped.
                fields.remove("timestamp");
                // Column 0 is the row id and column 1 the timestamp.
                entries.add(new Entry(cursor.getLong(0), cursor.getLong(1), fields));
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        return entries;
    }

    private static final class EventLogDatabase extends BaseDatabase {
        @Override
        protected SQLiteOpenHelper createOpenHelper(Context context) {
            return new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // This is the only place the table is created: onCreate runs when the database
                    // file is first made.
                    db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, json TEXT)");
                }

                // At version 1 there is nothing to migrate, so this stays empty.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
    }
}
