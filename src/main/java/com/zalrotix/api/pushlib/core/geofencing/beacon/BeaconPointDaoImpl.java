/*
 * Reads and writes beacon points in the `IBeaconPointData` table of the database passed to the
 * constructor. The constructor builds one insert adapter, one delete adapter and three shared
 * delete statements, all tied to that database. Each write method runs its adapter or statement
 * between beginTransaction and endTransaction. Each read method builds a query, runs it and turns
 * every cursor row into a new GeofencePoint. All three read methods repeat the same row mapping,
 * so a new column must be added to the insert binding and to each of the three mappings.
 */
package com.zalrotix.api.pushlib.core.geofencing.beacon;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class BeaconPointDaoImpl implements GeofencePointRepository {
  /**
   * Every adapter, statement, query and transaction in this class goes through this one database
   * instance.
   */
  private final com.zalrotix.api.internal.db.BaseDatabase database;

  /**
   * Writes with INSERT OR REPLACE, so a point whose (`id`, `appid`) primary key already exists
   * replaces the stored row instead of failing.
   */
  private final com.zalrotix.api.internal.db.InsertAdapter<GeofencePoint> insertAdapter;

  /**
   * Deletes rows by the full primary key, `id` and `appid`, taken from each point passed in.
   */
  private final com.zalrotix.api.internal.db.DeleteOrUpdateAdapter<GeofencePoint> deleteAdapter;

  /**
   * Removes every point whose `mesh_id` matches, under every app id.
   */
  private final com.zalrotix.api.internal.db.SharedStatement deleteByMeshIdStatement;

  /**
   * Removes the points of one mesh for a single app id only.
   */
  private final com.zalrotix.api.internal.db.SharedStatement deleteByMeshIdAndAppIdStatement;

  /**
   * Removes every row in the table, whatever its mesh or app id.
   */
  private final com.zalrotix.api.internal.db.SharedStatement deleteAllStatement;

  public BeaconPointDaoImpl(com.zalrotix.api.internal.db.BaseDatabase __db) {
    super();
    this.database = __db;
    this.insertAdapter = new com.zalrotix.api.internal.db.InsertAdapter<GeofencePoint>(__db) {
      @Override
      protected String createQuery() {
        // The column order here must match the bind indices 1 to 12 below; swapping two binds
        // would store each value in the other column without any error.
        return "INSERT OR REPLACE INTO `IBeaconPointData`(`id`, `name`, `lat`, `lng`, `tags`, `tracked`, `location_code`, `uuid`, `major`, `minor`, `mesh_id`, `appid`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
      }

      @Override
      protected void bind(com.zalrotix.api.internal.db.SqlStatement stmt, GeofencePoint value) {
        com.zalrotix.api.internal.db.Bindings.bind(stmt, 1, value.pointId);
        com.zalrotix.api.internal.db.Bindings.bind(stmt, 2, value.pointName);
        com.zalrotix.api.internal.db.Bindings.bind(stmt, 3, value.latitude);
        com.zalrotix.api.internal.db.Bindings.bind(stmt, 4, value.longitude);
        com.zalrotix.api.internal.db.Bindings.bind(stmt, 5, value.tagsJson);
        // The flag is bound through the boolean overload, and the read methods turn it back into a
        // boolean only when the stored integer equals 1.
        com.zalrotix.api.internal.db.Bindings.bind(stmt, 6, value.tracked);
        com.zalrotix.api.internal.db.Bindings.bind(stmt, 7, value.locationCode);
        com.zalrotix.api.internal.db.Bindings.bind(stmt, 8, value.uuid);
        com.zalrotix.api.internal.db.Bindings.bind(stmt, 9, value.major);
        com.zalrotix.api.internal.db.Bindings.bind(stmt, 10, value.minor);
        com.zalrotix.api.internal.db.Bindings.bind(stmt, 11, value.meshId);
        com.zalrotix.api.internal.db.Bindings.bind(stmt, 12, value.appId);
      }
    };
    this.deleteAdapter = new com.zalrotix.api.internal.db.DeleteOrUpdateAdapter<GeofencePoint>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `IBeaconPointData` WHERE `id` = ? AND `appid` = ?";
      }

      @Override
      protected void bind(com.zalrotix.api.internal.db.SqlStatement stmt,
          GeofencePoint value) {
        // Only `pointId` and `appId` decide which row goes, so a point whose other fields differ
        // from the stored row still deletes it.
        com.zalrotix.api.internal.db.Bindings.bind(stmt, 1, value.pointId);
        com.zalrotix.api.internal.db.Bindings.bind(stmt, 2, value.appId);
      }
    };
    this.deleteByMeshIdStatement = new com.zalrotix.api.internal.db.SharedStatement(__db) {
      @Override
      protected String createQuery() {
        final String _query = "DELETE FROM IBeaconPointData WHERE mesh_id = ?";
        return _query;
      }
    };
    this.deleteByMeshIdAndAppIdStatement = new com.zalrotix.api.internal.db.SharedStatement(__db) {
      @Override
      protected String createQuery() {
        final String _query = "DELETE FROM IBeaconPointData WHERE mesh_id = ? AND appid = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new com.zalrotix.api.internal.db.SharedStatement(__db) {
      @Override
      protected String createQuery() {
        final String _query = "DELETE FROM IBeaconPointData";
        return _query;
      }
    };
  }

  @Override
  public List<GeofencePoint> getAllPoints() {
    // Returns every stored point for all app ids and meshes; an empty table gives an empty list,
    // not null.
    final String _sql = "SELECT * FROM IBeaconPointData";
    final com.zalrotix.api.internal.db.SqlQuery _statement = new com.zalrotix.api.internal.db.SqlQuery(_sql);
    final Cursor _cursor = database.query(_statement);
    try {
      // Column positions are looked up by name once per query, so the column order that `SELECT *`
      // returns does not matter; getColumnIndexOrThrow throws IllegalArgumentException if a named
      // column is missing.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPointName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("lat");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("lng");
      final int _cursorIndexOfTagsJson = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfTracked = _cursor.getColumnIndexOrThrow("tracked");
      final int _cursorIndexOfLocationCode = _cursor.getColumnIndexOrThrow("location_code");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfMajor = _cursor.getColumnIndexOrThrow("major");
      final int _cursorIndexOfMinor = _cursor.getColumnIndexOrThrow("minor");
      final int _cursorIndexOfMeshId = _cursor.getColumnIndexOrThrow("mesh_id");
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appid");
      final List<GeofencePoint> _result = new ArrayList<GeofencePoint>();
      while(_cursor.moveToNext()) {
        final GeofencePoint _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpPointName;
        // Only the text columns are checked for SQL NULL and kept as Java null; numeric columns
        // are read straight into primitives.
        if (_cursor.isNull(_cursorIndexOfPointName)) {
          _tmpPointName = null;
        } else {
          _tmpPointName = _cursor.getString(_cursorIndexOfPointName);
        }
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final String _tmpTagsJson;
        if (_cursor.isNull(_cursorIndexOfTagsJson)) {
          _tmpTagsJson = null;
        } else {
          _tmpTagsJson = _cursor.getString(_cursorIndexOfTagsJson);
        }
        final boolean _tmpTracked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTracked);
        // A stored 1 reads as true; 0, 2 or any other value reads as false.
        _tmpTracked = _tmp == 1;
        final String _tmpLocationCode;
        if (_cursor.isNull(_cursorIndexOfLocationCode)) {
          _tmpLocationCode = null;
        } else {
          _tmpLocationCode = _cursor.getString(_cursorIndexOfLocationCode);
        }
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        final int _tmpMajor;
        _tmpMajor = _cursor.getInt(_cursorIndexOfMajor);
        final int _tmpMinor;
        _tmpMinor = _cursor.getInt(_cursorIndexOfMinor);
        final long _tmpMeshId;
        _tmpMeshId = _cursor.getLong(_cursorIndexOfMeshId);
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        // Each row gets its own new GeofencePoint, with every field set from the values read
        // above.
        _item = new GeofencePoint();
        _item.pointId = _tmpId;
        _item.pointName = _tmpPointName;
        _item.latitude = _tmpLatitude;
        _item.longitude = _tmpLongitude;
        _item.tagsJson = _tmpTagsJson;
        _item.tracked = _tmpTracked;
        _item.locationCode = _tmpLocationCode;
        _item.uuid = _tmpUuid;
        _item.major = _tmpMajor;
        _item.minor = _tmpMinor;
        _item.meshId = _tmpMeshId;
        _item.appId = _tmpAppId;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed in the finally block, so it is released even when a column lookup or
      // a row read throws.
      _cursor.close();
    }
  }

  @Override
  public List<GeofencePoint> getPointsByLocationCode(String locationCode, int major, int minor) {
    // The `locationCode` argument is matched against the `uuid` column, not `location_code`; for
    // example ("abc", 5, 7) returns only rows whose uuid is "abc", major is 5 and minor is 7,
    // under any app id.
    final String _sql = "SELECT * FROM IBeaconPointData WHERE uuid = ? AND major = ? AND minor = ?";
    final com.zalrotix.api.internal.db.SqlQuery _statement = new com.zalrotix.api.internal.db.SqlQuery(_sql);
    // Arguments are bound by position: 1 is the uuid text, 2 is major and 3 is minor, in the order
    // of the placeholders in the SQL.
    com.zalrotix.api.internal.db.Bindings.bind(_statement, 1, locationCode);
    com.zalrotix.api.internal.db.Bindings.bind(_statement, 2, major);
    com.zalrotix.api.internal.db.Bindings.bind(_statement, 3, minor);
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPointName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("lat");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("lng");
      final int _cursorIndexOfTagsJson = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfTracked = _cursor.getColumnIndexOrThrow("tracked");
      final int _cursorIndexOfLocationCode = _cursor.getColumnIndexOrThrow("location_code");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfMajor = _cursor.getColumnIndexOrThrow("major");
      final int _cursorIndexOfMinor = _cursor.getColumnIndexOrThrow("minor");
      final int _cursorIndexOfMeshId = _cursor.getColumnIndexOrThrow("mesh_id");
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appid");
      final List<GeofencePoint> _result = new ArrayList<GeofencePoint>();
      while(_cursor.moveToNext()) {
        final GeofencePoint _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpPointName;
        if (_cursor.isNull(_cursorIndexOfPointName)) {
          _tmpPointName = null;
        } else {
          _tmpPointName = _cursor.getString(_cursorIndexOfPointName);
        }
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final String _tmpTagsJson;
        if (_cursor.isNull(_cursorIndexOfTagsJson)) {
          _tmpTagsJson = null;
        } else {
          _tmpTagsJson = _cursor.getString(_cursorIndexOfTagsJson);
        }
        final boolean _tmpTracked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTracked);
        _tmpTracked = _tmp == 1;
        final String _tmpLocationCode;
        if (_cursor.isNull(_cursorIndexOfLocationCode)) {
          _tmpLocationCode = null;
        } else {
          _tmpLocationCode = _cursor.getString(_cursorIndexOfLocationCode);
        }
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        final int _tmpMajor;
        _tmpMajor = _cursor.getInt(_cursorIndexOfMajor);
        final int _tmpMinor;
        _tmpMinor = _cursor.getInt(_cursorIndexOfMinor);
        final long _tmpMeshId;
        _tmpMeshId = _cursor.getLong(_cursorIndexOfMeshId);
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        _item = new GeofencePoint();
        _item.pointId = _tmpId;
        _item.pointName = _tmpPointName;
        _item.latitude = _tmpLatitude;
        _item.longitude = _tmpLongitude;
        _item.tagsJson = _tmpTagsJson;
        _item.tracked = _tmpTracked;
        _item.locationCode = _tmpLocationCode;
        _item.uuid = _tmpUuid;
        _item.major = _tmpMajor;
        _item.minor = _tmpMinor;
        _item.meshId = _tmpMeshId;
        _item.appId = _tmpAppId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public List<GeofencePoint> findByIds(List<Long> ids) {
    final StringBuilder _stringBuilder = new StringBuilder();
    // The IN list is built at call time because its length depends on the input; a null list
    // throws NullPointerException at `ids.size()`.
    _stringBuilder.append("SELECT * FROM IBeaconPointData WHERE id IN(");
    final int _inputSize = ids.size();
    // Writes one placeholder for each id, so the placeholder count always matches the number of
    // binds below.
    com.zalrotix.api.internal.db.SqlUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final com.zalrotix.api.internal.db.SqlQuery _statement = new com.zalrotix.api.internal.db.SqlQuery(_sql);
    // Bind indices start at 1 and follow list order; for example ids [7, 9] bind 7 to the first
    // placeholder and 9 to the second.
    int _argIndex = 1;
    for (Long _item : ids) {
      com.zalrotix.api.internal.db.Bindings.bind(_statement, _argIndex, _item);
      _argIndex ++;
    }
    // Matching is on `id` alone, so a point id stored under two app ids returns two rows, while an
    // id repeated in the input still matches each row only once.
    final Cursor _cursor = database.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfPointName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("lat");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("lng");
      final int _cursorIndexOfTagsJson = _cursor.getColumnIndexOrThrow("tags");
      final int _cursorIndexOfTracked = _cursor.getColumnIndexOrThrow("tracked");
      final int _cursorIndexOfLocationCode = _cursor.getColumnIndexOrThrow("location_code");
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("uuid");
      final int _cursorIndexOfMajor = _cursor.getColumnIndexOrThrow("major");
      final int _cursorIndexOfMinor = _cursor.getColumnIndexOrThrow("minor");
      final int _cursorIndexOfMeshId = _cursor.getColumnIndexOrThrow("mesh_id");
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appid");
      final List<GeofencePoint> _result = new ArrayList<GeofencePoint>();
      while(_cursor.moveToNext()) {
        final GeofencePoint _item_1;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpPointName;
        if (_cursor.isNull(_cursorIndexOfPointName)) {
          _tmpPointName = null;
        } else {
          _tmpPointName = _cursor.getString(_cursorIndexOfPointName);
        }
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final String _tmpTagsJson;
        if (_cursor.isNull(_cursorIndexOfTagsJson)) {
          _tmpTagsJson = null;
        } else {
          _tmpTagsJson = _cursor.getString(_cursorIndexOfTagsJson);
        }
        final boolean _tmpTracked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTracked);
        _tmpTracked = _tmp == 1;
        final String _tmpLocationCode;
        if (_cursor.isNull(_cursorIndexOfLocationCode)) {
          _tmpLocationCode = null;
        } else {
          _tmpLocationCode = _cursor.getString(_cursorIndexOfLocationCode);
        }
        final String _tmpUuid;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmpUuid = null;
        } else {
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        }
        final int _tmpMajor;
        _tmpMajor = _cursor.getInt(_cursorIndexOfMajor);
        final int _tmpMinor;
        _tmpMinor = _cursor.getInt(_cursorIndexOfMinor);
        final long _tmpMeshId;
        _tmpMeshId = _cursor.getLong(_cursorIndexOfMeshId);
        final int _tmpAppId;
        _tmpAppId = _cursor.getInt(_cursorIndexOfAppId);
        _item_1 = new GeofencePoint();
        _item_1.pointId = _tmpId;
        _item_1.pointName = _tmpPointName;
        _item_1.latitude = _tmpLatitude;
        _item_1.longitude = _tmpLongitude;
        _item_1.tagsJson = _tmpTagsJson;
        _item_1.tracked = _tmpTracked;
        _item_1.locationCode = _tmpLocationCode;
        _item_1.uuid = _tmpUuid;
        _item_1.major = _tmpMajor;
        _item_1.minor = _tmpMinor;
        _item_1.meshId = _tmpMeshId;
        _item_1.appId = _tmpAppId;
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public void deleteById(long meshId) {
    // The shared statement is taken before the transaction starts and given back in the finally
    // block, so a failed delete still returns it.
    final com.zalrotix.api.internal.db.SqlStatement _stmt = deleteByMeshIdStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      // The argument is bound to `mesh_id`, not to the `id` column, so every point of that mesh is
      // deleted for all app ids.
      com.zalrotix.api.internal.db.Bindings.bind(_stmt, _argIndex, meshId);
      _stmt.execute();
      // This call is reached only when execute returns normally; endTransaction below runs in
      // either case.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByMeshIdStatement.release(_stmt);
    }
  }

  @Override
  public void deleteByIdAndAppId(long meshId, int appId) {
    final com.zalrotix.api.internal.db.SqlStatement _stmt = deleteByMeshIdAndAppIdStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      com.zalrotix.api.internal.db.Bindings.bind(_stmt, _argIndex, meshId);
      _argIndex = 2;
      // The second placeholder is `appid`, which limits the delete to the points of that mesh
      // owned by this one app id.
      com.zalrotix.api.internal.db.Bindings.bind(_stmt, _argIndex, appId);
      _stmt.execute();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByMeshIdAndAppIdStatement.release(_stmt);
    }
  }

  @Override
  public void insertPoint(GeofencePoint point) {
    database.beginTransaction();
    try {
      // A point with the same `id` and `appid` as a stored row overwrites it, because the
      // adapter's SQL uses INSERT OR REPLACE.
      insertAdapter.insert(point);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    final com.zalrotix.api.internal.db.SqlStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      // No arguments are bound, because this statement clears the whole table.
      _stmt.execute();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void insertPoints(List<GeofencePoint> points) {
    database.beginTransaction();
    try {
      // The whole list is inserted inside one transaction; if any insert throws,
      // setTransactionSuccessful is never reached.
      insertAdapter.insertAll(points);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deletePoints(List<GeofencePoint> points) {
    database.beginTransaction();
    try {
      // Each point is deleted by its own `id` and `appid` pair, all inside this one transaction.
      deleteAdapter.handleAll(points);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
