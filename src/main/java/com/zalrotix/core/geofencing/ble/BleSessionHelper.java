/*
 * Supplies TaskRunner with a database session and a beacon point repository, both built from the
 * application context through GenreStore.
 */
package com.zalrotix.core.geofencing.ble;

import android.content.Context;

import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.internal.genre.GenreStore;

/**
 * Maps TaskRunner's open and close hooks to GenreStore sessions: the primary is the DbSession,
 * the secondary the beacon point repository.
 */
class BleSessionHelper extends TaskRunner<DbSession, BeaconPointRepository> {
    private final Context appContext;

    BleSessionHelper(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Opens a new session on each call, and the caller holds it until closePrimary closes it.
     */
    public DbSession getSessionState() {
        return GenreStore.openSession(this.appContext);
    }

    public void applySession(DbSession sessionState) {
        sessionState.close();
    }

    public BeaconPointRepository getCurrentSession() {
        return GenreStore.createBeaconRepository(this.appContext);
    }

    /**
     * The overload is chosen by static type: closeSecondary lands here, and closePrimary lands on
     * the DbSession version.
     */
    public void applySession(BeaconPointRepository session) {
        // Nothing to release for the repository.
    }

    @Override
    public void closeSecondary(BeaconPointRepository repository) {
        applySession(repository);
    }

    @Override
    public void closePrimary(DbSession session) {
        applySession(session);
    }

    @Override
    public BeaconPointRepository openSecondary() {
        return getCurrentSession();
    }

    @Override
    public DbSession openPrimary() {
        return getSessionState();
    }
}
