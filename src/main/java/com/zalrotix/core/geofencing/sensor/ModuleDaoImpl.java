/*
 * Stores module registrations in the RegisteredModule table, keyed by nameType, through SQL held
 * by adapter objects built once in the constructor. Each of the three read methods runs a SELECT,
 * maps every cursor row to a new ModuleRecord and closes the cursor in a finally block. Each write
 * begins a transaction on the shared database, runs its adapter, marks success and ends the
 * transaction, so a statement that throws ends the transaction without it being marked successful.
 */
package com.zalrotix.core.geofencing.sensor;

import android.database.Cursor;

import com.zalrotix.api.internal.db.Bindings;
import com.zalrotix.api.internal.db.DeleteOrUpdateAdapter;
import com.zalrotix.api.internal.db.InsertAdapter;
import com.zalrotix.api.internal.db.BaseDatabase;
import com.zalrotix.api.internal.db.SharedStatement;
import com.zalrotix.api.internal.db.SqlQuery;
import com.zalrotix.api.internal.db.SqlStatement;

import java.util.ArrayList;
import java.util.List;

public final class ModuleDaoImpl implements ModuleDao {
  private final BaseDatabase database;

  /**
   * Deletes the row whose primary key equals the record's nameType; the record's other fields are
   * not used.
   */
  private final DeleteOrUpdateAdapter<ModuleRecord> deleteAdapter;

  private final InsertAdapter<ModuleRecord> insertAdapter;

  private final DeleteOrUpdateAdapter<ModuleRecord> updateAdapter;

  private final SharedStatement clearAdapter;

  public ModuleDaoImpl(BaseDatabase database) {
    this.database = database;
    this.deleteAdapter = new DeleteOrUpdateAdapter<ModuleRecord>(database) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `RegisteredModule` WHERE `nameType` = ?";
      }

      @Override
      protected void bind(SqlStatement stmt, ModuleRecord value) {
        Bindings.bind(stmt, 1, value.nameType);
      }
    };
    // INSERT OR REPLACE makes this an upsert: a record whose nameType already exists replaces the
    // old row instead of failing on the primary key.
    this.insertAdapter = new InsertAdapter<ModuleRecord>(database) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `RegisteredModule`(`nameType`, `name`, `type`, `interval`) VALUES (?, ?, ?, ?)";
      }

      @Override
      protected void bind(SqlStatement stmt, ModuleRecord
              value) {
        // Parameter positions must follow the column list in the SQL: nameType, name, type,
        // interval.
        Bindings.bind(stmt, 1, value.nameType);
        Bindings.bind(stmt, 2, value.name);
        Bindings.bind(stmt, 3, value.type);
        Bindings.bind(stmt, 4, value.interval);
      }
    };

    // Rows are matched on nameType, so a record whose nameType has no stored row changes nothing;
    // OR ABORT aborts the statement on a constraint failure.
    this.updateAdapter = new DeleteOrUpdateAdapter<ModuleRecord>(database) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `RegisteredModule` SET `nameType` = ?,`name` = ?,`type` = ?,`interval` = ? WHERE `nameType` = ?";
      }

      @Override
      protected void bind(SqlStatement stmt, ModuleRecord value) {
        Bindings.bind(stmt, 1, value.nameType);
        Bindings.bind(stmt, 2, value.name);
        Bindings.bind(stmt, 3, value.type);
        Bindings.bind(stmt, 4, value.interval);
        // The fifth parameter feeds the WHERE clause, so the same nameType is bound both as the
        // new value and as the key to match.
        Bindings.bind(stmt, 5, value.nameType);
      }
    };
    // Unlike the other adapters this statement has no parameters; clearAll acquires it and must
    // release it after use.
    this.clearAdapter = new SharedStatement(database) {
      @Override
      protected String createQuery() {
        return "DELETE FROM RegisteredModule";
      }
    };
  }

  @Override
  public List<ModuleRecord> getAll() {
    final String _sql = "SELECT * FROM RegisteredModule";
    final SqlQuery _statement = new SqlQuery(_sql);
    final Cursor _cursor = database.query(_statement);
    try {
      // The lookup throws before any row is read if the result lacks one of the four columns.
      final int _cursorIndexOfNameType = _cursor.getColumnIndexOrThrow("nameType");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
      // An empty table yields an empty list, never null.
      final List<ModuleRecord> _result = new ArrayList<ModuleRecord>();
      while(_cursor.moveToNext()) {
        final ModuleRecord _item;
        _item = new ModuleRecord();
        final String _tmpNameType;
        // Text columns are checked for SQL NULL so a missing nameType or name becomes a Java null;
        // type and interval below are read as int and long with no null check.
        if (_cursor.isNull(_cursorIndexOfNameType)) {
          _tmpNameType = null;
        }
        else {
          _tmpNameType = _cursor.getString(_cursorIndexOfNameType);
        }
        _item.nameType = _tmpNameType;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        }
        else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.name = _tmpName;
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.interval = _cursor.getLong(_cursorIndexOfInterval);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing in finally releases the cursor even when a column lookup or row mapping throws.
      _cursor.close();
    }
  }

  @Override
  public List<ModuleRecord> getByType(int type) {
    final String _sql = "SELECT * FROM RegisteredModule WHERE type = ?";
    final SqlQuery _statement = new SqlQuery(_sql);
    int _argIndex = 1;
    // The single placeholder is bound at position 1; the row mapping below matches getAll.
    Bindings.bind(_statement,_argIndex, type);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfNameType = _cursor.getColumnIndexOrThrow("nameType");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
      final List<ModuleRecord> _result = new ArrayList<ModuleRecord>();
      while(_cursor.moveToNext()) {
        final ModuleRecord _item;
        _item = new ModuleRecord();
        final String _tmpNameType;
        if (_cursor.isNull(_cursorIndexOfNameType)) {
          _tmpNameType = null;
        } else {
          _tmpNameType = _cursor.getString(_cursorIndexOfNameType);
        }
        _item.nameType = _tmpNameType;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.name = _tmpName;
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.interval = _cursor.getLong(_cursorIndexOfInterval);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public List<ModuleRecord> getByName(String name) {
    final String _sql = "SELECT * FROM RegisteredModule WHERE name = ?";
    final SqlQuery _statement = new SqlQuery(_sql);
    int _argIndex = 1;
    // Only nameType is the primary key, so several modules may share a name and the result is a
    // list.
    Bindings.bind(_statement,_argIndex, name);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfNameType = _cursor.getColumnIndexOrThrow("nameType");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
      final List<ModuleRecord> _result = new ArrayList<ModuleRecord>();
      while(_cursor.moveToNext()) {
        final ModuleRecord _item;
        _item = new ModuleRecord();
        final String _tmpNameType;
        if (_cursor.isNull(_cursorIndexOfNameType)) {
          _tmpNameType = null;
        } else {
          _tmpNameType = _cursor.getString(_cursorIndexOfNameType);
        }
        _item.nameType = _tmpNameType;
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item.name = _tmpName;
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _item.interval = _cursor.getLong(_cursorIndexOfInterval);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public void delete(ModuleRecord record) {
    // setTransactionSuccessful is reached only if the adapter returns without throwing, while
    // endTransaction runs in every case.
    database.beginTransaction();
    try {
      deleteAdapter.handle(record);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateAll(List<ModuleRecord> records) {
    database.beginTransaction();
    try {
      // All records are updated inside one transaction, so a throw partway through leaves it ended
      // without being marked successful.
      updateAdapter.handleAll(records);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    // The statement is acquired before the transaction begins and released in finally after it
    // ends, so it is returned even when the delete throws.
    final SqlStatement _stmt = clearAdapter.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      clearAdapter.release(_stmt);
    }
  }

  @Override
  public void upsert(ModuleRecord record) {
    database.beginTransaction();
    try {
      // Goes through the INSERT OR REPLACE adapter, so this both adds new nameType keys and
      // overwrites existing ones.
      insertAdapter.insert(record);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
