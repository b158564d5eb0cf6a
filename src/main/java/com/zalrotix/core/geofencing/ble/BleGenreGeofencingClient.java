/*
 * Client for BLE genre geofencing that works through a remote status service. Running-state
 * checks, start and stop go to a BleGenreController with a fresh ServiceConnector for each call,
 * and their results come back as a Task through a TaskCompletionSource. Preparing genres uses a
 * local GenreDatabase and is guarded by the base class's prepare flag: beginPrepare claims it,
 * each path that prepare starts releases it with endPrepare, and startGeofencing is refused while
 * it is held. Failures carry GeofencingException codes, with code 5 used when preparing conflicts
 * with another prepare or with a running service.
 */
package com.zalrotix.core.geofencing.ble;

import android.app.PendingIntent;
import android.content.Context;

import com.zalrotix.api.GeofencingException;
import com.zalrotix.api.client.IBeaconGenreGeofencingClient;
import com.zalrotix.api.client.IBeaconGenreGeofencingSettings;
import com.zalrotix.api.group.Genre;
import com.zalrotix.api.internal.base.BaseGenreClient;
import com.zalrotix.api.internal.cache.CacheStorage;
import com.zalrotix.api.internal.component.ComponentRegistry;
import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.genre.GenreDatabase;
import com.zalrotix.api.internal.genre.PrepareCallback;
import com.zalrotix.api.internal.task.TaskCompletionSource;
import com.zalrotix.api.internal.util.SharedPreferencesHelper;
import com.zalrotix.api.task.OnCompleteListener;
import com.zalrotix.api.task.Task;
import com.zalrotix.core.geofencing.remote.RemoteStatusService;
import com.zalrotix.core.geofencing.remote.ServiceConnector;

import java.util.List;

public class BleGenreGeofencingClient extends BaseGenreClient implements IBeaconGenreGeofencingClient {
    /**
     * Static, so every instance hands the same lock object to the base class.
     */
    private static final Object LOCK = new Object();
    private Context context;
    private BleGenreController remoteController;
    private GenreDatabase genreDatabase;

    public BleGenreGeofencingClient(Context context) {
        super(context, LOCK);
        // The application context is kept so that a short-lived Context passed in is not held.
        this.context = context.getApplicationContext();
        this.remoteController = new BleGenreController();
        this.genreDatabase = new GenreDatabase(this.context, "com.appfence.db.genre.ble.db");
    }

    @Override
    protected String getPrepareStatusKey() {
        return "com.zalrotix.geofencing.ble.prepare.status";
    }

    /**
     * Clears the genre database, then blanks the session and cache preferences and deletes kind-4
     * rows from the genre cache table. Any exception in that second part is swallowed, so the
     * database clear stands and the method does not throw from the cache step.
     */
    @Override
    public void clearCache() {
        this.genreDatabase.clear();

        try {
            ComponentRegistry some = new ComponentRegistry();
            SharedPreferencesHelper cacheManager = some.getPreferenceStore();
            CacheStorage genreSessionManager = some.getCacheStorage();
            // The keys are built by concatenation: "" + 4 + "genreSession" gives "4genreSession",
            // and the cache key gives "4genreCache".
            String prepareKey = "" + 4 + "genreSession";
            String cacheKey = "" + 4 + "genreCache";
            cacheManager.edit()
                      .putString(prepareKey, null)
                      .putString(cacheKey, null)
                      .apply();
            genreSessionManager.getGenreCacheTable().deleteByKind(4);
        } catch (Exception exception) {
            ;
        }
    }

    @Override
    public Task<Boolean> isRunning() {
        TaskCompletionSource<Boolean> resultSource = new TaskCompletionSource<>();
        this.remoteController.isGenreRunning(this.context, new ServiceConnector<RemoteStatusService>(this.context, RemoteStatusService.class), resultSource);
        return resultSource.getTask();
    }

    /**
     * Prepares only when the prepare flag can be claimed and the service reports that it is not
     * running. If beginPrepare fails, the flag was never taken, so this branch fails with code 5
     * without calling endPrepare.
     */
    @Override
    public Task<Void> prepare(final List<Genre> genres) {
        final TaskCompletionSource<Void> resultSource = new TaskCompletionSource<>();
        if(beginPrepare()) {
            this.isRunning().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    Boolean result = task.getResult();
                    // The null check guards the unboxing. A null result is handled like true: the
                    // flag is released and the task fails with code 5.
                    if (result != null && !result) {
                        BleGenreGeofencingClient.this.genreDatabase.prepare(genres, new PrepareCallback() {
                            @Override
                            public void onSuccess() {
                                BleGenreGeofencingClient.this.endPrepare();
                                resultSource.setResult(null);
                            }

                            @Override
                            public void onFailure(ErrorCode receivedError) {
                                BleGenreGeofencingClient.this.endPrepare();
                                resultSource.setException(new GeofencingException(receivedError.getCode()));
                            }
                        });
                    } else {
                        BleGenreGeofencingClient.this.endPrepare();
                        resultSource.setException(new GeofencingException(5));
                    }
                }
            });
        } else {
            resultSource.setException(new GeofencingException(5));
        }

        return resultSource.getTask();
    }

    @Override
    public Task<Void> startGeofencing(IBeaconGenreGeofencingSettings settings, PendingIntent pendingIntent) {
        if(settings == null) {
            throw new IllegalArgumentException("settings must not be null.");
        } else if(pendingIntent == null) {
            throw new IllegalArgumentException("pendingIntent must not be null.");
        } else {
            TaskCompletionSource<Void> result = new TaskCompletionSource<>();
            // A null settings or pendingIntent throws at once, while a prepare in progress is
            // reported through the returned task instead.
            if(this.isPreparing()) {
                result.setException(new GeofencingException(5));
            } else {
                this.remoteController.startGenre(this.context, new ServiceConnector<RemoteStatusService>(this.context, RemoteStatusService.class), result, settings, pendingIntent);
            }

            return result.getTask();
        }
    }

    @Override
    public Task<Void> stopGeofencing() {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        this.remoteController.stopGenre(this.context, new ServiceConnector<RemoteStatusService>(this.context, RemoteStatusService.class), result);
        return result.getTask();
    }
}
