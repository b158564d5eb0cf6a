package com.zalrotix.core.geofencing.blemesh;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.zalrotix.api.IBeaconPoint;
import com.zalrotix.api.group.PointType;
import com.zalrotix.api.internal.cache.CacheDatabase;
import com.zalrotix.api.internal.db.DatabaseProvider;
import com.zalrotix.api.internal.error.ErrorCode;
import com.zalrotix.api.internal.geo.GeoHash;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.ApiResponse;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.model.MeshCell;
import com.zalrotix.api.internal.model.MeshResult;
import com.zalrotix.api.internal.request.point.PointRequestBuilder;
import com.zalrotix.api.pushlib.core.request.IBeaconMeshPointRequest;
import com.zalrotix.api.pushlib.core.request2.ApplicationIdCache;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.RequestError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Fetches the iBeacon mesh around the last location: of the cells the server names for the
 * device's geohash, those whose content changed since they were cached, with their points.
 * {@link #handleResult} caches them.
 */
final class BleMeshFetcher {

    private static final int GEOHASH_PRECISION = 6;

    private BleMeshFetcher() {
    }

    /**
     * data is the changed cells (empty when none changed) and stays null without a location or
     * while every app's cell is fresh; error is set when a request failed, exception when the
     * location could not be read.
     */
    static class FetchResult {
        List<MeshResult<IBeaconPoint>> data;
        ErrorCode error;
        Exception exception;
    }

    /**
     * Blocks for the app ids, the location and the requests, so it must not run on the main
     * thread.
     */
    static FetchResult fetch(Context context, LogEntry log) {
        final FetchResult result = new FetchResult();

        final CountDownLatch idsLatch = new CountDownLatch(1);
        ApplicationIdCache applicationIdCache = new ApplicationIdCache();
        applicationIdCache.loadApplicationIds(new ApplicationIdCache.LoadCallback() {
            @Override
            public void onSuccess(String session) {
                idsLatch.countDown();
            }

            @Override
            public void onFailure(ApiErrorHolder.ErrorKind errorKind) {
                idsLatch.countDown();
            }
        });
        await(idsLatch, TimeUnit.SECONDS.toMillis(10));
        List<Integer> appIds = applicationIdCache.getApplicationIdList();

        final Location[] location = new Location[1];
        final CountDownLatch locationLatch = new CountDownLatch(1);
        LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location lastLocation) {
                        location[0] = lastLocation;
                        locationLatch.countDown();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        result.exception = e;
                        locationLatch.countDown();
                    }
                });
        await(locationLatch, TimeUnit.MINUTES.toMillis(1));
        if (location[0] == null) {
            return result;
        }

        String geohash = GeoHash.encode(location[0].getLatitude(), location[0].getLongitude(), GEOHASH_PRECISION);
        log.addLine("geohash:" + geohash + " getLastLocation:" + location[0].getLatitude() + " " + location[0].getLongitude());

        CacheDatabase cache = DatabaseProvider.openCache(context);
        try {
            // apps whose cell around the device is still fresh are not asked for
            long now = System.currentTimeMillis();
            long expiration = MeshSettingsStore.getCacheExpirationDuration(context);
            List<Integer> targets = new ArrayList<>();
            for (int appId : appIds) {
                long updated = cache.getLocationCache().findUpdateDate(geohash, appId);
                if (updated < 0 || now - updated >= expiration) {
                    targets.add(appId);
                }
            }
            if (targets.isEmpty()) {
                return result;
            }

            Outcome<List<MeshCell>> cells = new Outcome<>();
            new IBeaconMeshPointRequest.Builder().setGeohash(geohash).addApplicationIds(targets).build().execute(cells);
            if (cells.await(result)) {
                return result;
            }

            // only the cells whose content changed are downloaded again
            List<MeshCell> changed = new ArrayList<>();
            for (MeshCell cell : cells.value) {
                if (cell.getMd5().equals(cache.getLocationCache().findMd5(cell.getGeohash(), cell.getAppId()))) {
                    cache.getLocationCache().touch(cell.getGeohash(), cell.getAppId(), now);
                } else {
                    changed.add(cell);
                }
            }
            Outcome<List<MeshResult<IBeaconPoint>>> points = new Outcome<>();
            new PointRequestBuilder<IBeaconPoint>().setCells(changed).setPointType(PointType.IBEACON).build().execute(points);
            if (!points.await(result)) {
                result.data = points.value;
            }
            return result;
        } finally {
            cache.close();
        }
    }

    /**
     * Caches the cells with their points, then keeps the newest ones up to the settings' maximum.
     */
    static void handleResult(Context context, List<MeshResult<IBeaconPoint>> data) {
        CacheDatabase cache = DatabaseProvider.openCache(context);
        try {
            long now = System.currentTimeMillis();
            for (MeshResult<IBeaconPoint> cell : data) {
                cache.getLocationCache().put(cell.getGeohash(), cell.getAppId(), cell.getMd5(), now, cell.getPoints());
            }
            cache.getLocationCache().trim(MeshSettingsStore.getMaxCacheCount(context));
        } finally {
            cache.close();
        }
    }

    private static void await(CountDownLatch latch, long millis) {
        try {
            latch.await(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A request's answer, waited for.
     */
    private static class Outcome<T> implements Callback<ApiResponse<T>> {
        private final CountDownLatch latch = new CountDownLatch(1);
        private T value;
        private RequestError error;

        @Override
        public void onComplete(ApiResponse<T> response) {
            value = response.getBody();
            latch.countDown();
        }

        @Override
        public void onError(RequestError requestError) {
            error = requestError;
            latch.countDown();
        }

        /**
         * @return true when the request failed or timed out (the result's error is set then)
         */
        boolean await(FetchResult result) {
            BleMeshFetcher.await(latch, TimeUnit.MINUTES.toMillis(2));
            if (value == null) {
                result.error = error == RequestError.UNKNOWN ? ErrorCode.INTERNAL_ERROR : ErrorCode.NETWORK_ERROR;
                return true;
            }
            return false;
        }
    }
}
