/*
 * Stores and reads NearbyPage rows through the BaseDatabase wrapper, with rows keyed by the pair
 * of appid and id. The constructor builds four statement adapters (insert-or-replace, update by
 * key, delete by key, delete everything), and the write methods reuse them. Each write method runs
 * its adapter inside a transaction that is marked successful only after the work returns, so a
 * failure rolls it back. Read methods build a fresh SqlQuery, bind parameters by 1-based position,
 * look up result columns by name and map each row to a PageRecord. Point lookups join NearbyPoint
 * rows to pages through NearbyPoint.pageId.
 */
package com.zalrotix.api.pushlib.core.geofencing.db;

import android.database.Cursor;

import com.zalrotix.api.internal.db.Bindings;

import java.util.ArrayList;
import java.util.List;

public final class NearbyPageDaoImpl implements NearbyPageDao {
  /**
   * Shared by every adapter and query below; all transactions begin and end on this object.
   */
  private final com.zalrotix.api.internal.db.BaseDatabase database;

  /**
   * Uses INSERT OR REPLACE, so a record whose key collides with a unique constraint overwrites the
   * stored row instead of throwing.
   */
  private final com.zalrotix.api.internal.db.InsertAdapter<PageRecord> insertionAdapter;

  /**
   * Matches rows by appid and id; a record with no matching row changes nothing, and other
   * constraint violations abort the statement.
   */
  private final com.zalrotix.api.internal.db.DeleteOrUpdateAdapter<PageRecord> updateAdapter;

  /**
   * Only the record's appId and id are bound, so the other fields of the passed record do not
   * affect which row is removed.
   */
  private final com.zalrotix.api.internal.db.DeleteOrUpdateAdapter<PageRecord> deleteAdapter;

  /**
   * A single reusable statement that clear() acquires and must release after each run.
   */
  private final com.zalrotix.api.internal.db.SharedStatement deleteAllAdapter;

  public NearbyPageDaoImpl(com.zalrotix.api.internal.db.BaseDatabase database) {
    this.database = database;
    this.insertionAdapter = new com.zalrotix.api.internal.db.InsertAdapter<PageRecord>(database) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `NearbyPage`(`appid`, `id`, `url`, `checkSum`, `updateDate`, `accessDate`) VALUES (?, ?, ?, ?, ?, ?)";
      }

      @Override
      protected void bind(com.zalrotix.api.internal.db.SqlStatement statement, PageRecord
          value) {
        // Positions 1 to 6 must follow the column order written in the INSERT text; reordering
        // either one silently stores values in the wrong columns.
        Bindings.bind(statement, 1, Integer.valueOf(value.appId));
        Bindings.bind(statement, 2, value.id);
        Bindings.bind(statement, 3, value.url);
        Bindings.bind(statement, 4, value.checkSum);
        Bindings.bind(statement, 5, Long.valueOf(value.updateDate));
        Bindings.bind(statement, 6, Long.valueOf(value.accessDate));
      }
    };
    this.updateAdapter = new com.zalrotix.api.internal.db.DeleteOrUpdateAdapter<PageRecord>(database) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `NearbyPage` SET `appid` = ?,`id` = ?,`url` = ?,`checkSum` = ?,`updateDate` = ?,`accessDate` = ? WHERE `appid` = ? AND `id` = ?";
      }

      @Override
      protected void bind(com.zalrotix.api.internal.db.SqlStatement statement, PageRecord
          value) {
        // Positions 1 to 6 fill the SET clause, and positions 7 and 8 fill the WHERE clause.
        Bindings.bind(statement, 1, Integer.valueOf(value.appId));
        Bindings.bind(statement, 2, value.id);
        Bindings.bind(statement, 3, value.url);
        Bindings.bind(statement, 4, value.checkSum);
        Bindings.bind(statement, 5, Long.valueOf(value.updateDate));
        Bindings.bind(statement, 6, Long.valueOf(value.accessDate));
        // The WHERE key comes from the same appId and id written back in the SET clause, so an
        // update can never move a row to a different key.
        Bindings.bind(statement, 7, Integer.valueOf(value.appId));
        Bindings.bind(statement, 8, value.id);
      }
    };
    this.deleteAdapter = new com.zalrotix.api.internal.db.DeleteOrUpdateAdapter<PageRecord>(database) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `NearbyPage` WHERE `appid` = ? AND `id` = ?";
      }

      @Override
      protected void bind(com.zalrotix.api.internal.db.SqlStatement statement, PageRecord
          value) {
        Bindings.bind(statement, 1, Integer.valueOf(value.appId));
        Bindings.bind(statement, 2, value.id);
      }
    };
    this.deleteAllAdapter = new com.zalrotix.api.internal.db.SharedStatement(database) {
      @Override
      protected String createQuery() {
        final String _query = "DELETE FROM NearbyPage";
        return _query;
      }
    };
  }

  @Override
  public PageRecord findByPointUpdatedBefore(long id, int appId, long lastUpDate) {
    // Returns the page linked to the given point for the app only if its updateDate is strictly
    // older than lastUpDate; with lastUpDate 1000, a page stored at 999 matches but one stored at
    // 1000 does not.
    final String _sql = "SELECT * FROM NearbyPage INNER JOIN NearbyPoint ON NearbyPage.id = NearbyPoint.pageId WHERE NearbyPoint.pointid = ? AND NearbyPage.appid = ? AND updateDate < ?";
    final com.zalrotix.api.internal.db.SqlQuery _statement = new com.zalrotix.api.internal.db.SqlQuery(_sql);
    int _argIndex = 1;
    Bindings.bind(_statement, _argIndex, id);
    _argIndex = 2;
    Bindings.bind(_statement, _argIndex, appId);
    _argIndex = 3;
    Bindings.bind(_statement, _argIndex, lastUpDate);
    final Cursor _cursor = this.database.query(_statement);
    try {
      // getColumnIndexOrThrow fails immediately if the result lacks a column, rather than
      // returning -1 and failing later on a read.
      final int _cursorIndexOfAppid = _cursor.getColumnIndexOrThrow("appid");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfCheckSum = _cursor.getColumnIndexOrThrow("checkSum");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
      final int _cursorIndexOfAccessDate = _cursor.getColumnIndexOrThrow("accessDate");
      final com.zalrotix.api.pushlib.core.geofencing.db.PageRecord _result;
      // Only the first joined row is read; an empty result yields null rather than an exception.
      if(_cursor.moveToFirst()) {
        _result = new com.zalrotix.api.pushlib.core.geofencing.db.PageRecord();
        _result.appId = _cursor.getInt(_cursorIndexOfAppid);
        // The isNull checks keep SQL NULL as Java null for the text fields.
        _result.id = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
        _result.url = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
        _result.checkSum = _cursor.isNull(_cursorIndexOfCheckSum) ? null : _cursor.getString(_cursorIndexOfCheckSum);
        _result.updateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
        _result.accessDate = _cursor.getLong(_cursorIndexOfAccessDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing in finally releases the cursor even when a column lookup throws.
      _cursor.close();
    }
  }

  @Override
  public PageRecord findByPoint(long id, int appId) {
    // Same join and mapping as findByPointUpdatedBefore but without the date filter, so any page
    // linked to the point for that app is returned.
    final String _sql = "SELECT * FROM NearbyPage INNER JOIN NearbyPoint ON NearbyPage.id = NearbyPoint.pageId WHERE NearbyPoint.pointid = ? AND NearbyPage.appid = ?";
    final com.zalrotix.api.internal.db.SqlQuery _statement = new com.zalrotix.api.internal.db.SqlQuery(_sql);
    int _argIndex = 1;
    Bindings.bind(_statement, _argIndex, id);
    _argIndex = 2;
    Bindings.bind(_statement, _argIndex, appId);
    final Cursor _cursor = this.database.query(_statement);
    try {
      final int _cursorIndexOfAppid = _cursor.getColumnIndexOrThrow("appid");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfCheckSum = _cursor.getColumnIndexOrThrow("checkSum");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
      final int _cursorIndexOfAccessDate = _cursor.getColumnIndexOrThrow("accessDate");
      final com.zalrotix.api.pushlib.core.geofencing.db.PageRecord _result;
      if(_cursor.moveToFirst()) {
        _result = new com.zalrotix.api.pushlib.core.geofencing.db.PageRecord();
        _result.appId = _cursor.getInt(_cursorIndexOfAppid);
        _result.id = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
        _result.url = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
        _result.checkSum = _cursor.isNull(_cursorIndexOfCheckSum) ? null : _cursor.getString(_cursorIndexOfCheckSum);
        _result.updateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
        _result.accessDate = _cursor.getLong(_cursorIndexOfAccessDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public List<PageRecord> getAll() {
    // Returns an empty list, not null, when the table has no rows.
    final String _sql = "SELECT * FROM NearbyPage";
    final com.zalrotix.api.internal.db.SqlQuery _statement = new com.zalrotix.api.internal.db.SqlQuery(_sql);
    final Cursor _cursor = this.database.query(_statement);
    try {
      final int _cursorIndexOfAppid = _cursor.getColumnIndexOrThrow("appid");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfCheckSum = _cursor.getColumnIndexOrThrow("checkSum");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
      final int _cursorIndexOfAccessDate = _cursor.getColumnIndexOrThrow("accessDate");
      final List<com.zalrotix.api.pushlib.core.geofencing.db.PageRecord> _result = new ArrayList<com.zalrotix.api.pushlib.core.geofencing.db.PageRecord>();
      // The cursor starts before the first row, so moveToNext visits each row exactly once.
      while(_cursor.moveToNext()) {
        final com.zalrotix.api.pushlib.core.geofencing.db.PageRecord _item;
        _item = new com.zalrotix.api.pushlib.core.geofencing.db.PageRecord();
        _item.appId = _cursor.getInt(_cursorIndexOfAppid);
        _item.id = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
        _item.url = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
        _item.checkSum = _cursor.isNull(_cursorIndexOfCheckSum) ? null : _cursor.getString(_cursorIndexOfCheckSum);
        _item.updateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
        _item.accessDate = _cursor.getLong(_cursorIndexOfAccessDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public void insert(PageRecord record) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the row back.
    this.database.beginTransaction();
    try {
      this.insertionAdapter.insert(record);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void insertAll(List<PageRecord> records) {
    this.database.beginTransaction();
    try {
      // The whole list is written in one transaction, so a failure on any record leaves none of
      // them stored.
      this.insertionAdapter.insertAll(records);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void delete(PageRecord record) {
    this.database.beginTransaction();
    try {
      // Deleting a record whose key has no row is a no-op, not an error.
      this.deleteAdapter.handle(record);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void clear() {
    // The statement is acquired before the transaction and released in finally, so it returns to
    // the shared adapter even when the delete fails.
    final com.zalrotix.api.internal.db.SqlStatement _stmt = this.deleteAllAdapter.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteAllAdapter.release(_stmt);
    }
  }

  @Override
  public void updateAll(List<PageRecord> entities) {
    this.database.beginTransaction();
    try {
      // Records are updated in one transaction; a failure on any record rolls back the updates to
      // all of them.
      this.updateAdapter.handleAll(entities);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<PageRecord> records) {
    this.database.beginTransaction();
    try {
      // All deletes share one transaction, so they succeed or fail together.
      this.deleteAdapter.handleAll(records);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public List<PageRecord> getLeastRecentlyAccessed(long limit) {
    // Sorts ascending by accessDate so the oldest accesses come first; with limit 3 the three
    // smallest accessDate values are returned, and SQLite treats a negative limit as no limit.
    final String _sql = "SELECT * FROM NearbyPage ORDER BY accessDate LIMIT ?";
    final com.zalrotix.api.internal.db.SqlQuery _statement = new com.zalrotix.api.internal.db.SqlQuery(_sql);
    int _argIndex = 1;
    Bindings.bind(_statement, _argIndex, limit);
    final Cursor _cursor = this.database.query(_statement);
    try {
      final int _cursorIndexOfAppid = _cursor.getColumnIndexOrThrow("appid");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfCheckSum = _cursor.getColumnIndexOrThrow("checkSum");
      final int _cursorIndexOfUpdateDate = _cursor.getColumnIndexOrThrow("updateDate");
      final int _cursorIndexOfAccessDate = _cursor.getColumnIndexOrThrow("accessDate");
      final List<com.zalrotix.api.pushlib.core.geofencing.db.PageRecord> _result = new ArrayList<com.zalrotix.api.pushlib.core.geofencing.db.PageRecord>();
      while(_cursor.moveToNext()) {
        final com.zalrotix.api.pushlib.core.geofencing.db.PageRecord _item;
        _item = new com.zalrotix.api.pushlib.core.geofencing.db.PageRecord();
        _item.appId = _cursor.getInt(_cursorIndexOfAppid);
        _item.id = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
        _item.url = _cursor.isNull(_cursorIndexOfUrl) ? null : _cursor.getString(_cursorIndexOfUrl);
        _item.checkSum = _cursor.isNull(_cursorIndexOfCheckSum) ? null : _cursor.getString(_cursorIndexOfCheckSum);
        _item.updateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
        _item.accessDate = _cursor.getLong(_cursorIndexOfAccessDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
