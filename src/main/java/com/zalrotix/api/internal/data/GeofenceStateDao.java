/*
 * Reads and writes the GeofenceState table of a DbSession, mapping each row to a GeofenceState
 * through read and each state to its bound values through row and key.
 */
package com.zalrotix.api.internal.data;

import android.database.Cursor;

import com.zalrotix.api.internal.db.BaseDatabase;
import com.zalrotix.api.internal.db.GeofenceState;

import java.util.List;

/**
 * Table GeofenceState: the in/out state of GPS points.
 */
public class GeofenceStateDao extends SessionDao<GeofenceState> {

    GeofenceStateDao(BaseDatabase database) {
        super(database);
    }

    public List<GeofenceState> getAll() {
        return query("SELECT * FROM GeofenceState");
    }

    /**
     * @return the state of the point, or null
     */
    public GeofenceState findByPointId(long pointId) {
        // point_id is the primary key, so at most one row comes back.
        List<GeofenceState> states = query("SELECT * FROM GeofenceState WHERE point_id = ?", pointId);
        return states.isEmpty() ? null : states.get(0);
    }

    /**
     * Inserts the states or replaces the stored ones of the same points.
     */
    public void save(List<GeofenceState> states) {
        // Because point_id is the primary key, saving a state for a stored point overwrites its
        // inside flag and entry time.
        writeEach("INSERT OR REPLACE INTO GeofenceState (point_id, inside, entered_at) VALUES (?, ?, ?)", states, false);
    }

    public void delete(List<GeofenceState> states) {
        writeEach("DELETE FROM GeofenceState WHERE point_id = ?", states, true);
    }

    public void deleteAll() {
        execute("DELETE FROM GeofenceState");
    }

    @Override
    GeofenceState read(Cursor cursor) {
        GeofenceState state = new GeofenceState();
        state.pointId = cursor.getLong(cursor.getColumnIndexOrThrow("point_id"));
        // Any nonzero stored value reads as inside.
        state.inside = cursor.getInt(cursor.getColumnIndexOrThrow("inside")) != 0;
        state.enteredAt = cursor.getLong(cursor.getColumnIndexOrThrow("entered_at"));
        return state;
    }

    @Override
    Object[] row(GeofenceState state) {
        // Order matches save's column list: point id, inside, entered-at.
        return new Object[]{state.pointId, state.inside, state.enteredAt};
    }

    @Override
    Object[] key(GeofenceState state) {
        // Just the point id, the one value delete's statement takes.
        return new Object[]{state.pointId};
    }
}
