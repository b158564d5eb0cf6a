/*
 * Supplies TaskRunner with its two databases: the primary DbSession and the secondary
 * SavedWifiDatabase. Both are opened through DatabaseProvider and closed by calling close on them.
 * Only the application context is kept, so a task built from a short-lived context does not hold
 * on to it.
 */
package com.zalrotix.core.geofencing.tracking;

import android.content.Context;

import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.internal.db.DatabaseProvider;
import com.zalrotix.api.savedwifi.SavedWifiDatabase;

class TrackingTask extends TaskRunner<DbSession, SavedWifiDatabase> {

    private final Context context;

    TrackingTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected DbSession openPrimary() {
        return DatabaseProvider.openDbSession(context);
    }

    @Override
    public void closePrimary(DbSession client) {
        client.close();
    }

    @Override
    public void closeSecondary(SavedWifiDatabase database) {
        database.close();
    }

    @Override
    protected SavedWifiDatabase openSecondary() {
        return DatabaseProvider.openSavedWifiDatabase(context);
    }

}
