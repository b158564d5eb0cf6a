/*
 * Refreshes the locally stored iBeacon mesh data around the device's last known location and
 * blocks the caller until that work ends or times out. fetchLocation first waits for the
 * application id list, then asks the fused location provider for the last location and hands it to
 * a new worker thread. The worker turns the location into a 6-character geohash and keeps only the
 * application ids whose stored mesh entry is missing or expired. It then asks the server which
 * mesh cells apply, compares their md5 values with stored MeshMeta rows, downloads points for
 * changed or unknown cells, replaces the old rows and points in one transaction, and trims the
 * cache to the configured maximum. Three latches chain these asynchronous steps, and a shared
 * LocationResult carries either the location or an error code or exception back to the caller.
 */
package com.zalrotix.api.pushlib.core.geofencing.blemesh;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.zalrotix.api.IBeaconPoint;
import com.zalrotix.api.group.PointType;
import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.geo.GeoHash;
import com.zalrotix.api.internal.http.ApiResponse;
import com.zalrotix.api.internal.model.MeshCell;
import com.zalrotix.api.internal.model.MeshResult;
import com.zalrotix.api.internal.request.point.PointRequestBuilder;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GeofencePoint;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GeofencePointRepository;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GeofencingDatabase;
import com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta;
import com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMetaDao;
import com.zalrotix.api.pushlib.core.geofencing.settings.PushManagerStatusPrefs;
import com.zalrotix.api.pushlib.core.request.IBeaconMeshPointRequest;
import com.zalrotix.api.pushlib.core.request2.ApplicationIdCache;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.RequestError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs the last-known-location mesh refresh for each application id and reports the outcome in a
 * LocationResult.
 */
class LocationPageFetcher {
    /**
     * Written by the worker thread or the failure listener and read by fetchLocation after
     * locationLatch is released. location is set only after new mesh data is stored, so all three
     * fields stay null in several cases: there is no last location, every id still has unexpired
     * data, the server reports no changed cell, or the 10-minute wait runs out.
     */
    static class LocationResult {
        Location location;
        /**
         * Set from the mesh requests: INTERNAL_ERROR for an unknown failure or an empty response
         * body, and NETWORK_ERROR for other request errors or a 2-minute timeout.
         */
        ErrorCode error;
        /**
         * Set only by the location task's failure listener.
         */
        Exception exception;
    }

    /**
     * Length of the geohash built from the location; both lookup helpers walk down from this
     * length to one character.
     */
    private static final int GEOHASH_PRECISION = 6;

    /**
     * Blocks for up to 10 seconds while application ids load and then for up to 10 minutes for the
     * location work. It must therefore run off the main thread, because Task listeners added
     * without an executor run on the main thread and could not fire while it waits.
     */
    static LocationResult fetchLocation(final Context context, final LogEntry logEntry) {
        final LocationResult result = new LocationResult();

        // Released once, either by the worker thread's finally block or by the failure listener,
        // depending on how the location task ends.
        final CountDownLatch locationLatch = new CountDownLatch(1);
        final CountDownLatch appIdLatch = new CountDownLatch(1);
        ApplicationIdCache applicationIdCache = new ApplicationIdCache();
        applicationIdCache.loadApplicationIds(new ApplicationIdCache.LoadCallback() {
            @Override
            public void onSuccess(String session) {
                appIdLatch.countDown();
            }

            @Override
            public void onFailure(ApiErrorHolder.ErrorKind errorKind) {
                appIdLatch.countDown();
            }
        });
        try {
            // The await result is ignored: after a timeout the cache's current list is used as it
            // is, and an empty list leaves no target ids, so the worker returns early.
            appIdLatch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        final List<Integer> appIds = applicationIdCache.getApplicationIdList();

        FusedLocationProviderClient fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(context);
        // getLastLocation can succeed with a null Location when the provider has none, and the
        // worker checks for that.
        Task<Location> locationTask = fusedLocationClient.getLastLocation();
        locationTask.addOnSuccessListener(new OnSuccessListener<Location>() {
            public void handleLocation(final Location location) {
                // The work waits on a latch and makes database and network calls, so it runs on
                // its own thread rather than on the listener's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // With no location the finally block still releases locationLatch, and
                            // the result stays empty.
                            if (location == null) {
                                return;
                            }
                            // The store task provides database access to the two lookup helpers
                            // and to both transactions below.
                            BleMeshStoreTask v2StoreTask = new BleMeshComponentFactory().createStoreTask(context);
                            // Released once per run by whichever callback ends the exchange: an
                            // empty body, no changed cells, a point response, or an error from
                            // either request.
                            final CountDownLatch countDownLatch = new CountDownLatch(1);
                            final String geoHashStr = GeoHash.encode(location.getLatitude(), location.getLongitude(), GEOHASH_PRECISION);
                            logEntry.addLine("geohash:" + geoHashStr + " getLastLocation:" + location.getLatitude() + " " + location.getLongitude());
                            List<Integer> targetAppIds = new ArrayList<Integer>();
                            for (Integer appId : appIds) {
                                // Returns the stored entry for the longest matching prefix of the
                                // geohash; the lookup also refreshes that entry's accessDate.
                                MeshMeta meshMeta = findPageByGeohash(v2StoreTask, geoHashStr, appId);
                                if (meshMeta != null) {
                                    PushManagerStatusPrefs statusPrefs = new PushManagerStatusPrefs(context);
                                    long availableTime = statusPrefs.getAvailableTime();
                                    // Example: with availableTime 3,600,000 and updateDate ten
                                    // minutes ago, elapsed is 600,000, which is under the limit,
                                    // so this id is skipped. At an hour and one millisecond the id
                                    // would be requested again.
                                    long elapsed = System.currentTimeMillis() - meshMeta.updateDate;
                                    if (elapsed < availableTime) {
                                        logEntry.addLine("geohash:" + meshMeta.geohash + "は、有効期限内です。 " + elapsed + "/" + availableTime);
                                        continue;
                                    }
                                }
                                // Reached when no prefix matches or when the matched entry has
                                // expired.
                                targetAppIds.add(appId);
                            }
                            // If every id is still fresh, nothing is requested and the result
                            // keeps a null location.
                            if (targetAppIds.isEmpty()) {
                                // 未期限切れのappIdのcache用データで十分
                                return;
                            }
                            final List<MeshResult<IBeaconPoint>> beaconResults = new ArrayList<MeshResult<IBeaconPoint>>();
                            // First request: asks which mesh cells exist for this geohash, for the
                            // stale ids only.
                            final IBeaconMeshPointRequest request = new IBeaconMeshPointRequest.Builder()
                                    .setGeohash(geoHashStr)
                                    .addApplicationIds(targetAppIds)
                                    .build();
                            // A one-element array lets the callbacks record an error. The worker
                            // reads it after the latch, and any non-null value counts as failure.
                            final ApiErrorHolder.ErrorKind[] jsonError = new ApiErrorHolder.ErrorKind[1];
                            // Cells whose points must be downloaded.
                            final List<MeshCell> targets = new ArrayList<MeshCell>();
                            // Stored MeshMeta rows that are deleted, together with their points,
                            // before the downloaded data is inserted.
                            final List<MeshMeta> metas = new ArrayList<MeshMeta>();
                            request.execute(new Callback() {
                                public void onResponse(final ApiResponse<List<MeshCell>> response) {
                                    // A missing body counts as an unknown error and ends the
                                    // exchange before any database work.
                                    if (response.getBody() == null) {
                                        logEntry.addLine("Metaがありません。");
                                        jsonError[0] = ApiErrorHolder.ErrorKind.UNKNOWN_ERROR;
                                        countDownLatch.countDown();
                                        return;
                                    }
                                    // withDatabase executes synchronously and returns its result, so
                                    // targets and metas are complete when the check below reads
                                    // them.
                                    v2StoreTask.withDatabase(new TaskRunner.DbTransaction<Void, GeofencingDatabase>() {
                                        @Override
                                        public Void execute(final GeofencingDatabase db) {
                                            MeshMetaDao dao = db.meshMetaDao();
                                            for (MeshCell cell : response.getBody()) {
                                                // Exact geohash and appId match here, unlike the
                                                // prefix search used for the expiry check.
                                                MeshMeta meshMeta = dao.findByGeohashAndAppId(cell.getGeohash(), cell.getAppId());
                                                if (meshMeta != null) {
                                                    // Every known cell gets its accessDate refreshed,
                                                    // whether or not it changed.
                                                    meshMeta.accessDate = System.currentTimeMillis();
                                                    // A differing md5 marks the cell for download and
                                                    // queues its old row for deletion.
                                                    if (!meshMeta.md5.equals(cell.getMd5())) {
                                                        targets.add(cell); // 更新が必要
                                                        metas.add(meshMeta);
                                                    } else {
                                                        // For an unchanged cell, updateDate moves to now, so
                                                        // its expiry window starts again.
                                                        meshMeta.updateDate = meshMeta.accessDate;
                                                    }
                                                    dao.update(meshMeta);
                                                } else {
                                                    // データなし
                                                    targets.add(cell); // 更新が必要
                                                }
                                            }
                                            // Nothing changed, so the prefix lookups are skipped.
                                            if (targets.isEmpty()) {
                                                return null;
                                            }
                                            for (MeshCell cell : targets) {
                                                // Collects rows for the cell's geohash, its shorter
                                                // prefixes and the rows the prefix query returns, so
                                                // overlapping entries are removed before the new
                                                // data replaces them.
                                                List<MeshMeta> storeds = findPagesByGeohash(v2StoreTask, cell.getGeohash(), cell.getAppId());
                                                metas.addAll(storeds);
                                            }
                                            return null;
                                        }
                                    });

                                    // With no changed cell the exchange ends without a point
                                    // request; the worker then finds targets empty and stores
                                    // nothing.
                                    if (targets.isEmpty()) {
                                        logEntry.addLine("更新するメッシュはありませんでした。");
                                        countDownLatch.countDown();
                                        return;
                                    }
                                    // Second request: downloads iBeacon points for every target
                                    // cell. Its callbacks release the latch.
                                    new PointRequestBuilder<IBeaconPoint>()
                                            .setCells(targets)
                                            .setPointType(PointType.IBEACON)
                                            .build().execute(new Callback() {

                                        public void onResponse(ApiResponse<List<MeshResult<IBeaconPoint>>> response) {
                                            // A null body is an unknown error; otherwise all
                                            // returned mesh results are kept for storing.
                                            if (response.getBody() == null) {
                                                jsonError[0] = ApiErrorHolder.ErrorKind.UNKNOWN_ERROR;
                                            } else {
                                                beaconResults.addAll(response.getBody());
                                            }
                                            countDownLatch.countDown();
                                        }

                                        @Override
                                        public void onComplete(Object o) {
                                            // Passes the completion object to onResponse, cast to
                                            // ApiResponse.
                                            onResponse((ApiResponse) o);
                                        }

                                        @Override
                                        public void onError(RequestError requestError) {
                                            // RequestError.UNKNOWN maps to UNKNOWN_ERROR and every
                                            // other request error maps to NETWORK_ERROR. The
                                            // worker later turns these into INTERNAL_ERROR and
                                            // NETWORK_ERROR.
                                            if (requestError == RequestError.UNKNOWN) {
                                                jsonError[0] = ApiErrorHolder.ErrorKind.UNKNOWN_ERROR;
                                            } else {
                                                jsonError[0] = ApiErrorHolder.ErrorKind.NETWORK_ERROR;
                                            }
                                            countDownLatch.countDown();
                                        }
                                    });

                                }

                                @Override
                                public void onComplete(Object o) {
                                    // Same forwarding as in the inner callback, here for the first
                                    // request's response.
                                    onResponse((ApiResponse) o);
                                }

                                @Override
                                public void onError(RequestError requestError) {
                                    if (requestError == RequestError.UNKNOWN) {
                                        jsonError[0] = ApiErrorHolder.ErrorKind.UNKNOWN_ERROR;
                                    } else {
                                        jsonError[0] = ApiErrorHolder.ErrorKind.NETWORK_ERROR;
                                    }
                                    countDownLatch.countDown();
                                }
                            });

                            boolean completed = false;
                            try {
                                // Waits up to 2 minutes for the whole two-request exchange. A
                                // timeout or an interrupt leaves completed false, and that is
                                // reported as NETWORK_ERROR.
                                completed = countDownLatch.await(2, TimeUnit.MINUTES);
                            } catch (InterruptedException ignored) {
                            }
                            if (!completed) {
                                result.error = ErrorCode.NETWORK_ERROR;
                                return;
                            }
                            if (jsonError[0] != null) {
                                result.error = jsonError[0] == ApiErrorHolder.ErrorKind.UNKNOWN_ERROR
                                        ? ErrorCode.INTERNAL_ERROR : ErrorCode.NETWORK_ERROR;
                                return;
                            }

                            // True when the first response listed no changed cell.
                            if (targets.isEmpty()) {
                                return; // 未更新
                            }
                            // 格納
                            v2StoreTask.withDatabase(new TaskRunner.DbTransaction<Void, GeofencingDatabase>() {
                                @Override
                                public Void execute(GeofencingDatabase db) {
                                    MeshMetaDao dao = db.meshMetaDao();
                                    GeofencePointRepository pointRepo = db.getBeaconPointDao();
                                    // Deletes, inserts and trimming share one transaction, so
                                    // setTransactionSuccessful is reached only if none of them
                                    // throws. endTransaction in the finally block closes the
                                    // transaction either way.
                                    db.beginTransaction();
                                    try {

                                    {// 事前の削除をMETA Idをキーに行う
                                        // Points are removed by the same meshId and appId pair
                                        // that links them to their MeshMeta row, and before the
                                        // rows themselves.
                                        for (MeshMeta meshMeta : metas) {
                                            pointRepo.deleteByIdAndAppId(meshMeta.meshId, meshMeta.appId);
                                        }
                                        dao.deleteAll(metas);

                                        // Each mesh result becomes one new MeshMeta row plus its
                                        // points. Consecutive results get consecutive ids, such as
                                        // 6, 7 and 8, because each row is inserted before the next
                                        // id is read.
                                        for (MeshResult<IBeaconPoint> beaconResult : beaconResults) {
                                            MeshMeta meshMeta = new MeshMeta();
                                            // New ids follow the largest stored id, e.g. 5 gives
                                            // meshId 6. It is read after the deletions above.
                                            meshMeta.meshId = nextRevision(dao);
                                            meshMeta.geohash = beaconResult.getGeohash();
                                            meshMeta.md5 = beaconResult.getMd5();
                                            // Both dates are set to now, so the new entry passes
                                            // the expiry check until availableTime has passed.
                                            meshMeta.updateDate = meshMeta.accessDate = System.currentTimeMillis();
                                            meshMeta.appId = beaconResult.getAppId();

                                            ArrayList<GeofencePoint> points = new ArrayList<GeofencePoint>();
                                            for (IBeaconPoint point : beaconResult.getPoints()) {
                                                // Each point carries the new meshId and appId, the
                                                // pair later used to delete it.
                                                points.add(new GeofencePoint(point, meshMeta.meshId, meshMeta.appId));
                                            }

                                            dao.insert(meshMeta);
                                            pointRepo.insertPoints(points);
                                        }


                                        // Trimming example: 120 distinct geohashes with a maximum
                                        // of 100 give deleteCount 20. The DAO's access-date query
                                        // is then asked for 20 rows, which are removed along with
                                        // their points.
                                        long count = dao.countDistinctGeohash();
                                        final PushManagerStatusPrefs statusPrefs = new PushManagerStatusPrefs(context);
                                        long maxCache = statusPrefs.getMaxCacheCount();
                                        // A maximum of 0 turns trimming off.
                                        if (maxCache != 0 && maxCache < count) {
                                            long deleteCount = count - maxCache;
                                            // キャッシュ数が多すぎるので古いのを削除する
                                            List<MeshMeta> deletes = dao.findByAccessDate(deleteCount);
                                            for (MeshMeta meshMeta : deletes) {
                                                pointRepo.deleteByIdAndAppId(meshMeta.meshId, meshMeta.appId);
                                            }
                                            dao.deleteAll(deletes);
                                        }

                                    }

                                    db.setTransactionSuccessful();
                                    } finally {
                                        db.endTransaction();
                                    }
                                    return null;
                                }
                            });
                            // Set only after the store call returns, so callers see a location
                            // only when changed cells were downloaded and stored.
                            result.location = location;

                        } finally {
                            // Runs on every exit from the worker, including early returns and
                            // exceptions, so fetchLocation is not left waiting for the full 10
                            // minutes.
                            locationLatch.countDown();
                        }
                    }
                }).start();
            }

            @Override
            public void onSuccess(Location location) {
                // Forwards the successful location to handleLocation.
                handleLocation(location);
            }
        });
        locationTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // エラーだった場合
                logEntry.addLine("getLastLocation onFailure:" + e);
                // A failed location task records its exception and releases the wait directly; no
                // worker thread is started.
                result.exception = e;
                locationLatch.countDown();
            }
        });
        try {
            // If neither path releases the latch within 10 minutes, the result is returned as it
            // stands.
            locationLatch.await(10, TimeUnit.MINUTES);
        } catch (InterruptedException ignored) {
        }
        return result;
    }

    /**
     * Sends an explicit broadcast to BlePushMeshHandler_Receiver. The action and the extra key are
     * both updateLocation, so the receiver must read the Parcelable Location under that key.
     */
    static void broadcastLocation(Context context, Location location) {
        final Intent intent = new Intent(context, BlePushMeshHandler_Receiver.class);
        intent.setAction("updateLocation");
        intent.putExtra("updateLocation", location);
        context.sendBroadcast(intent);
    }

    /**
     * Tries the full geohash and then each shorter prefix, for example xn76ur, then xn76u, down to
     * x. It returns the first row stored for appId after setting its accessDate to now, or null if
     * no prefix matches or the input is empty.
     */
    static private MeshMeta findPageByGeohash(final BleMeshStoreTask taskRunner, final String geohashInput, final int appId) {
        return taskRunner.withDatabase(new TaskRunner.DbTransaction<MeshMeta, GeofencingDatabase>() {
            @Override
            public MeshMeta execute(GeofencingDatabase db) {
                String geohash = geohashInput;
                MeshMetaDao dao = db.meshMetaDao();
                while (geohash.length() > 0) {
                    MeshMeta metaEntity = dao.findByGeohashAndAppId(geohash, appId);
                    if (metaEntity != null) {
                        metaEntity.accessDate = System.currentTimeMillis();
                        dao.update(metaEntity);
                        return metaEntity;
                    }
                    geohash = geohash.substring(0, geohash.length() - 1);
                }
                return null;
            }
        });
    }

    /**
     * Unlike findPageByGeohash, this keeps every match: rows for the full geohash and for each
     * shorter prefix, then rows from the prefix query. The list may be empty but is never null.
     */
    static private List<MeshMeta> findPagesByGeohash(final BleMeshStoreTask taskRunner, final String geohashInput, final int appId) {
        return taskRunner.withDatabase(new TaskRunner.DbTransaction<List<MeshMeta>, GeofencingDatabase>() {
            @Override
            public List<MeshMeta> execute(GeofencingDatabase db) {
                ArrayList<MeshMeta> metas = new ArrayList<MeshMeta>();

                String geohash = geohashInput;
                MeshMetaDao dao = db.meshMetaDao();
                while (geohash.length() > 0) {
                    MeshMeta metaEntity = dao.findByGeohashAndAppId(geohash, appId);
                    if (metaEntity != null) {
                        metas.add(metaEntity);
                    }
                    geohash = geohash.substring(0, geohash.length() - 1);
                }
                // The pattern passed is the geohash followed by _%. A null answer from the DAO is
                // tolerated.
                List<MeshMeta> metaEntities = dao.findByGeohashPrefixAndAppId(geohashInput + "_%", appId);
                if (metaEntities != null) {
                    metas.addAll(metaEntities);
                }
                return metas;
            }
        });
    }

    /**
     * Next meshId is the largest stored meshId plus one, e.g. an empty table gives 1.
     */
    private static long nextRevision(final MeshMetaDao dao) {
        return dao.getMaxMeshId() + 1;
    }
}
