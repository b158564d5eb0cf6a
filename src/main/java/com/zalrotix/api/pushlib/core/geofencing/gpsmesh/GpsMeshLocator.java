/*
 * Finds the device's last known location, turns it into a six-character geohash, and refreshes a
 * local database cache of GPS geofence points for that area. fetchLastLocation blocks its caller.
 * It first waits for the application ID list, then asks the fused location provider, and then does
 * all network and database work on a new thread. That thread chains a mesh-list request with a
 * point-detail request, and the second request covers only cells whose MD5 changed or that are not
 * stored yet. Results come back through one shared FetchResult and a set of latches. The prefix
 * helpers match stored or server cells by walking a geohash from full length down to one
 * character.
 */
package com.zalrotix.api.pushlib.core.geofencing.gpsmesh;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.zalrotix.api.GpsPoint;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.geo.GeoHash;
import com.zalrotix.api.internal.model.MeshCell;
import com.zalrotix.api.internal.model.MeshResult;
import com.zalrotix.api.internal.http.ApiResponse;
import com.zalrotix.api.internal.request.point.PointRequestBuilder;
import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.db.TaskRunner;
import com.zalrotix.api.group.PointType;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GpsPointDao;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GpsPointDatabase;
import com.zalrotix.api.pushlib.core.geofencing.beacon.GpsPointRecord;
import com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMeta;
import com.zalrotix.api.pushlib.core.geofencing.beacon.MeshMetaDao;
import com.zalrotix.api.pushlib.core.geofencing.settings.PushManagerStatusPrefs;
import com.zalrotix.api.pushlib.core.request.GpsMeshPointRequest;
import com.zalrotix.api.pushlib.core.request2.ApplicationIdCache;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.RequestError;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Only static helpers; the class keeps no state of its own between calls.
 */
class GpsMeshLocator {
    /**
     * Length of the geohash built from the location; every prefix walk below starts from a string
     * of this length.
     */
    private static final int GEOHASH_PRECISION = 6;

    /**
     * Blocks for up to 10 seconds for app IDs and then up to 10 minutes for the location work, and
     * returns the result as filled so far if a wait times out. Call this off the main thread: the
     * location success listener is delivered there, and blocking that thread here would stop the
     * listener from running. A null errorCode with a null location means nothing was written, for
     * example when there was no location, no cell needed an update or every app ID was still
     * fresh.
     */
    static FetchResult fetchLastLocation(final Context context, final LogEntry log) {
        final FetchResult result = new FetchResult();
        final CountDownLatch latch = new CountDownLatch(1);

        // Both callbacks count down, so the wait ends as soon as loading finishes, whether it
        // succeeded or failed.
        final CountDownLatch appIdsLatch = new CountDownLatch(1);
        final ApplicationIdCache cache = new ApplicationIdCache();
        cache.loadApplicationIds(new ApplicationIdCache.LoadCallback() {
            @Override
            public void onSuccess(String session) {
                appIdsLatch.countDown();
            }

            @Override
            public void onFailure(ApiErrorHolder.ErrorKind error) {
                appIdsLatch.countDown();
            }
        });
        try {
            // The timeout result is not checked; the code goes on with whatever list the cache
            // holds.
            appIdsLatch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // ignored
        }

        // Read only after the wait, so that a load which finished in time is reflected in the
        // list.
        final List<Integer> appIds = cache.getApplicationIdList();

        // The Tasks listener is added without an executor, so it runs on the main thread; the
        // network and database work is therefore moved onto a new thread.
        LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(final Location location) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // With no last location nothing is fetched, and the finally
                                    // block still releases latch, leaving all FetchResult fields
                                    // null.
                                    if (location == null) {
                                        return;
                                    }

                                    final GpsPushMeshDbTask task = new GpsPushMeshFactory().createDbTask(context);
                                    final CountDownLatch requestLatch = new CountDownLatch(1);

                                    // Geohashを作成
                                    final String geohash = GeoHash.encode(location.getLatitude(), location.getLongitude(), GEOHASH_PRECISION);
                                    log.addLine("geohash:" + geohash + " getLastLocation:" + location.getLatitude() + " " + location.getLongitude());

                                    // 取得したApplicationIdの中で有効期限内の情報を除外する
                                    final List<Integer> requestedAppIds = new ArrayList<>();
                                    // An app ID is skipped while its nearest stored cell is still
                                    // fresh. With expire 3600000 and updateDate ten minutes ago,
                                    // mseconds is 600000, which is less than expire, so that app
                                    // ID is left out of the request.
                                    for (int appId : appIds) {
                                        // Besides the lookup, findMeshByPrefix also updates the
                                        // row's accessDate.
                                        MeshMeta meta = findMeshByPrefix(task, geohash, appId);
                                        if (meta != null) {
                                            final long expire = new PushManagerStatusPrefs(context).getAvailableTime();
                                            long mseconds = System.currentTimeMillis() - meta.updateDate;
                                            if (mseconds < expire) {
                                                log.addLine("geohash:" + meta.geohash + "\u306f\u3001\u6709\u52b9\u671f\u9650\u5185\u3067\u3059\u3002 " + mseconds + "/" + expire);
                                                continue;
                                            }
                                        }
                                        requestedAppIds.add(appId);
                                    }
                                    // If every app ID is still fresh, the thread returns with no
                                    // request made and no location recorded.
                                    if (requestedAppIds.isEmpty()) {
                                        return;
                                    }

                                    final GpsMeshPointRequest request = new GpsMeshPointRequest.Builder()
                                            .setGeohash(geohash)
                                            .addApplicationIds(requestedAppIds)
                                            .build();

                                    // One-element arrays and outer lists let the anonymous
                                    // callbacks hand values back. They are read only after requestLatch
                                    // is released.
                                    final ApiErrorHolder.ErrorKind[] errorKind = new ApiErrorHolder.ErrorKind[1];
                                    final List<MeshCell> cells = new ArrayList<>();
                                    final List<MeshResult<GpsPoint>> results = new ArrayList<>();
                                    // Stays empty when the mesh request fails or no server cell
                                    // matches any prefix of the geohash.
                                    final String[] matchedGeohash = {""};
                                    final List<MeshMeta> updateMetas = new ArrayList<>();

                                    // メタ情報（Mesh情報）のリストを要求
                                    request.execute(new Callback<ApiResponse<List<MeshCell>>>() {
                                        @Override
                                        public void onComplete(ApiResponse<List<MeshCell>> response) {
                                            // A null body is treated as an internal error; the
                                            // latch is released here and the database is left
                                            // untouched.
                                            if (response.getBody() == null) {
                                                log.addLine("Meta\u304c\u3042\u308a\u307e\u305b\u3093\u3002");
                                                errorKind[0] = ApiErrorHolder.ErrorKind.UNKNOWN_ERROR;
                                                requestLatch.countDown();
                                                return;
                                            }

                                            // Mesh情報のリストで、Geohashに最長一致するものを持ってくる
                                            String targetGeohash = findLongestPrefixMatch(response.getBody(), geohash);
                                            matchedGeohash[0] = targetGeohash;

                                            // DB上のMesh情報と突き合わせて、更新が必要なものを調べる
                                            task.withDatabase(new TaskRunner.DbTransaction<Void, GpsPointDatabase>() {
                                                @Override
                                                public Void execute(GpsPointDatabase db) {
                                                    MeshMetaDao metaDao = db.getMeshMetaDao();

                                                    // For each server cell, a stored row with a
                                                    // different MD5 queues the cell for download and
                                                    // keeps the old meta. A missing row always queues
                                                    // the cell. The stored row is updated in both
                                                    // existing cases.
                                                    for (MeshCell cell : response.getBody()) {
                                                        MeshMeta meta = metaDao.findByGeohashAndAppId(cell.getGeohash(), cell.getAppId());
                                                        if (meta != null) {
                                                            // テーブルにあるものは、アクセス日時を更新する
                                                            meta.accessDate = System.currentTimeMillis();

                                                            // MD5を元に更新が必要なメタ情報を覚えておく
                                                            if (!meta.md5.equals(cell.getMd5())) {
                                                                cells.add(cell);
                                                                updateMetas.add(meta);
                                                            } else {
                                                                // 最長一致したGeohashに対して、UpdateDateを更新する
                                                                if (targetGeohash.equals(meta.geohash)) {
                                                                    meta.updateDate = meta.accessDate;
                                                                }
                                                            }
                                                            // 更新する
                                                            metaDao.update(meta);

                                                        } else {
                                                            // テーブルに無いものは、無条件で追加する
                                                            cells.add(cell);
                                                        }
                                                    }

                                                    // 挿し直す必要のあるMesh情報は、古いMesh情報も削除必要
                                                    if (!cells.isEmpty()) {
                                                        // For every queued cell, stored rows at that
                                                        // geohash, at each shorter prefix and at each longer
                                                        // extension are collected, so the later delete
                                                        // clears every cached cell that overlaps the one
                                                        // being replaced.
                                                        for (MeshCell cell : cells) {
                                                            List<MeshMeta> findMetas = findMeshesByPrefix(task, cell.getGeohash(), cell.getAppId());
                                                            updateMetas.addAll(findMetas);
                                                        }
                                                    }
                                                    return null;
                                                }
                                            });

                                            // Mesh情報で更新が必要なものがなければ、そこで終わり
                                            if (cells.isEmpty()) {
                                                log.addLine("\u66f4\u65b0\u3059\u308b\u30e1\u30c3\u30b7\u30e5\u306f\u3042\u308a\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
                                                requestLatch.countDown();
                                                return;
                                            }

                                            // Mesh情報が更新された項目について、Metaに対応するDetailを要求
                                            // Meshの詳細情報のリストを要求
                                            new PointRequestBuilder<GpsPoint>()
                                                    .setCells(cells)
                                                    .setPointType(PointType.GPS)
                                                    .build()
                                                    .execute(new Callback<ApiResponse<List<MeshResult<GpsPoint>>>>() {
                                                @Override
                                                public void onComplete(ApiResponse<List<MeshResult<GpsPoint>>> response) {
                                                    // A null body records an internal error. Otherwise
                                                    // every MeshResult is kept for the write step, which
                                                    // runs after the wait.
                                                    if (response.getBody() == null) {
                                                        errorKind[0] = ApiErrorHolder.ErrorKind.UNKNOWN_ERROR;
                                                    } else {
                                                        results.addAll(response.getBody());
                                                    }
                                                    requestLatch.countDown();
                                                }

                                                @Override
                                                public void onError(RequestError requestError) {
                                                    // RequestError.UNKNOWN becomes UNKNOWN_ERROR and
                                                    // every other error becomes NETWORK_ERROR, the same
                                                    // mapping the mesh request uses.
                                                    if (requestError == RequestError.UNKNOWN) {
                                                        errorKind[0] = ApiErrorHolder.ErrorKind.UNKNOWN_ERROR;
                                                    } else {
                                                        errorKind[0] = ApiErrorHolder.ErrorKind.NETWORK_ERROR;
                                                    }
                                                    requestLatch.countDown();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(RequestError requestError) {
                                            if (requestError == RequestError.UNKNOWN) {
                                                errorKind[0] = ApiErrorHolder.ErrorKind.UNKNOWN_ERROR;
                                            } else {
                                                errorKind[0] = ApiErrorHolder.ErrorKind.NETWORK_ERROR;
                                            }
                                            requestLatch.countDown();
                                        }
                                    });

                                    try {
                                        // This one wait covers both chained requests. Every
                                        // callback path counts requestLatch down exactly once.
                                        if (!requestLatch.await(2, TimeUnit.MINUTES)) {
                                            // After a timeout, callbacks that run later can still
                                            // fill the lists, but this thread has already returned
                                            // and does not read them.
                                            result.errorCode = ErrorCode.NETWORK_ERROR;
                                            return;
                                        }
                                    } catch (InterruptedException e) {
                                        // ignored
                                    }

                                    // UNKNOWN_ERROR is reported as INTERNAL_ERROR and any other
                                    // recorded kind as NETWORK_ERROR; nothing is written and
                                    // location stays null.
                                    if (errorKind[0] != null) {
                                        result.errorCode = errorKind[0] == ApiErrorHolder.ErrorKind.UNKNOWN_ERROR
                                                ? ErrorCode.INTERNAL_ERROR : ErrorCode.NETWORK_ERROR;
                                        return;
                                    }

                                    // 更新が必要なMeshが無ければ処理を終える
                                    if (cells.isEmpty()) {
                                        return;
                                    }

                                    task.withDatabase(new TaskRunner.DbTransaction<Void, GpsPointDatabase>() {
                                        @Override
                                        public Void execute(GpsPointDatabase db) {
                                            MeshMetaDao metaDao = db.getMeshMetaDao();
                                            GpsPointDao gpsPointDao = db.getGpsPointDao();

                                            // 開始
                                            db.beginTransaction();
                                            try {

                                            // 古いメタと紐づけられているDetailを削除
                                            for (MeshMeta meta : updateMetas) {
                                                // Points are removed by the old row's meshId and
                                                // appId before the meta rows themselves are deleted.
                                                gpsPointDao.deleteByIdAndAppId(meta.meshId, meta.appId);
                                            }
                                            // 古いメタを削除
                                            metaDao.deleteAll(updateMetas);

                                            // 取得したメッシュ情報をDBに書き込む
                                            long now = System.currentTimeMillis();
                                            // Inside this loop, result names the MeshResult and
                                            // shadows the outer FetchResult result.
                                            for (MeshResult<GpsPoint> result : results) {
                                                // メタ情報（Mesh情報）
                                                MeshMeta meta = new MeshMeta();
                                                // Each new id is the largest stored mesh id plus one,
                                                // read again after every insert. With a largest id of
                                                // 41 the first result gets 42 and the next gets 43.
                                                meta.meshId = nextSequence(metaDao);
                                                meta.geohash = result.getGeohash();
                                                meta.md5 = result.getMd5();
                                                meta.appId = result.getAppId();
                                                // 最長一致したGeohashに対して、UpdateDateを設定する
                                                if (matchedGeohash[0].equals(meta.geohash)) {
                                                    meta.updateDate = meta.accessDate = now;
                                                } else {
                                                    // A zero updateDate makes the elapsed time in the
                                                    // expiry check equal to the current epoch
                                                    // milliseconds, so the row is treated as expired.
                                                    // Its accessDate, one second before now, ranks it
                                                    // just older than the matched row.
                                                    meta.updateDate = 0;
                                                    meta.accessDate = now - 1000;
                                                }

                                                // 詳細情報（ジオフェンシング情報）
                                                List<GpsPointRecord> details = new ArrayList<>();
                                                for (GpsPoint point : result.getPoints()) {
                                                    // Each point is linked to its mesh by the newly
                                                    // assigned meshId and the result's appId.
                                                    details.add(new GpsPointRecord(point, meta.meshId, meta.appId));
                                                }

                                                // DBにInsert
                                                metaDao.insert(meta);
                                                gpsPointDao.insertAll(details);
                                            }

                                            // ジオフェンシングのキャッシュデータ上限を超えているなら、古いものから削除
                                            long max = new PushManagerStatusPrefs(context).getMaxCacheCount();
                                            long count = metaDao.countDistinctGeohash();
                                            if (max != 0 && max < count) {
                                                long limit = count - max;
                                                List<MeshMeta> deletes = metaDao.findByAccessDate(limit);
                                                for (MeshMeta meta : deletes) {
                                                    gpsPointDao.deleteByIdAndAppId(meta.meshId, meta.appId);
                                                }
                                                metaDao.deleteAll(deletes);
                                            }

                                            // 終了
                                            db.setTransactionSuccessful();
                                            } finally {
                                                db.endTransaction();
                                            }
                                            return null;
                                        }
                                    });

                                    // Set only after the write transaction has run, so a non-null
                                    // location means the cache was refreshed.
                                    result.location = location;

                                } finally {
                                    // Runs on every path, including the early returns, so the
                                    // caller's 10-minute wait always ends once this thread
                                    // finishes.
                                    latch.countDown();
                                }
                            }
                        }).start();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                log.addLine("getLastLocation onFailure:" + e);
                // On failure the worker thread is never started, so the latch is released here
                // instead.
                result.exception = e;
                latch.countDown();
            }
        });
        try {
            // The await result is ignored; after a timeout the caller gets whatever the worker
            // thread has written so far.
            latch.await(10, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            // ignored
        }
        return result;
    }

    static void broadcastLocation(Context context, Location location) {
        // An explicit intent aimed at GpsPushMeshHandler_Receiver, carrying the Location as a
        // parcelable extra under the same key as the action.
        Intent intent = new Intent(context, GpsPushMeshHandler_Receiver.class);
        intent.setAction("updateLocation");
        intent.putExtra("updateLocation", location);
        context.sendBroadcast(intent);
    }

    // 次のシーケンス値を取得する
    private static long nextSequence(MeshMetaDao metaDao) {
        // Takes the largest stored mesh id and adds one; the new value is only reserved once the
        // row carrying it is inserted.
        return metaDao.getMaxMeshId() + 1;
    }

    // 最長一致したGeohashを返す（無ければ空文字）
    private static String findLongestPrefixMatch(List<MeshCell> cells, String geohash) {
        // GeoHashをClientとServerで比較して、完全一致にならない場合は、後ろを削って検索を行う
        String fitGeohash = null;
        // Each pass compares the whole current prefix against every server cell, then drops the
        // last character. If no prefix matches, the loop ends at the empty string and an empty
        // string is returned.
        while (geohash.length() != 0) {
            for (MeshCell cell : cells) {
                String geohashTemp = cell.getGeohash();
                if (geohash.equals(geohashTemp)) {
                    // Serverから取得したGeoHashのリストで完全一致したら採用
                    fitGeohash = geohashTemp;
                    break;
                }
            }
            if (fitGeohash != null) {
                break;
            }
            // 完全一致が見つからなかったら文字列を後ろから削って再び、確認する
            geohash = geohash.substring(0, geohash.length() - 1);
        }
        return fitGeohash == null ? "" : fitGeohash;
    }

    /**
     * Walks from the full geohash toward shorter prefixes and returns the first stored row, which
     * is the longest match. For xn76ur with a stored xn7 row, it misses xn76ur, xn76u and xn76,
     * then returns the xn7 row after updating its accessDate.
     */
    private static MeshMeta findMeshByPrefix(GpsPushMeshDbTask task, final String geohash, final int appId) {
        return task.withDatabase(new TaskRunner.DbTransaction<MeshMeta, GpsPointDatabase>() {
            @Override
            public MeshMeta execute(GpsPointDatabase db) {
                String targetGeohash = geohash;
                MeshMetaDao metaDao = db.getMeshMetaDao();
                while (!targetGeohash.isEmpty()) {
                    MeshMeta meta = metaDao.findByGeohashAndAppId(targetGeohash, appId);
                    if (meta != null) {
                        // アクセス日時を更新する
                        meta.accessDate = System.currentTimeMillis();
                        // 更新する
                        metaDao.update(meta);

                        return meta;
                    }
                    targetGeohash = targetGeohash.substring(0, targetGeohash.length() - 1);
                }
                return null;
            }
        });

    }

    /**
     * Gathers every stored row for appId whose geohash is this one, a shorter prefix of it, or a
     * longer extension of it. For xn76 that covers xn76, xn7, xn and x, plus any row beginning
     * with xn76 followed by more characters.
     */
    private static List<MeshMeta> findMeshesByPrefix(GpsPushMeshDbTask task, final String geohash, final int appId) {
        return task.withDatabase(new TaskRunner.DbTransaction<List<MeshMeta>, GpsPointDatabase>() {
            @Override
            public List<MeshMeta> execute(GpsPointDatabase db) {
                List<MeshMeta> metas = new ArrayList<>();
                String targetGeohash = geohash;
                MeshMetaDao metaDao = db.getMeshMetaDao();
                while (!targetGeohash.isEmpty()) {
                    MeshMeta meta = metaDao.findByGeohashAndAppId(targetGeohash, appId);
                    if (meta != null) {
                        metas.add(meta);
                    }
                    targetGeohash = targetGeohash.substring(0, targetGeohash.length() - 1);
                }
                // 後ろに1文字以上続く、より長いGeohash
                List<MeshMeta> longerMetas = metaDao.findByGeohashPrefixAndAppId(geohash + "_%", appId);
                if (longerMetas != null) {
                    metas.addAll(longerMetas);
                }
                return metas;
            }
        });
    }

    /**
     * Carries the outcome back to the caller. errorCode is set on request failure or timeout,
     * exception is set on location failure, and location is set only after a successful cache
     * write.
     */
    static class FetchResult {
        ErrorCode errorCode;
        Exception exception;
        Location location;
    }
}
