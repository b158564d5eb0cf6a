/*
 * Gives TaskRunner an open and close pair for a DbSession and a CacheDatabase, both obtained from
 * DatabaseProvider with the application context.
 */
package com.zalrotix.core.geofencing.blemesh;

import android.content.Context;

import com.zalrotix.api.internal.cache.CacheDatabase;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.internal.db.DatabaseProvider;

/**
 * キャッシュ用のDBセッションとキャッシュDBの取得と解放を行います。
 */
class BleMeshCacheTask extends TaskRunner<DbSession, CacheDatabase> {

    private final Context context;

    BleMeshCacheTask(Context context) {
        // The application context is kept so the task does not hold on to an activity or service
        // instance.
        this.context = context.getApplicationContext();
    }

    /**
     * Each close hook closes the object its matching open hook returned; TaskRunner decides when
     * the hooks are called.
     */
    @Override
    public void closeSecondary(CacheDatabase cache) {
        releaseCache(cache);
    }

    @Override
    public void closePrimary(DbSession dbSession) {
        releaseCacheHandle(dbSession);
    }

    @Override
    public CacheDatabase openSecondary() {
        return loadCache();
    }

    @Override
    public DbSession openPrimary() {
        return createCacheHandle();
    }

    public DbSession createCacheHandle() {
        return DatabaseProvider.openDbSession(context);
    }

    public void releaseCacheHandle(DbSession dbSession) {
        dbSession.close();
    }

    public CacheDatabase loadCache() {
        return DatabaseProvider.openCache(context);
    }

    public void releaseCache(CacheDatabase cache) {
        cache.close();
    }
}
