package com.zalrotix.core.geofencing.remote;

import android.content.Context;

import com.zalrotix.api.internal.state.PreferenceStoreBase;

/**
 * The bound status service of the SDK's features. A key is the class name of a feature's status
 * store (a PreferenceStoreBase with a Context constructor); a registered callback hears every
 * status and error set on a store of that class.
 */
public class RemoteStatusService extends AbstractStatusService {

    @Override
    protected boolean isRunning(String key) {
        try {
            PreferenceStoreBase store = Class.forName(key).asSubclass(PreferenceStoreBase.class)
                    .getConstructor(Context.class).newInstance(this);
            return store.isMonitoring();
        } catch (ReflectiveOperationException | ClassCastException e) {
            return false;
        }
    }

    @Override
    protected boolean start(String key, PreferenceStoreBase.StatusListener callback) {
        PreferenceStoreBase.addStatusListener(key, callback);
        return true;
    }

    @Override
    protected boolean stop(String key, PreferenceStoreBase.StatusListener callback) {
        PreferenceStoreBase.removeStatusListener(key, callback);
        return true;
    }
}
