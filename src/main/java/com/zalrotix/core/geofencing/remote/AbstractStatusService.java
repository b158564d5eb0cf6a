/*
 * Exposes a binder through which clients in other processes ask whether a keyed task is running
 * and subscribe to its status changes. Subclasses supply isRunning, start and stop. Each
 * registerCallback wraps the client's StatusCallback in a StatusListener, passes it to start, and
 * keeps it so that unregisterCallback can hand the same listener to stop. Status RUNNING is
 * forwarded as true and every other status as false.
 */
package com.zalrotix.core.geofencing.remote;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zalrotix.api.internal.log.ServiceTrace;
import com.zalrotix.api.internal.state.MonitorStatus;
import com.zalrotix.api.internal.state.PreferenceStoreBase;

public abstract class AbstractStatusService extends Service {

    /**
     * Static, so registrations and removals across every instance and subclass are serialized;
     * binder calls arrive on binder threads and can run at the same time.
     */
    private static final Object LOCK = new Object();

    protected abstract boolean isRunning(String key);

    protected abstract boolean start(String key, PreferenceStoreBase.StatusListener callback);

    protected abstract boolean stop(String key, PreferenceStoreBase.StatusListener callback);

    private StatusService.Stub binder =
            new StatusService.Stub() {

                // Every registration is kept per key and client callback, and unregister stops
                // the one registered for that pair.
                final Map<List<Object>, PreferenceStoreBase.StatusListener> callbacks =
                        new HashMap<>();

                @Override
                public boolean isRunning(String key) throws RemoteException {
                    return AbstractStatusService.this.isRunning(key);
                }

                @Override
                public void registerCallback(String key, final StatusCallback callback)
                        throws RemoteException {
                    synchronized (LOCK) {
                        PreferenceStoreBase.StatusListener currentCallback = new PreferenceStoreBase.StatusListener() {
                            @Override
                            public void onStatusChanged(MonitorStatus status) {
                                boolean isRunning = status == MonitorStatus.RUNNING;
                                try {
                                    // A RemoteException, such as the one raised when the client
                                    // process has died, is swallowed so the subclass's status
                                    // notification is not interrupted.
                                    callback.onStateChanged(isRunning);
                                } catch (RemoteException e) {
                                    // TODO: ロギング
                                }
                            }

                            @Override
                            public void onError(String errorCode, String errorMessage) {
                                try {
                                    callback.onError(errorCode, errorMessage);
                                } catch (RemoteException e) {
                                    // TODO: ロギング
                                }
                            }
                        };
                        // We don't check the result.
                        AbstractStatusService.this.start(key, currentCallback);
                        // Lists from Arrays.asList compare element by element. The key uses the
                        // client binder rather than the StatusCallback object because asInterface
                        // makes a new Proxy on every remote call; registering an equal pair again
                        // replaces the stored listener.
                        callbacks.put(Arrays.asList(key, callback.asBinder()), currentCallback);
                    }
                }

                @Override
                public void unregisterCallback(String key, StatusCallback callback)
                        throws RemoteException {
                    synchronized (LOCK) {
                        PreferenceStoreBase.StatusListener registered =
                                callbacks.remove(Arrays.asList(key, callback.asBinder()));
                        // Null when the pair was never registered or was already removed; stop is
                        // then not called.
                        if (registered != null) {
                            AbstractStatusService.this.stop(key, registered);
                        }
                    }
                }
            };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ServiceTrace.onStart(this, getClass());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
