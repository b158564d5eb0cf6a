/*
 * Maps DeletePage objects to rows of the DeletePage table, using SQL built once in the
 * constructor. getAll reads every row into a new list. The insert and delete methods wrap their
 * adapter call in a transaction that is marked successful only after the call returns. clearTable
 * runs a shared statement that is acquired before its transaction and released after it. Inserts
 * use INSERT OR REPLACE, and deletes match on pageid and appid, the same pair DeletePage uses for
 * equality.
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

public final class DeletePageDaoImpl implements DeletePageDao {
  private final BaseDatabase __db;

  private final InsertAdapter<DeletePage> __insertionAdapterOfDeletePage;

  private final DeleteOrUpdateAdapter<DeletePage> __deletionAdapterOfDeletePage;

  private final SharedStatement __preparedStmtOfClearTable;

  public DeletePageDaoImpl(BaseDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeletePage = new InsertAdapter<DeletePage>(__db) {
      @Override
      protected String createQuery() {
        // Placeholders are bound in column order: pageid, then appid.
        return "INSERT OR REPLACE INTO `DeletePage`(`pageid`, `appid`) VALUES (?, ?)";
      }

      @Override
      protected void bind(SqlStatement stmt, DeletePage value) {
        Bindings.bind(stmt, 1, value.pageId);
        Bindings.bind(stmt, 2, Integer.valueOf(value.appId));
      }
    };
    this.__deletionAdapterOfDeletePage = new DeleteOrUpdateAdapter<DeletePage>(__db) {
      @Override
      protected String createQuery() {
        // Both columns must match, so a record with the right page id but a different appId
        // deletes nothing.
        return "DELETE FROM `DeletePage` WHERE `pageid` = ? AND `appid` = ?";
      }

      @Override
      protected void bind(SqlStatement stmt, DeletePage value) {
        Bindings.bind(stmt, 1, value.pageId);
        Bindings.bind(stmt, 2, Integer.valueOf(value.appId));
      }
    };
    this.__preparedStmtOfClearTable = new SharedStatement(__db) {
      @Override
      protected String createQuery() {
        final String _query = "DELETE FROM DeletePage";
        return _query;
      }
    };
  }

  @Override
  public List<DeletePage> getAll() {
    final String _sql = "SELECT * FROM DeletePage";
    final SqlQuery _statement = new SqlQuery(_sql);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPageId = _cursor.getColumnIndexOrThrow("pageid");
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appid");
      final List<DeletePage> _result = new ArrayList<DeletePage>();
      // Every row is visited; an empty table gives an empty list, never null.
      while(_cursor.moveToNext()) {
        final DeletePage _item;
        _item = new DeletePage();
        final String _tmpPageId;
        // A null pageid column stays null, while appid is read directly.
        if (_cursor.isNull(_cursorIndexOfPageId)) {
          _tmpPageId = null;
        } else {
          _tmpPageId = _cursor.getString(_cursorIndexOfPageId);
        }
        _item.pageId = _tmpPageId;
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        _item.appId = _tmpAppId;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed on every path, including when a column lookup throws.
      _cursor.close();
    }
  }

  @Override
  public void insert(DeletePage pageRecord) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeletePage.insert(pageRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(List<DeletePage> pageRecord) {
    __db.beginTransaction();
    try {
      // The whole list is inserted inside one transaction, so if it fails part way none of it is
      // committed.
      __insertionAdapterOfDeletePage.insertAll(pageRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    // Acquired before the transaction and released in the finally block after endTransaction, so
    // release happens even if execution throws.
    final SqlStatement _stmt = __preparedStmtOfClearTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  @Override
  public void delete(DeletePage record) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfDeletePage.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(List<DeletePage> records) {
    __db.beginTransaction();
    try {
      // All deletions share one transaction, so they are committed together or not at all.
      __deletionAdapterOfDeletePage.handleAll(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
