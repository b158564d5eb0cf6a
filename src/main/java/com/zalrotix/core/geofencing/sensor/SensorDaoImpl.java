/*
 * Keeps one row per sensor type in the RegisteredSensor table, using the same adapter and
 * transaction pattern as the module DAO. Record fields map to columns with other names: pending is
 * stored in state, lastStartTime in startDate and lastResultTime in lastDate. Reads map cursor
 * rows to new SensorRecord objects and close the cursor in finally; writes wrap their adapter in a
 * transaction marked successful only if the adapter returns normally.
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

public final class SensorDaoImpl implements SensorDao {
  private final BaseDatabase database;

  private final DeleteOrUpdateAdapter<SensorRecord> deleteAdapter;

  private final InsertAdapter<SensorRecord> insertAdapter;

  private final DeleteOrUpdateAdapter<SensorRecord> updateAdapter;

  private final SharedStatement clearAdapter;

  public SensorDaoImpl(BaseDatabase database) {
    this.database = database;
    // Deletes by sensorType alone, the table's primary key.
    this.deleteAdapter = new DeleteOrUpdateAdapter<SensorRecord>(database) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `RegisteredSensor` WHERE `type` = ?";
      }

      @Override
      protected void bind(SqlStatement stmt, SensorRecord value) {
        int _argIndex = 1;
        Bindings.bind(stmt,_argIndex, value.sensorType);
      }
    };
    // INSERT OR REPLACE turns a duplicate type into a replacement of the whole row, including its
    // state and both timestamps.
    this.insertAdapter = new InsertAdapter<SensorRecord>(database) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `RegisteredSensor`(`type`, `interval`, `state`, `startDate`, `lastDate`) VALUES (?, ?, ?, ?, ?)";
      }

      @Override
      protected void bind(SqlStatement stmt, SensorRecord value) {
        Bindings.bind(stmt, 1, value.sensorType);
        Bindings.bind(stmt, 2, value.interval);
        // Binding order follows the column list: type, interval, state, startDate, lastDate.
        Bindings.bind(stmt ,3, value.pending);
        Bindings.bind(stmt ,4, value.lastStartTime);
        Bindings.bind(stmt ,5, value.lastResultTime);
      }
    };

    // Rows are matched on type, and the sixth parameter repeats sensorType for the WHERE clause; a
    // record whose type has no row updates nothing.
    this.updateAdapter = new DeleteOrUpdateAdapter<SensorRecord>(database) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `RegisteredSensor` SET `type` = ?,`interval` = ?,`state` = ?,`startDate` = ?,`lastDate` = ? WHERE `type` = ?";
      }

      @Override
      protected void bind(SqlStatement stmt, SensorRecord value) {
        Bindings.bind(stmt, 1, value.sensorType);
        Bindings.bind(stmt, 2, value.interval);
        Bindings.bind(stmt, 3, value.pending);
        Bindings.bind(stmt, 4, value.lastStartTime);
        Bindings.bind(stmt, 5, value.lastResultTime);
        Bindings.bind(stmt, 6, value.sensorType);
      }
    };

    this.clearAdapter = new SharedStatement(database) {
      @Override
      protected String createQuery() {
        return "DELETE FROM RegisteredSensor";
      }
    };
  }

  @Override
  public SensorRecord getByType(int type) {
    final String _sql = "SELECT * FROM RegisteredSensor WHERE type = ?";
    final SqlQuery _statement = new SqlQuery(_sql);
    int _argIndex = 1;
    Bindings.bind(_statement,_argIndex, type);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfStartDate = _cursor.getColumnIndexOrThrow("startDate");
      final int _cursorIndexOfLastDate = _cursor.getColumnIndexOrThrow("lastDate");
      final SensorRecord _result;
      // Because type is the primary key, at most one row matches; moveToFirst reads it, and a type
      // with no row returns null rather than an empty record.
      if(_cursor.moveToFirst()) {
        _result = new SensorRecord();
        // All five columns are read with getInt or getLong and no null check, unlike the text
        // columns in the module DAO.
        _result.sensorType = _cursor.getInt(_cursorIndexOfType);
        _result.interval = _cursor.getLong(_cursorIndexOfInterval);
        _result.pending = _cursor.getInt(_cursorIndexOfState);
        _result.lastStartTime = _cursor.getLong(_cursorIndexOfStartDate);
        _result.lastResultTime = _cursor.getLong(_cursorIndexOfLastDate);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public List<SensorRecord> getAll() {
    final String _sql = "SELECT * FROM RegisteredSensor";
    final SqlQuery _statement = new SqlQuery(_sql);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfInterval = _cursor.getColumnIndexOrThrow("interval");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfStartDate = _cursor.getColumnIndexOrThrow("startDate");
      final int _cursorIndexOfLastDate = _cursor.getColumnIndexOrThrow("lastDate");
      // An empty table gives an empty list.
      final List<SensorRecord> _result = new ArrayList<SensorRecord>();
      while(_cursor.moveToNext()) {
        final SensorRecord _item;
        _item = new SensorRecord();
        _item.sensorType = _cursor.getInt(_cursorIndexOfType);
        _item.interval = _cursor.getLong(_cursorIndexOfInterval);
        _item.pending = _cursor.getInt(_cursorIndexOfState);
        _item.lastStartTime = _cursor.getLong(_cursorIndexOfStartDate);
        _item.lastResultTime = _cursor.getLong(_cursorIndexOfLastDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public void delete(SensorRecord record) {
    database.beginTransaction();
    try {
      deleteAdapter.handle(record);
      database.setTransactionSuccessful();
    }
    finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateAll(List<SensorRecord> records) {
    database.beginTransaction();
    try {
      // One transaction covers the whole list; if any update throws, the transaction ends without
      // being marked successful.
      updateAdapter.handleAll(records);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void clearAll() {
    // The parameterless DELETE is acquired before the transaction and released in finally after
    // endTransaction, so it is returned even on failure.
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
  public void upsert(SensorRecord record) {
    database.beginTransaction();
    try {
      // Unlike update, this inserts a row when the type is new.
      insertAdapter.insert(record);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }


  @Override
  public void update(SensorRecord record) {
    database.beginTransaction();
    try {
      // Uses the same adapter as updateAll for one record, so a type with no stored row stays
      // absent rather than being inserted.
      updateAdapter.handle(record);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
