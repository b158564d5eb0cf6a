package com.zalrotix.api.internal.service;

import android.content.Context;

import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.internal.common.ResultHolder;
import com.zalrotix.api.internal.state.PreferenceStoreBase;
import com.zalrotix.core.geofencing.remote.RemoteStatusService;
import com.zalrotix.core.geofencing.remote.ServiceConnector;

/**
 * A client that works through the remote status service on one feature's status store: it binds,
 * lets the callback send its broadcast and waits for the store's status.
 */
public abstract class RemoteClientBase {

    private final Context context;
    private final Class<? extends PreferenceStoreBase> storeClass;

    protected RemoteClientBase(Context context, Class<? extends PreferenceStoreBase> storeClass) {
        this.context = context;
        this.storeClass = storeClass;
    }

    /**
     * Calls onStarted once bound and completes when the store reports running; an error set on
     * the store fails it, and so does a service that cannot be bound (code 8).
     */
    public void call(final ServiceConnector.Callback2 callback) {
        final ServiceConnector<RemoteStatusService> connector =
                new ServiceConnector<>(context, RemoteStatusService.class);
        if (!connector.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                connector.waitForState(true, storeClass, callback);
            }
        })) {
            callback.onError(new GeofencingException("サービスと接続できませんでした", 8));
        }
    }

    /**
     * Hands on whether the store reports running.
     */
    public void isRunning(final ResultHolder.Listener<Boolean> listener) {
        final ServiceConnector<RemoteStatusService> connector =
                new ServiceConnector<>(context, RemoteStatusService.class);
        if (!connector.runWhenConnected(new Runnable() {
            @Override
            public void run() {
                listener.onResult(connector.isRunning(storeClass));
                connector.unbind();
            }
        })) {
            listener.onError(new GeofencingException("サービスと接続できませんでした", 8));
        }
    }
}
