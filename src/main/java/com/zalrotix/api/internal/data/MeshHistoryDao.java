/*
 * Lists and clears the mesh ids in the MeshHistory table, one row per mesh since mesh_id is the
 * primary key.
 */
package com.zalrotix.api.internal.data;

import android.database.Cursor;

import com.zalrotix.api.internal.db.BaseDatabase;

import java.util.List;

/**
 * Table MeshHistory: meshes whose points still await their push.
 */
public class MeshHistoryDao extends SessionDao<MeshHistory> {

    MeshHistoryDao(BaseDatabase database) {
        super(database);
    }

    public List<MeshHistory> getAll() {
        return query("SELECT * FROM MeshHistory");
    }

    public void deleteAll() {
        execute("DELETE FROM MeshHistory");
    }

    @Override
    MeshHistory read(Cursor cursor) {
        MeshHistory history = new MeshHistory();
        history.meshId = cursor.getLong(cursor.getColumnIndexOrThrow("mesh_id"));
        return history;
    }

    @Override
    Object[] row(MeshHistory history) {
        return new Object[]{history.meshId};
    }

    @Override
    Object[] key(MeshHistory history) {
        // The mesh id serves as both row and key, as it is the table's only column.
        return row(history);
    }
}
