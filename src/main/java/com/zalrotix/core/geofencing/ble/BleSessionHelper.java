package com.zalrotix.core.geofencing.ble;

import android.content.Context;

import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.data.TaskRunner;
import com.zalrotix.api.internal.genre.GenreStore;

/**
 * Maps TaskRunner's untyped open and close hooks to GenreStore sessions. Objects passed back must
 * be of the types opened here, or the casts throw.
 */
class BleSessionHelper extends TaskRunner {
    private final Context appContext;

    BleSessionHelper(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public DbSession getSessionState() {
        return GenreStore.openSession(this.appContext);
    }

    public void applySession(DbSession sessionState) {
        sessionState.close();
    }

    public BeaconPointRepository getCurrentSession() {
        return GenreStore.createBeaconRepository(this.appContext);
    }

    public void applySession(BeaconPointRepository session) {
        // Nothing to release for the repository.
    }

    @Override
    public void closeRepository(Object repository) {
        applySession((BeaconPointRepository) repository);
    }

    @Override
    public void closeSession(Object session) {
        applySession((DbSession) session);
    }

    @Override
    public Object openRepository() {
        return getCurrentSession();
    }

    @Override
    public Object openSession() {
        return getSessionState();
    }
}
