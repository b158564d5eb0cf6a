/*
 * Reads and writes the PointState table of a DbSession: read turns a row into a PointState, and
 * row and key give the values bound for a state.
 */
package com.zalrotix.api.internal.data;

import android.database.Cursor;

import com.zalrotix.api.internal.db.BaseDatabase;

import java.util.List;

/**
 * Table PointState: the in/out state of beacon points.
 */
public class PointStateDao extends SessionDao<PointState> {

    PointStateDao(BaseDatabase database) {
        super(database);
    }

    public List<PointState> getAll() {
        return query("SELECT * FROM PointState");
    }

    /**
     * Inserts the states or replaces the stored ones of the same points.
     */
    public void save(List<PointState> states) {
        // point_id is the primary key, so saving a state for a stored point replaces its whole
        // row, counters included.
        writeEach("INSERT OR REPLACE INTO PointState (point_id, point_type, inside, enter_time, rssi, detect_count) VALUES (?, ?, ?, ?, ?, ?)", states, false);
    }

    public void delete(List<PointState> states) {
        writeEach("DELETE FROM PointState WHERE point_id = ?", states, true);
    }

    public void clear() {
        execute("DELETE FROM PointState");
    }

    @Override
    PointState read(Cursor cursor) {
        PointState state = new PointState();
        state.pointId = cursor.getLong(cursor.getColumnIndexOrThrow("point_id"));
        state.pointType = cursor.getInt(cursor.getColumnIndexOrThrow("point_type"));
        // inside stays the stored integer, unlike GeofenceStateDao, which turns it into a boolean.
        state.inside = cursor.getInt(cursor.getColumnIndexOrThrow("inside"));
        state.enterTime = cursor.getLong(cursor.getColumnIndexOrThrow("enter_time"));
        state.rssi = cursor.getInt(cursor.getColumnIndexOrThrow("rssi"));
        state.detectCount = cursor.getInt(cursor.getColumnIndexOrThrow("detect_count"));
        return state;
    }

    @Override
    Object[] row(PointState state) {
        // Same order as save's column list.
        return new Object[]{state.pointId, state.pointType, state.inside, state.enterTime, state.rssi, state.detectCount};
    }

    @Override
    Object[] key(PointState state) {
        // Only the point id, matching the single placeholder of delete.
        return new Object[]{state.pointId};
    }
}
