package com.zalrotix.api.internal.base;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the genre clients: at most one prepare at a time per prepare status key, across the
 * client instances that share the lock.
 */
public abstract class BaseGenreClient {

    /**
     * The keys of the prepares now running in this process.
     */
    private static final Set<String> PREPARING = new HashSet<>();

    private final Object lock;

    protected BaseGenreClient(Context context, Object lock) {
        this.lock = lock;
    }

    protected abstract String getPrepareStatusKey();

    /**
     * @return true when no prepare was running and this one may start
     */
    protected boolean beginPrepare() {
        synchronized (lock) {
            return PREPARING.add(getPrepareStatusKey());
        }
    }

    protected void endPrepare() {
        synchronized (lock) {
            PREPARING.remove(getPrepareStatusKey());
        }
    }

    protected boolean isPreparing() {
        synchronized (lock) {
            return PREPARING.contains(getPrepareStatusKey());
        }
    }
}
