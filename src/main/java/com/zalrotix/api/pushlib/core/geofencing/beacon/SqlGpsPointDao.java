/*
 * Stores and reads GpsPointRecord rows in the GpsPointData table. The constructor builds the
 * insert and delete adapters and the shared delete statements once. Every read copies each cursor
 * row into a new record and closes the cursor in a finally block. Every write wraps a single
 * adapter call or statement in a transaction. That transaction is marked successful only if the
 * call returns without throwing.
 */
package com.zalrotix.api.pushlib.core.geofencing.beacon;

import android.database.Cursor;

import com.zalrotix.api.internal.db.Bindings;
import com.zalrotix.api.internal.db.BaseDatabase;
import com.zalrotix.api.internal.db.DeleteOrUpdateAdapter;
import com.zalrotix.api.internal.db.InsertAdapter;
import com.zalrotix.api.internal.db.SqlQuery;
import com.zalrotix.api.internal.db.SharedStatement;
import com.zalrotix.api.internal.db.SqlUtil;
import com.zalrotix.api.internal.db.SqlStatement;

import java.util.ArrayList;
import java.util.List;

public final class SqlGpsPointDao implements GpsPointDao {
    /**
     * The one database that every adapter, statement and query in this class runs against.
     */
    private final BaseDatabase __db;

    /**
     * Writes all ten columns of a record in a single statement.
     */
    private final InsertAdapter<GpsPointRecord> __insertionAdapterOfGpsPointRecord;
    /**
     * Matches rows on both id and appid, so deleting a record removes only the row stored for that
     * record's own app.
     */
    private final DeleteOrUpdateAdapter<GpsPointRecord> __deletionAdapterOfGpsPointRecord;
    private final SharedStatement __preparedStmtOfDeleteMesh;
    private final SharedStatement __preparedStmtOfDeleteMeshApp;
    private final SharedStatement __preparedStmtOfDeleteAll;

    public SqlGpsPointDao(BaseDatabase db) {
        this.__db = db;
        this.__insertionAdapterOfGpsPointRecord = new InsertAdapter<GpsPointRecord>(db) {
            @Override
            protected String createQuery() {
                // INSERT OR REPLACE makes SQLite drop any existing row that conflicts on a
                // uniqueness constraint and then insert the new one, so re-inserting a point
                // overwrites it instead of failing.
                return "INSERT OR REPLACE INTO `GpsPointData`(`id`, `name`, `lat`, `lng`, `tags`, `tracked`, `location_code`, `radius`, `mesh_id`, `appid`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            }

            @Override
            protected void bind(
                    SqlStatement statement, GpsPointRecord microGeofencePointRecord
            ) {
                // Positions are 1-based and must follow the column order of the INSERT text: id is
                // 1 and appid is 10.
                Bindings.bind(statement, 1, microGeofencePointRecord.id);
                Bindings.bind(statement, 2, microGeofencePointRecord.name);
                Bindings.bind(statement, 3, microGeofencePointRecord.latitude);
                Bindings.bind(statement, 4, microGeofencePointRecord.longitude);
                Bindings.bind(statement, 5, microGeofencePointRecord.tags);
                // On reading, only a stored integer of 1 comes back as true.
                Bindings.bind(statement, 6, microGeofencePointRecord.tracked);
                Bindings.bind(statement, 7, microGeofencePointRecord.locationCode);
                Bindings.bind(statement, 8, microGeofencePointRecord.radius);
                Bindings.bind(statement, 9, microGeofencePointRecord.meshId);
                Bindings.bind(statement, 10, microGeofencePointRecord.appId);
            }
        };
        this.__deletionAdapterOfGpsPointRecord = new DeleteOrUpdateAdapter<GpsPointRecord>(db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM `GpsPointData` WHERE `id` = ? AND `appid` = ?";
            }

            @Override
            protected void bind(SqlStatement statement, GpsPointRecord microGeofencePointRecord) {
                // The bind order here matches the WHERE clause: id first, appid second.
                Bindings.bind(statement, 1, microGeofencePointRecord.id);
                Bindings.bind(statement, 2, microGeofencePointRecord.appId);
            }
        };
        // Removes every row of one mesh, whatever its appid.
        this.__preparedStmtOfDeleteMesh = new SharedStatement(db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM GpsPointData WHERE mesh_id = ?";
            }
        };
        // Narrows the mesh delete to the rows of one app.
        this.__preparedStmtOfDeleteMeshApp = new SharedStatement(db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM GpsPointData WHERE mesh_id = ? AND appid = ?";
            }
        };
        // Empties the table with no WHERE clause.
        this.__preparedStmtOfDeleteAll = new SharedStatement(db) {
            @Override
            protected String createQuery() {
                return "DELETE FROM GpsPointData";
            }
        };
    }

    @Override
    public List<GpsPointRecord> getAll() {
        // Has no bound parameters and no ORDER BY, so the result holds every row in an order
        // SQLite chooses.
        SqlQuery sql = new SqlQuery("SELECT * FROM GpsPointData");
        Cursor cursor = this.__db.query(sql);
        try {
            // The column indexes are looked up once, before the loop. getColumnIndexOrThrow throws
            // IllegalArgumentException on a missing column before any row is read.
            int columnIndexOrThrow_id = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow_name = cursor.getColumnIndexOrThrow("name");
            int columnIndexOrThrow_latitude = cursor.getColumnIndexOrThrow("lat");
            int columnIndexOrThrow_longitude = cursor.getColumnIndexOrThrow("lng");
            int columnIndexOrThrow_tags = cursor.getColumnIndexOrThrow("tags");
            int columnIndexOrThrow_tracked = cursor.getColumnIndexOrThrow("tracked");
            int columnIndexOrThrow_location_code = cursor.getColumnIndexOrThrow("location_code");
            int columnIndexOrThrow_radius = cursor.getColumnIndexOrThrow("radius");
            int columnIndexOrThrow_mesh_id = cursor.getColumnIndexOrThrow("mesh_id");
            int columnIndexOrThrow_app_id = cursor.getColumnIndexOrThrow("appid");
            List<GpsPointRecord> arrayList = new ArrayList<GpsPointRecord>();
            // The cursor starts before the first row, so an empty table gives an empty list, not
            // null.
            while (cursor.moveToNext()) {
                GpsPointRecord microGeofencePointRecord = new GpsPointRecord();
                microGeofencePointRecord.id = cursor.getLong(columnIndexOrThrow_id);
                // The nullable text columns are checked with isNull, so a stored NULL becomes a
                // Java null.
                microGeofencePointRecord.name = cursor.isNull(columnIndexOrThrow_name) ? null : cursor.getString(columnIndexOrThrow_name);
                microGeofencePointRecord.latitude = cursor.getDouble(columnIndexOrThrow_latitude);
                microGeofencePointRecord.longitude = cursor.getDouble(columnIndexOrThrow_longitude);
                microGeofencePointRecord.tags = cursor.isNull(columnIndexOrThrow_tags) ? null : cursor.getString(columnIndexOrThrow_tags);
                // Any stored value other than 1, including 0 or 2, gives false.
                microGeofencePointRecord.tracked = cursor.getInt(columnIndexOrThrow_tracked) == 1;
                microGeofencePointRecord.locationCode = cursor.isNull(columnIndexOrThrow_location_code) ? null : cursor.getString(columnIndexOrThrow_location_code);
                microGeofencePointRecord.radius = cursor.getInt(columnIndexOrThrow_radius);
                microGeofencePointRecord.meshId = cursor.getLong(columnIndexOrThrow_mesh_id);
                microGeofencePointRecord.appId = cursor.getInt(columnIndexOrThrow_app_id);

                arrayList.add(microGeofencePointRecord);
            }
            return arrayList;
        } finally {
            // Runs even when a column lookup or a read throws, so the cursor is never left open.
            cursor.close();
        }
    }

    @Override
    public List<GpsPointRecord> findNearby(double latitude, double longitude) {
        // Selects a square box 0.02 degrees wide on each side of the given point, with no distance
        // check. For latitude 35.68 and longitude 139.76, the box covers lat 35.66 to 35.70 and
        // lng 139.74 to 139.78. The edges are included.
        SqlQuery sql = new SqlQuery("SELECT * FROM GpsPointData WHERE (lat >= ? -0.02 AND lat <= ? +0.02 AND lng >= ? -0.02 AND lng <= ? +0.02)");
        // The placeholders appear as lat, lat, lng, lng in the SQL text, so the latitude is bound
        // at positions 1 and 2 and the longitude at 3 and 4.
        int index = 1;
        Bindings.bind(sql, index, latitude);
        index = (index + 1);
        Bindings.bind(sql, index, latitude);
        index = (index + 1);
        Bindings.bind(sql, index, longitude);
        index = (index + 1);
        Bindings.bind(sql, index, longitude);
        // The row mapping below repeats the one in getAll, so a schema change must be made in all
        // three read methods.
        Cursor cursor = this.__db.query(sql);
        try {
            int columnIndexOrThrow_id = cursor.getColumnIndexOrThrow("id");
            int columnIndexOrThrow_name = cursor.getColumnIndexOrThrow("name");
            int columnIndexOrThrow_latitude = cursor.getColumnIndexOrThrow("lat");
            int columnIndexOrThrow_longitude = cursor.getColumnIndexOrThrow("lng");
            int columnIndexOrThrow_tags = cursor.getColumnIndexOrThrow("tags");
            int columnIndexOrThrow_tracked = cursor.getColumnIndexOrThrow("tracked");
            int columnIndexOrThrow_location_code = cursor.getColumnIndexOrThrow("location_code");
            int columnIndexOrThrow_radius = cursor.getColumnIndexOrThrow("radius");
            int columnIndexOrThrow_mesh_id = cursor.getColumnIndexOrThrow("mesh_id");
            int columnIndexOrThrow_app_id = cursor.getColumnIndexOrThrow("appid");
            List<GpsPointRecord> arrayList = new ArrayList<GpsPointRecord>();
            while (cursor.moveToNext()) {
                GpsPointRecord microGeofencePointRecord = new GpsPointRecord();
                microGeofencePointRecord.id = cursor.getLong(columnIndexOrThrow_id);
                microGeofencePointRecord.name = cursor.isNull(columnIndexOrThrow_name) ? null : cursor.getString(columnIndexOrThrow_name);
                microGeofencePointRecord.latitude = cursor.getDouble(columnIndexOrThrow_latitude);
                microGeofencePointRecord.longitude = cursor.getDouble(columnIndexOrThrow_longitude);
                microGeofencePointRecord.tags = cursor.isNull(columnIndexOrThrow_tags) ? null : cursor.getString(columnIndexOrThrow_tags);
                microGeofencePointRecord.tracked = cursor.getInt(columnIndexOrThrow_tracked) == 1;
                microGeofencePointRecord.locationCode = cursor.isNull(columnIndexOrThrow_location_code) ? null : cursor.getString(columnIndexOrThrow_location_code);
                microGeofencePointRecord.radius = cursor.getInt(columnIndexOrThrow_radius);
                microGeofencePointRecord.meshId = cursor.getLong(columnIndexOrThrow_mesh_id);
                microGeofencePointRecord.appId = cursor.getInt(columnIndexOrThrow_app_id);

                arrayList.add(microGeofencePointRecord);
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    @Override
    public List<GpsPointRecord> findByIds(List<Long> list) {
        // Matches the id column.
        return findIn("id", list);
    }

    @Override
    public List<GpsPointRecord> findByMeshIds(List<Long> list) {
        // Matches the mesh_id column, so the result can hold many points for each id given.
        return findIn("mesh_id", list);
    }

    private List<GpsPointRecord> findIn(String column, List<Long> list) {
        StringBuilder stringBuilder = new StringBuilder();
        // The column name is spliced into the SQL text instead of being bound. It is only ever
        // passed the fixed names id and mesh_id.
        stringBuilder.append("SELECT * FROM GpsPointData WHERE " + column + " IN(");
        // Adds one placeholder for each list element, so a list of three ids gives three
        // placeholders, bound at positions 1 to 3 below.
        SqlUtil.appendPlaceholders(stringBuilder, list.size());
        stringBuilder.append(")");
        SqlQuery acquire = new SqlQuery(stringBuilder.toString());
        int index = 1;
        for (Long l : list) {
            // The bind position follows the list's iteration order, which keeps each value matched
            // to its own placeholder.
            Bindings.bind(acquire, index, l);
            index++;
        }
        // Unlike getAll, the cursor here is named query. The close in finally below still applies.
        Cursor query = this.__db.query(acquire);
        try {
            int columnIndexOrThrow_id = query.getColumnIndexOrThrow("id");
            int columnIndexOrThrow_name = query.getColumnIndexOrThrow("name");
            int columnIndexOrThrow_latitude = query.getColumnIndexOrThrow("lat");
            int columnIndexOrThrow_longitude = query.getColumnIndexOrThrow("lng");
            int columnIndexOrThrow_tags = query.getColumnIndexOrThrow("tags");
            int columnIndexOrThrow_tracked = query.getColumnIndexOrThrow("tracked");
            int columnIndexOrThrow_location_code = query.getColumnIndexOrThrow("location_code");
            int columnIndexOrThrow_radius = query.getColumnIndexOrThrow("radius");
            int columnIndexOrThrow_mesh_id = query.getColumnIndexOrThrow("mesh_id");
            int columnIndexOrThrow_app_id = query.getColumnIndexOrThrow("appid");
            List<GpsPointRecord> arrayList = new ArrayList<GpsPointRecord>();
            while (query.moveToNext()) {
                GpsPointRecord microGeofencePointRecord = new GpsPointRecord();
                microGeofencePointRecord.id = query.getLong(columnIndexOrThrow_id);
                microGeofencePointRecord.name = query.isNull(columnIndexOrThrow_name) ? null : query.getString(columnIndexOrThrow_name);
                microGeofencePointRecord.latitude = query.getDouble(columnIndexOrThrow_latitude);
                microGeofencePointRecord.longitude = query.getDouble(columnIndexOrThrow_longitude);
                microGeofencePointRecord.tags = query.isNull(columnIndexOrThrow_tags) ? null : query.getString(columnIndexOrThrow_tags);
                microGeofencePointRecord.tracked = query.getInt(columnIndexOrThrow_tracked) == 1;
                microGeofencePointRecord.locationCode = query.isNull(columnIndexOrThrow_location_code) ? null : query.getString(columnIndexOrThrow_location_code);
                microGeofencePointRecord.radius = query.getInt(columnIndexOrThrow_radius);
                microGeofencePointRecord.meshId = query.getLong(columnIndexOrThrow_mesh_id);
                microGeofencePointRecord.appId = query.getInt(columnIndexOrThrow_app_id);
                arrayList.add(microGeofencePointRecord);
            }
            return arrayList;
        } finally {
            query.close();
        }
    }

    @Override
    public void insert(GpsPointRecord microGeofencePointRecord) {
        // Putting even a single insert in a transaction means it is committed only if the adapter
        // call returns normally.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfGpsPointRecord.insert(microGeofencePointRecord);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteById(long mesh_id) {
        // The statement is acquired before the transaction begins. It is released in finally,
        // after the transaction ends, even when the delete throws.
        SqlStatement acquire = this.__preparedStmtOfDeleteMesh.acquire();
        this.__db.beginTransaction();
        try {
            // The value is bound again on each call, so the statement's earlier value does not
            // carry over.
            Bindings.bind(acquire, 1, mesh_id);
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteMesh.release(acquire);
        }
    }

    @Override
    public void deleteByIdAndAppId(long mesh_id, int app_id) {
        SqlStatement acquire = this.__preparedStmtOfDeleteMeshApp.acquire();
        this.__db.beginTransaction();
        try {
            Bindings.bind(acquire, 1, mesh_id);
            Bindings.bind(acquire, 2, app_id);
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteMeshApp.release(acquire);
        }
    }

    @Override
    public void deleteAll() {
        // Takes no bound values. It only runs the fixed DELETE, inside a transaction.
        SqlStatement acquire = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(acquire);
        }
    }

    @Override
    public void insertAll(List<GpsPointRecord> list) {
        // The whole list is inserted in one transaction. If any row throws,
        // setTransactionSuccessful is skipped, and the batch is not marked successful.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfGpsPointRecord.insertAll(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void replaceAll(List<GpsPointRecord> list) {
        this.__db.beginTransaction();
        try {
            // The deletion adapter runs its bound DELETE once for each record in the list, all
            // inside this single transaction.
            this.__deletionAdapterOfGpsPointRecord.handleAll(list);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }
}
