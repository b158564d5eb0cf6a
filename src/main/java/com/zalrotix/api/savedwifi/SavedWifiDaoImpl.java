/*
 * Stores saved Wi-Fi rows in the SavedConnectWifi table through the given BaseDatabase. Write
 * adapters and purge statements are built once in the constructor. Batch insert and delete each
 * run in one transaction, and each purge acquires its statement, runs it in a transaction and
 * releases it in finally. Reads build a fresh query, map each cursor row to a SavedWifi and close
 * the cursor before returning.
 */
package com.zalrotix.api.savedwifi;

import android.database.Cursor;

import com.zalrotix.api.internal.db.BaseDatabase;
import com.zalrotix.api.internal.db.DeleteOrUpdateAdapter;
import com.zalrotix.api.internal.db.InsertAdapter;
import com.zalrotix.api.internal.db.SharedStatement;
import com.zalrotix.api.internal.db.SqlQuery;
import com.zalrotix.api.internal.db.SqlStatement;
import com.zalrotix.api.internal.db.Bindings;

import java.util.ArrayList;
import java.util.List;

public final class SavedWifiDaoImpl implements SavedWifiDao {
    private final BaseDatabase database;
    private final InsertAdapter<SavedWifi> insertAdapter;
    private final DeleteOrUpdateAdapter<SavedWifi> deleteAdapter;
    private final SharedStatement deleteAllStatement;
    private final SharedStatement deleteOlderStatement;

    public SavedWifiDaoImpl(BaseDatabase database) {
        this.database = database;
        this.deleteAdapter = new DeleteOrUpdateAdapter<SavedWifi>(database) {
            @Override
            protected String createQuery() {
                // Matches on bssid only, the primary key, so the ssid and date of the passed
                // entity play no part.
                return "DELETE FROM `SavedConnectWifi` WHERE `bssid` = ?";
            }

            @Override
            protected void bind(SqlStatement statement, SavedWifi entity) {
                Bindings.bind(statement, 1, entity.bssid);
            }
        };
        this.insertAdapter = new InsertAdapter<SavedWifi>(database) {
            @Override
            protected String createQuery() {
                // With bssid as primary key, OR REPLACE makes a second row for the same bssid
                // overwrite the first: inserting bssid "aa" with date 100 and then with date 200
                // leaves one row, dated 200.
                return "INSERT OR REPLACE INTO `SavedConnectWifi`(`bssid`, `ssid`, `date`) VALUES (?, ?, ?)";
            }

            @Override
            protected void bind(SqlStatement statement, SavedWifi entity) {
                // Placeholder indexes are 1-based and follow the column order named in the query
                // above.
                Bindings.bind(statement, 1, entity.bssid);
                Bindings.bind(statement, 2, entity.ssid);
                Bindings.bind(statement, 3, entity.date);
            }
        };
        this.deleteAllStatement = new SharedStatement(database) {
            @Override
            protected String createQuery() {
                // The lowercase table name still reaches SavedConnectWifi because SQLite matches
                // table names without regard to case.
                return "DELETE FROM savedconnectwifi";
            }
        };
        this.deleteOlderStatement = new SharedStatement(database) {
            @Override
            protected String createQuery() {
                // Strict less-than: a row dated exactly the bound value is kept, and a NULL date
                // never compares true, so that row is kept too.
                return "DELETE FROM savedconnectwifi WHERE date < ?";
            }
        };
    }

    @Override
    public void insert(List<SavedWifi> savedWifis) {
        // setTransactionSuccessful is reached only if insertAll returns normally; endTransaction
        // runs in finally either way, so the whole batch shares one transaction.
        this.database.beginTransaction();
        try {
            this.insertAdapter.insertAll(savedWifis);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(List<SavedWifi> savedWifis) {
        this.database.beginTransaction();
        try {
            this.deleteAdapter.handleAll(savedWifis);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<SavedWifi> getAll() {
        final SqlQuery _statement = new SqlQuery("SELECT * FROM savedconnectwifi");
        final Cursor _cursor = this.database.query(_statement);
        try {
            // Indexes are looked up once before the loop; getColumnIndexOrThrow throws if a column
            // is missing from the result.
            final int _cursorIndexOfBssid = _cursor.getColumnIndexOrThrow("bssid");
            final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
            final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            final List<SavedWifi> _result = new ArrayList<SavedWifi>();
            while(_cursor.moveToNext()) {
                final SavedWifi _item = new SavedWifi();
                // Text columns keep SQL NULL as Java null; date has no such check, so a NULL date
                // reads as 0.
                _item.bssid = _cursor.isNull(_cursorIndexOfBssid) ? null : _cursor.getString(_cursorIndexOfBssid);
                _item.ssid = _cursor.isNull(_cursorIndexOfSsid) ? null : _cursor.getString(_cursorIndexOfSsid);
                _item.date = _cursor.getLong(_cursorIndexOfDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closed in finally so the cursor is released even when mapping a row throws.
            _cursor.close();
        }
    }

    @Override
    public List<SavedWifi> getSince(long fromMills) {
        // Inclusive bound, the mirror of deleteOlderThan: after deleteOlderThan(1000) on rows with
        // no NULL dates, getSince(1000) and getAll return the same rows, including one dated 1000
        // but not one dated 999.
        final SqlQuery _statement = new SqlQuery("SELECT * FROM savedconnectwifi WHERE date >= ?");
        Bindings.bind(_statement,1,fromMills);

        final Cursor _cursor = this.database.query(_statement);
        try {
            final int _cursorIndexOfBssid = _cursor.getColumnIndexOrThrow("bssid");
            final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
            final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            final List<SavedWifi> _result = new ArrayList<SavedWifi>();
            while(_cursor.moveToNext()) {
                final SavedWifi _item = new SavedWifi();
                _item.bssid = _cursor.isNull(_cursorIndexOfBssid) ? null : _cursor.getString(_cursorIndexOfBssid);
                _item.ssid = _cursor.isNull(_cursorIndexOfSsid) ? null : _cursor.getString(_cursorIndexOfSsid);
                _item.date = _cursor.getLong(_cursorIndexOfDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    public void deleteAll() {
        // Acquired before the transaction and released in finally after endTransaction, so the
        // statement is given back even when execute throws.
        final SqlStatement _stmt = deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            _stmt.execute();
            database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public void deleteOlderThan(long beforeMills) {
        final SqlStatement _stmt = deleteOlderStatement.acquire();
        this.database.beginTransaction();
        try {
            // Binding inside the try means a failed bind still ends the transaction and releases
            // the statement.
            Bindings.bind(_stmt, 1,beforeMills);
            _stmt.execute();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            deleteOlderStatement.release(_stmt);
        }
    }
}
