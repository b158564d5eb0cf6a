/*
 * Maps BlackListWifi objects to rows of the BlackListWifi table, using SQL built once in the
 * constructor. Reads bind their arguments to a fresh SqlQuery, walk the cursor and copy the appid,
 * key and date columns into new objects. Writes go through an insert adapter, a delete adapter, or
 * shared statements that are acquired for one call and released afterwards. Inserts use INSERT OR
 * REPLACE, so a row that conflicts with an existing one replaces it.
 */
package com.zalrotix.api.pushlib.core.geofencing.db;

import android.database.Cursor;

import com.zalrotix.api.internal.db.Bindings;
import com.zalrotix.api.internal.db.BaseDatabase;
import com.zalrotix.api.internal.db.DeleteOrUpdateAdapter;
import com.zalrotix.api.internal.db.InsertAdapter;
import com.zalrotix.api.internal.db.SqlQuery;
import com.zalrotix.api.internal.db.SqlStatement;
import com.zalrotix.api.internal.db.SharedStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Data-access class over BaseDatabase. Each write runs in its own transaction and commits only if
 * no exception escapes.
 */
public final class BlackListWifiDaoImpl implements BlackListWifiDao {
  private final BaseDatabase __db;

  /**
   * Holds the INSERT OR REPLACE statement used by insert and insertAll.
   */
  private final InsertAdapter<BlackListWifi> __insertionAdapterOfBlackListWifi;

  /**
   * Deletes by appid and key for delete and deleteAll.
   */
  private final DeleteOrUpdateAdapter<BlackListWifi> __deletionAdapterOfBlackListWifi;

  private final SharedStatement __preparedStmtOfClearTable;

  private final SharedStatement __preparedStmtOfDeleteOlderThan;

  public BlackListWifiDaoImpl(BaseDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBlackListWifi = new InsertAdapter<BlackListWifi>(__db) {
      @Override
      protected String createQuery() {
        // Placeholders are bound in column order: appid, then key, then date.
        return "INSERT OR REPLACE INTO `BlackListWifi`(`appid`, `key`, `date`) VALUES (?, ?, ?)";
      }

      @Override
      protected void bind(SqlStatement stmt, BlackListWifi value) {
        // Primitive fields are boxed before they are passed to Bindings.
        Bindings.bind(stmt, 1, Integer.valueOf(value.appId));
        Bindings.bind(stmt, 2, value.key);
        Bindings.bind(stmt, 3, Long.valueOf(value.date));
      }
    };
    this.__deletionAdapterOfBlackListWifi = new DeleteOrUpdateAdapter<BlackListWifi>(__db) {
      @Override
      protected String createQuery() {
        // Matches on appid and key only, so the date in the passed object does not affect which
        // row is deleted.
        return "DELETE FROM `BlackListWifi` WHERE `appid` = ? AND `key` = ?";
      }

      @Override
      protected void bind(SqlStatement stmt, BlackListWifi value) {
        Bindings.bind(stmt, 1, Integer.valueOf(value.appId));
        Bindings.bind(stmt, 2, value.key);
      }
    };
    this.__preparedStmtOfClearTable = new SharedStatement(__db) {
      @Override
      protected String createQuery() {
        final String _query = "DELETE FROM BlackListWifi";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOlderThan = new SharedStatement(__db) {
      @Override
      protected String createQuery() {
        // Strict comparison: with date 1000, a row dated 999 is deleted and a row dated 1000 is
        // kept.
        final String _query = "DELETE FROM BlackListWifi WHERE date < ?";
        return _query;
      }
    };
  }

  @Override
  public BlackListWifi findByKeyAndAppId(String key, int appId) {
    // Here key is bound first and appid second, the reverse of the insert order.
    final String _sql = "SELECT * FROM BlackListWifi WHERE key = ? AND appid = ?";
    final SqlQuery _statement = new SqlQuery(_sql);
    Bindings.bind(_statement, 1, key);
    Bindings.bind(_statement, 2, Integer.valueOf(appId));
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up once before reading; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appid");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final BlackListWifi _result;
      // Only the first matching row is read. With no match the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new BlackListWifi();
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        _result.appId = _tmpAppId;
        // A null key column is copied as null, while appid and date are read directly.
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _result.key = null;
        } else {
          _result.key = _cursor.getString(_cursorIndexOfKey);
        }
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _result.date = _tmpDate;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed on every path, including when a column lookup throws.
      _cursor.close();
    }
  }

  @Override
  public List<BlackListWifi> getAll() {
    final String _sql = "SELECT * FROM BlackListWifi";
    final SqlQuery _statement = new SqlQuery(_sql);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appid");
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final List<BlackListWifi> _result = new ArrayList<BlackListWifi>();
      // moveToNext starts before the first row, so every row is visited and an empty table yields
      // an empty list, never null.
      while(_cursor.moveToNext()) {
        final BlackListWifi _item;
        _item = new BlackListWifi();
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        _item.appId = _tmpAppId;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _item.key = null;
        } else {
          _item.key = _cursor.getString(_cursorIndexOfKey);
        }
        final long _tmpDate;
        _tmpDate = _cursor.getLong(_cursorIndexOfDate);
        _item.date = _tmpDate;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public void deleteOlderThan(long date) {
    // The statement is acquired before the transaction and released after endTransaction in the
    // finally block, so it is released even if execution throws.
    final SqlStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
    __db.beginTransaction();
    try {
      Bindings.bind(_stmt, 1, Long.valueOf(date));
      // Removes every row whose date is below the bound argument.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOlderThan.release(_stmt);
    }
  }

  @Override
  public void insert(BlackListWifi pageRecord) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfBlackListWifi.insert(pageRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<BlackListWifi> pageRecord) {
    __db.beginTransaction();
    try {
      // The whole list is inserted inside one transaction, so if it fails part way none of it is
      // committed.
      __insertionAdapterOfBlackListWifi.insertAll(pageRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    final SqlStatement _stmt = __preparedStmtOfClearTable.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; the table itself remains.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  @Override
  public void delete(BlackListWifi record) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfBlackListWifi.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<BlackListWifi> records) {
    __db.beginTransaction();
    try {
      // All deletions share one transaction, so they are committed together or not at all.
      __deletionAdapterOfBlackListWifi.handleAll(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
