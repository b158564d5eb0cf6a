/*
 * SQL-backed store for the PushSsidListCache table. Prepared insert, delete and clear statements
 * are built once from the shared BaseDatabase. The bulk writes and clear each run inside one
 * transaction, and both reads map every row's ssid column into a new list of SsidEntry objects.
 */
package com.zalrotix.api.pushlib.core.geofencing.wifi;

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

public final class SsidListDaoImpl implements SsidListDao {
  private final BaseDatabase database;

  private final DeleteOrUpdateAdapter<SsidEntry> deleteStatement;

  private final InsertAdapter<SsidEntry> insertStatement;

  private final SharedStatement clearStatement;

  public SsidListDaoImpl(final BaseDatabase database) {
    this.database = database;
    // Deletes the row whose ssid matches the entity, binding it as the single parameter.
    this.deleteStatement = new DeleteOrUpdateAdapter<SsidEntry>(database) {
  		@Override
      protected String createQuery() {
        return "DELETE FROM `PushSsidListCache` WHERE `ssid` = ?";
      }

      @Override
      protected void bind(final SqlStatement statement, final SsidEntry entity) {
        Bindings.bind(statement, 1, entity.ssid);
      }
    };

    this.insertStatement = new InsertAdapter<SsidEntry>(database) {
  		@Override
      protected String createQuery() {
        // Because ssid is the primary key, OR REPLACE makes re-inserting an existing SSID
        // overwrite its row, so duplicates in the input leave one row.
        return "INSERT OR REPLACE INTO `PushSsidListCache`(`ssid`) VALUES (?)";
      }

      @Override
      protected void bind(final SqlStatement statement, final SsidEntry entity) {
        Bindings.bind(statement, 1, entity.ssid);
      }
    };

    this.clearStatement = new SharedStatement(database) {
      @Override
      protected String createQuery() {
        return "DELETE FROM PushSsidListCache";
      }
    };
  }

  @Override
  public List<SsidEntry> getAll() {
    final SqlQuery _sql = new SqlQuery("SELECT * FROM PushSsidListCache");
    final Cursor _cursor = this.database.query(_sql);
    try {
      // Looked up once before the loop; throws if the result has no ssid column.
      final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
      final List<SsidEntry> _result = new ArrayList<SsidEntry>();
      while(_cursor.moveToNext()) {
        final SsidEntry _item;
        _item = new SsidEntry();
        final String _tmpSsid;
        // A NULL column maps to a null ssid rather than failing.
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _tmpSsid = null;
        } else {
          _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        }
        _item.ssid = _tmpSsid;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed in finally so the cursor is released even if reading a row throws.
      _cursor.close();
    }
  }

  @Override
  public void deleteAll(final List<SsidEntry> list) {
    this.database.beginTransaction();
    try {
      // All deletes share one transaction: if any throws, setTransactionSuccessful is skipped and
      // endTransaction rolls every delete back.
      this.deleteStatement.handleAll(list);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public List<SsidEntry> getSsids() {
    // Uses the same mapping as getAll. The query names only ssid, which is the table's only
    // column, so the results match getAll.
    final SqlQuery _sql = new SqlQuery("SELECT ssid FROM PushSsidListCache");
    final Cursor _cursor = this.database.query(_sql);
    try {
      final int _cursorIndexOfSsid = _cursor.getColumnIndexOrThrow("ssid");
      final List<SsidEntry> _result = new ArrayList<SsidEntry>();
      while(_cursor.moveToNext()) {
        final SsidEntry _item;
        _item = new SsidEntry();
        final String _tmpSsid;
        if (_cursor.isNull(_cursorIndexOfSsid)) {
          _tmpSsid = null;
        } else {
          _tmpSsid = _cursor.getString(_cursorIndexOfSsid);
        }
        _item.ssid = _tmpSsid;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public void insertAll(final List<SsidEntry> list) {
    this.database.beginTransaction();
    try {
      // As with deleteAll, the inserts commit together or not at all.
      this.insertStatement.insertAll(list);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void clear() {
    // Acquired before the transaction and released in finally after it ends, so the statement goes
    // back to its shared holder on success or failure.
    final SqlStatement _stmt = this.clearStatement.acquire();
    this.database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.clearStatement.release(_stmt);
    }
  }
}
