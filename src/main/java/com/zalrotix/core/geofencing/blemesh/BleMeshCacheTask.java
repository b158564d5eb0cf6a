package com.zalrotix.core.geofencing.blemesh;

import android.content.Context;

import com.zalrotix.api.internal.cache.CacheDatabase;
import com.zalrotix.api.internal.data.DbSession;
import com.zalrotix.api.internal.data.TaskRunner;
import com.zalrotix.api.internal.db.DatabaseProvider;

/**
 * キャッシュ用のDBセッションとキャッシュDBの取得と解放を行います。
 */
class BleMeshCacheTask extends TaskRunner {

    /**
     * Application context, so tasks do not keep a shorter-lived context alive.
     */
    private final Context context;

    BleMeshCacheTask(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * TaskRunner works on untyped objects. The casts assume they come from acquireDatabase and
     * acquireSession.
     */
    @Override
    public void releaseDatabase(Object cache) {
        releaseCache((CacheDatabase) cache);
    }

    @Override
    public void releaseSession(Object dbSession) {
        releaseCacheHandle((DbSession) dbSession);
    }

    @Override
    public Object acquireDatabase() {
        return loadCache();
    }

    @Override
    public Object acquireSession() {
        return createCacheHandle();
    }

    public DbSession createCacheHandle() {
        return DatabaseProvider.openSession(context);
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
