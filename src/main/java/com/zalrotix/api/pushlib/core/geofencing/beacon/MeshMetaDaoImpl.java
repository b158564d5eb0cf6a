/*
 * Persists mesh metadata rows in the `MeshMeta` table, one Java object per row with six columns:
 * geohash, mesh_id, md5, update_date, access_date and appid. The constructor builds four reusable
 * write helpers on the shared database: an insert, an update, a delete keyed on geohash plus
 * appid, and a clear-all statement. The methods that change rows each run inside their own
 * transaction. The read methods build a fresh query, bind their arguments, copy each cursor row
 * into a new `MeshMeta` and close the cursor in a finally block. Every SQL string names the same
 * six columns, so adding or renaming a column means editing each query, each bind method and each
 * cursor-mapping block together.
 */
package com.zalrotix.api.pushlib.core.geofencing.beacon;

import android.database.Cursor;

import java.util.List;

public final class MeshMetaDaoImpl implements MeshMetaDao {
    
    /**
     * Shared by all adapters and queries below; every read and write in this class goes through
     * this one database object.
     */
    private final com.zalrotix.api.internal.db.BaseDatabase database;
    
    /**
     * Built once in the constructor and reused for every insert; it supplies the SQL and maps a
     * `MeshMeta` onto its placeholders.
     */
    private final com.zalrotix.api.internal.db.InsertAdapter<MeshMeta> insertionAdapter;
    
    /**
     * Reused for every update; its WHERE clause matches on geohash and appid, so those two fields
     * identify the row to change.
     */
    private final com.zalrotix.api.internal.db.DeleteOrUpdateAdapter<MeshMeta> updateAdapter;
    
    /**
     * Reused for deletes of individual objects, matched on the same geohash and appid pair as the
     * update.
     */
    private final com.zalrotix.api.internal.db.DeleteOrUpdateAdapter<MeshMeta> deleteAdapter;
    
    /**
     * Holds the statement that empties the table; deleteAll() acquires it and must release it
     * again.
     */
    private final com.zalrotix.api.internal.db.SharedStatement clearAllStatement;
    
    /**
     * All helpers are created here and only bound later, so constructing the DAO runs no SQL
     * itself.
     */
    public MeshMetaDaoImpl(com.zalrotix.api.internal.db.BaseDatabase database) {
        this.database = database;
        this.insertionAdapter =
                new com.zalrotix.api.internal.db.InsertAdapter<MeshMeta>(database) {
                    
                    @Override
                    protected String createQuery() {
                        // OR REPLACE means an insert that clashes with an existing row on a unique
                        // or primary-key constraint removes that row and writes the new one,
                        // instead of failing.
                        return "INSERT OR REPLACE INTO `MeshMeta`(`geohash`, `mesh_id`, `md5`, `update_date`, `access_date`, `appid`) VALUES (?, ?, ?, ?, ?, ?)";
                    }
                    
                    @Override
                    protected void bind(com.zalrotix.api.internal.db.SqlStatement statement, MeshMeta value) {
                        // Placeholder indexes are 1-based and must follow the column order in the
                        // INSERT list: geohash is 1 and appid is 6, so reordering either side
                        // without the other stores values in the wrong columns.
                        com.zalrotix.api.internal.db.Bindings.bind(statement, 1, value.geohash);
                        com.zalrotix.api.internal.db.Bindings.bind(statement, 2, value.meshId);
                        com.zalrotix.api.internal.db.Bindings.bind(statement, 3, value.md5);
                        com.zalrotix.api.internal.db.Bindings.bind(statement, 4, value.updateDate);
                        com.zalrotix.api.internal.db.Bindings.bind(statement, 5, value.accessDate);
                        com.zalrotix.api.internal.db.Bindings.bind(statement, 6, value.appId);
                    }
                };
        this.updateAdapter =
                new com.zalrotix.api.internal.db.DeleteOrUpdateAdapter<MeshMeta>(database) {
                    
                    @Override
                    protected String createQuery() {
                        // OR ABORT makes a constraint violation fail this statement; an update
                        // whose WHERE clause matches no row changes nothing and is not an error in
                        // SQL.
                        return "UPDATE OR ABORT `MeshMeta` SET `geohash` = ?,`mesh_id` = ?,`md5` = ?,`update_date` = ?,`access_date` = ?,`appid` = ? WHERE `geohash` = ? AND `appid` = ?";
                    }
                    
                    @Override
                    protected void bind(com.zalrotix.api.internal.db.SqlStatement statement, MeshMeta value) {
                        com.zalrotix.api.internal.db.Bindings.bind(statement, 1, value.geohash);
                        com.zalrotix.api.internal.db.Bindings.bind(statement, 2, value.meshId);
                        com.zalrotix.api.internal.db.Bindings.bind(statement, 3, value.md5);
                        com.zalrotix.api.internal.db.Bindings.bind(statement, 4, value.updateDate);
                        com.zalrotix.api.internal.db.Bindings.bind(statement, 5, value.accessDate);
                        com.zalrotix.api.internal.db.Bindings.bind(statement, 6, value.appId);
                        // Indexes 7 and 8 feed the WHERE clause with the same geohash and appid
                        // written in 1 and 6, so an update can never move a row to a new key;
                        // changing either key field needs a delete and an insert instead.
                        com.zalrotix.api.internal.db.Bindings.bind(statement, 7, value.geohash);
                        com.zalrotix.api.internal.db.Bindings.bind(statement, 8, value.appId);
                    }
                };
        this.deleteAdapter =
                new com.zalrotix.api.internal.db.DeleteOrUpdateAdapter<MeshMeta>(database) {
                    
                    @Override
                    protected String createQuery() {
                        // Only geohash and appid are bound, so the other fields of the passed
                        // object play no part in which row is deleted.
                        return "DELETE FROM `MeshMeta` WHERE `geohash` = ? AND `appid` = ?";
                    }
                    
                    @Override
                    protected void bind(com.zalrotix.api.internal.db.SqlStatement statement, MeshMeta value) {
                        com.zalrotix.api.internal.db.Bindings.bind(statement, 1, value.geohash);
                        com.zalrotix.api.internal.db.Bindings.bind(statement, 2, value.appId);
                    }
                };
        this.clearAllStatement =
                new com.zalrotix.api.internal.db.SharedStatement(database) {
                    
                    @Override
                    protected String createQuery() {
                        // Has no WHERE clause and no placeholders, so it removes every row
                        // whatever its appid.
                        return "DELETE FROM MeshMeta";
                    }
                };
    }
    
    @Override
    public MeshMeta findByGeohash(String geohash) {
        final com.zalrotix.api.internal.db.SqlQuery _statement =
                new com.zalrotix.api.internal.db.SqlQuery(
                        "SELECT * FROM MeshMeta WHERE geohash = ?");
        // The geohash is matched with plain equality and appid is not filtered, so rows stored
        // under several appids all qualify.
        com.zalrotix.api.internal.db.Bindings.bind(_statement, 1, geohash);
        // The cursor must be closed on every path; the try block that follows guarantees this even
        // if a column lookup throws.
        Cursor _cursor = database.query(_statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when the result has no such
            // column, so a schema rename surfaces here rather than as silently wrong data.
            final int _cursorIndexOfGeohash =
                    _cursor.getColumnIndexOrThrow("geohash");
            final int _cursorIndexOfMeshId =
                    _cursor.getColumnIndexOrThrow("mesh_id");
            final int _cursorIndexOfMd5 =
                    _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfUpdateDate =
                    _cursor.getColumnIndexOrThrow("update_date");
            final int _cursorIndexOfAccessDate =
                    _cursor.getColumnIndexOrThrow("access_date");
            final int _cursorIndexOfAppId =
                    _cursor.getColumnIndexOrThrow("appid");
            final com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta _result;
            // moveToFirst returns false on an empty result; otherwise only the first row is read.
            // With no ORDER BY, which row comes first when several appids share the geohash is not
            // fixed.
            if (_cursor.moveToFirst()) {
                _result = new com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta();
                // Text columns are checked with isNull so that an SQL NULL becomes a Java null
                // rather than whatever getString would return.
                _result.geohash =
                        _cursor.isNull(_cursorIndexOfGeohash) ? null : _cursor.getString(_cursorIndexOfGeohash);
                // The numeric columns are read without an isNull check, so their mapping does not
                // distinguish an SQL NULL from a real value.
                _result.meshId = _cursor.getLong(_cursorIndexOfMeshId);
                _result.md5 =
                        _cursor.isNull(_cursorIndexOfMd5) ? null : _cursor.getString(_cursorIndexOfMd5);
                _result.updateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
                _result.accessDate = _cursor.getLong(_cursorIndexOfAccessDate);
                _result.appId = _cursor.getInt(_cursorIndexOfAppId);
            } else {
                // No match yields null rather than an exception, so callers must check the result.
                _result = null;
            }
            return _result;
        } finally {
            // Closing in finally releases the cursor both after a normal return and after an
            // exception from the mapping code.
            _cursor.close();
        }
    }
    
    @Override
    public MeshMeta findByGeohashAndAppId(String geohash,
            int appId) {
        final com.zalrotix.api.internal.db.SqlQuery _statement =
                new com.zalrotix.api.internal.db.SqlQuery(
                        "SELECT * FROM MeshMeta WHERE geohash = ? AND appid = ?");
        com.zalrotix.api.internal.db.Bindings.bind(_statement, 1, geohash);
        // Adding appid narrows the lookup to one application, so for example geohash "u09" with
        // appid 2 ignores a "u09" row stored under appid 1.
        com.zalrotix.api.internal.db.Bindings.bind(_statement, 2, appId);
        Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfGeohash =
                    _cursor.getColumnIndexOrThrow("geohash");
            final int _cursorIndexOfMeshId =
                    _cursor.getColumnIndexOrThrow("mesh_id");
            final int _cursorIndexOfMd5 =
                    _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfUpdateDate =
                    _cursor.getColumnIndexOrThrow("update_date");
            final int _cursorIndexOfAccessDate =
                    _cursor.getColumnIndexOrThrow("access_date");
            final int _cursorIndexOfAppId =
                    _cursor.getColumnIndexOrThrow("appid");
            final com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta _result;
            if (_cursor.moveToFirst()) {
                _result = new com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta();
                _result.geohash =
                        _cursor.isNull(_cursorIndexOfGeohash) ? null : _cursor.getString(_cursorIndexOfGeohash);
                _result.meshId = _cursor.getLong(_cursorIndexOfMeshId);
                _result.md5 =
                        _cursor.isNull(_cursorIndexOfMd5) ? null : _cursor.getString(_cursorIndexOfMd5);
                _result.updateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
                _result.accessDate = _cursor.getLong(_cursorIndexOfAccessDate);
                _result.appId = _cursor.getInt(_cursorIndexOfAppId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
    
    @Override
    public List<MeshMeta> getAll() {
        final com.zalrotix.api.internal.db.SqlQuery _statement =
                new com.zalrotix.api.internal.db.SqlQuery("SELECT * FROM MeshMeta");
        Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfGeohash =
                    _cursor.getColumnIndexOrThrow("geohash");
            final int _cursorIndexOfMeshId =
                    _cursor.getColumnIndexOrThrow("mesh_id");
            final int _cursorIndexOfMd5 =
                    _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfUpdateDate =
                    _cursor.getColumnIndexOrThrow("update_date");
            final int _cursorIndexOfAccessDate =
                    _cursor.getColumnIndexOrThrow("access_date");
            final int _cursorIndexOfAppId =
                    _cursor.getColumnIndexOrThrow("appid");
            final java.util.List<com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta> _result = new java.util.ArrayList<com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta>();
            // The cursor starts before the first row, so moveToNext visits each row exactly once;
            // an empty table gives an empty list, never null.
            while (_cursor.moveToNext()) {
                final com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta _item;
                _item = new com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta();
                _item.geohash =
                        _cursor.isNull(_cursorIndexOfGeohash) ? null : _cursor.getString(_cursorIndexOfGeohash);
                _item.meshId = _cursor.getLong(_cursorIndexOfMeshId);
                _item.md5 =
                        _cursor.isNull(_cursorIndexOfMd5) ? null : _cursor.getString(_cursorIndexOfMd5);
                _item.updateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
                _item.accessDate = _cursor.getLong(_cursorIndexOfAccessDate);
                _item.appId = _cursor.getInt(_cursorIndexOfAppId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
    
    // Returns at most the given number of entries, least recently accessed first.
    @Override
    public List<MeshMeta> findByAccessDate(long date) {
        // The parameter, despite its name, feeds the LIMIT clause; with access_date ascending, a
        // value of 3 returns the three rows whose access_date is lowest.
        final com.zalrotix.api.internal.db.SqlQuery _statement =
                new com.zalrotix.api.internal.db.SqlQuery(
                        "SELECT * FROM MeshMeta ORDER BY access_date ASC LIMIT ?");
        // In SQLite a negative LIMIT means no upper bound, so passing -1 returns every row in
        // access order.
        com.zalrotix.api.internal.db.Bindings.bind(_statement, 1, date);
        Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfGeohash =
                    _cursor.getColumnIndexOrThrow("geohash");
            final int _cursorIndexOfMeshId =
                    _cursor.getColumnIndexOrThrow("mesh_id");
            final int _cursorIndexOfMd5 =
                    _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfUpdateDate =
                    _cursor.getColumnIndexOrThrow("update_date");
            final int _cursorIndexOfAccessDate =
                    _cursor.getColumnIndexOrThrow("access_date");
            final int _cursorIndexOfAppId =
                    _cursor.getColumnIndexOrThrow("appid");
            final java.util.List<com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta> _result = new java.util.ArrayList<com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta>();
            while (_cursor.moveToNext()) {
                final com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta _item;
                _item = new com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta();
                _item.geohash =
                        _cursor.isNull(_cursorIndexOfGeohash) ? null : _cursor.getString(_cursorIndexOfGeohash);
                _item.meshId = _cursor.getLong(_cursorIndexOfMeshId);
                _item.md5 =
                        _cursor.isNull(_cursorIndexOfMd5) ? null : _cursor.getString(_cursorIndexOfMd5);
                _item.updateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
                _item.accessDate = _cursor.getLong(_cursorIndexOfAccessDate);
                _item.appId = _cursor.getInt(_cursorIndexOfAppId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
    
    @Override
    public void insert(MeshMeta meshMeta) {
        // The insert runs in its own transaction; if the adapter throws, setTransactionSuccessful
        // is skipped, and endTransaction still runs in the finally block.
        database.beginTransaction();
        try {
            insertionAdapter.insert(meshMeta);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
    
    // Deletes all given entries in one transaction.
    @Override
    public void deleteAll(List<MeshMeta> enclosersAreas) {
        database.beginTransaction();
        try {
            // All deletes share one transaction, so the list is removed as a unit; each element is
            // matched on its geohash and appid only.
            deleteAdapter.handleAll(enclosersAreas);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
    
    // Returns the highest mesh_id, or 0 when the table is empty.
    @Override
    public long getMaxMeshId() {
        final com.zalrotix.api.internal.db.SqlQuery _statement =
                new com.zalrotix.api.internal.db.SqlQuery(
                        "SELECT mesh_id FROM MeshMeta ORDER BY mesh_id DESC LIMIT 1");
        Cursor _cursor = database.query(_statement);
        try {
            final long _result;
            // The query selects a single column, so index 0 is mesh_id; an empty table leaves
            // moveToFirst false and takes the 0 branch.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
    
    @Override
    public List<MeshMeta> findByGeohashPrefix(String geohash) {
        final com.zalrotix.api.internal.db.SqlQuery _statement =
                new com.zalrotix.api.internal.db.SqlQuery(
                        "SELECT * FROM MeshMeta WHERE geohash LIKE ?");
        // The argument is used as the LIKE pattern as given, so a prefix search needs the caller
        // to append "%" (for example "u0%" matches "u09" and "u0d"). Without a wildcard this acts
        // as an equality test, ASCII case-insensitive under SQLite's default LIKE, and any "_" or
        // "%" in the argument acts as a wildcard.
        com.zalrotix.api.internal.db.Bindings.bind(_statement, 1, geohash);
        Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfGeohash =
                    _cursor.getColumnIndexOrThrow("geohash");
            final int _cursorIndexOfMeshId =
                    _cursor.getColumnIndexOrThrow("mesh_id");
            final int _cursorIndexOfMd5 =
                    _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfUpdateDate =
                    _cursor.getColumnIndexOrThrow("update_date");
            final int _cursorIndexOfAccessDate =
                    _cursor.getColumnIndexOrThrow("access_date");
            final int _cursorIndexOfAppId =
                    _cursor.getColumnIndexOrThrow("appid");
            final java.util.List<com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta> _result = new java.util.ArrayList<com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta>();
            while (_cursor.moveToNext()) {
                final com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta _item;
                _item = new com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta();
                _item.geohash =
                        _cursor.isNull(_cursorIndexOfGeohash) ? null : _cursor.getString(_cursorIndexOfGeohash);
                _item.meshId = _cursor.getLong(_cursorIndexOfMeshId);
                _item.md5 =
                        _cursor.isNull(_cursorIndexOfMd5) ? null : _cursor.getString(_cursorIndexOfMd5);
                _item.updateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
                _item.accessDate = _cursor.getLong(_cursorIndexOfAccessDate);
                _item.appId = _cursor.getInt(_cursorIndexOfAppId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
    
    @Override
    public List<MeshMeta> findByGeohashPrefixAndAppId(String geohash,
            int appId) {
        final com.zalrotix.api.internal.db.SqlQuery _statement =
                new com.zalrotix.api.internal.db.SqlQuery(
                        "SELECT * FROM MeshMeta WHERE geohash LIKE ? AND appid = ?");
        // The same pattern rules as findByGeohashPrefix apply to the geohash; appid is compared
        // exactly.
        com.zalrotix.api.internal.db.Bindings.bind(_statement, 1, geohash);
        com.zalrotix.api.internal.db.Bindings.bind(_statement, 2, appId);
        Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfGeohash =
                    _cursor.getColumnIndexOrThrow("geohash");
            final int _cursorIndexOfMeshId =
                    _cursor.getColumnIndexOrThrow("mesh_id");
            final int _cursorIndexOfMd5 =
                    _cursor.getColumnIndexOrThrow("md5");
            final int _cursorIndexOfUpdateDate =
                    _cursor.getColumnIndexOrThrow("update_date");
            final int _cursorIndexOfAccessDate =
                    _cursor.getColumnIndexOrThrow("access_date");
            final int _cursorIndexOfAppId =
                    _cursor.getColumnIndexOrThrow("appid");
            final java.util.List<com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta> _result = new java.util.ArrayList<com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta>();
            while (_cursor.moveToNext()) {
                final com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta _item;
                _item = new com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta();
                _item.geohash =
                        _cursor.isNull(_cursorIndexOfGeohash) ? null : _cursor.getString(_cursorIndexOfGeohash);
                _item.meshId = _cursor.getLong(_cursorIndexOfMeshId);
                _item.md5 =
                        _cursor.isNull(_cursorIndexOfMd5) ? null : _cursor.getString(_cursorIndexOfMd5);
                _item.updateDate = _cursor.getLong(_cursorIndexOfUpdateDate);
                _item.accessDate = _cursor.getLong(_cursorIndexOfAccessDate);
                _item.appId = _cursor.getInt(_cursorIndexOfAppId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
    
    // Updates the entry matched by its geohash and appid.
    @Override
    public void update(MeshMeta enclosersArea) {
        database.beginTransaction();
        try {
            // The adapter binds the object's own geohash and appid as the WHERE key, so an object
            // whose key fields were changed after loading updates a different row, or none.
            updateAdapter.handle(enclosersArea);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
    
    @Override
    public long countDistinctGeohash() {
        final com.zalrotix.api.internal.db.SqlQuery _statement =
                new com.zalrotix.api.internal.db.SqlQuery(
                        "SELECT COUNT(DISTINCT geohash) FROM MeshMeta");
        Cursor _cursor = database.query(_statement);
        try {
            final long _result;
            // COUNT always returns one row, so this branch is normally taken; NULL geohash values
            // are not counted. With rows ("u09", appid 1), ("u09", appid 2) and ("u0d", appid 1)
            // the result is 2.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
    
    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction starts, and must be handed back through
        // release in the finally block below.
        final com.zalrotix.api.internal.db.SqlStatement _stmt =
                clearAllStatement.acquire();
        database.beginTransaction();
        try {
            // Removes every row in a single statement, unlike the list overload, which deletes
            // objects one key at a time.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Released after endTransaction and inside finally, so the shared statement is
            // returned even when the delete throws.
            clearAllStatement.release(_stmt);
        }
    }
}
