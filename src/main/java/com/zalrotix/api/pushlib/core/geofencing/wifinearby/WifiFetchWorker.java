/*
 * Turns stored Wi-Fi scan records into local nearby pages. It waits for application ids, asks the
 * server which pages match the scanned networks, and then either blacklists every scanned network
 * when the answer is empty or fetches point data for new and changed pages in batches and writes
 * them to the geofencing database. Each network call is asynchronous and is made blocking with a
 * CountDownLatch, so scanAndSync must run off the main thread. After each batch, queued page
 * deletions are applied through pruneStaleEntries and the page count is capped by the stored
 * maximum.
 */
package com.zalrotix.api.pushlib.core.geofencing.wifinearby;

import android.content.Context;

import com.zalrotix.api.GeoPoint;
import com.zalrotix.api.__.match.PageMatcher;
import com.zalrotix.api.__.data.WifiRecord;
import com.zalrotix.api.internal.state.MonitorState;
import com.zalrotix.api.internal.model.PageInfo;
import com.zalrotix.api.internal.http.Holder;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.group.PointType;
import com.zalrotix.api.pushlib.core.geofencing.db.BlackListWifi;
import com.zalrotix.api.pushlib.core.geofencing.db.DeletePage;
import com.zalrotix.api.pushlib.core.geofencing.db.GeofencingDatabase;
import com.zalrotix.api.pushlib.core.geofencing.db.PageRecord;
import com.zalrotix.api.pushlib.core.geofencing.settings.PushManagerStatusPrefs;
import com.zalrotix.api.pushlib.core.request.WifiPointRequest;
import com.zalrotix.api.pushlib.core.request.WifiPointRequest.WifiEntry;
import com.zalrotix.api.pushlib.core.request2.ApplicationIdCache;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.RequestError;
import com.zalrotix.core.monitoring.wifi.Wifi;
import com.zalrotix.core.monitoring.wifi.WifiFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Wi-Fi Nearby 向けのフェッチ -> ローカルデータベース同期処理。
 */
class WifiFetchWorker {

    /**
     * Lets a caller remove entries from the list of queued deletions before pruneStaleEntries acts
     * on it. A null filter means every queued entry is attempted.
     */
    private interface ResultFilter {
        void filter(List<DeletePage> pages);
    }

    /**
     * スキャン済みWi-Fiの同期処理
     *
     * @param context      コンテキスト
     * @param scannedBssid スキャンされたBSSID一覧
     * @param pushState    プッシュ機能の状態ストレージ
     */
    static void scanAndSync(final Context context, final List<WifiRecord> scannedBssid, MonitorState pushState) {
        // With empty input, the method returns before any network or database work.
        if (scannedBssid.isEmpty()) {
            return;
        }

        // アプリケーションIDの読み込みを最大10秒待つ
        final CountDownLatch appLatch = new CountDownLatch(1);
        ApplicationIdCache applicationIdCache = new ApplicationIdCache();
        // Success and error both release the latch. The loaded session itself is not used in this
        // method.
        applicationIdCache.loadApplicationIds(new ApplicationIdCache.LoadCallback() {
            @Override
            public void onSuccess(String session) {
                appLatch.countDown();
            }

            @Override
            public void onFailure(ApiErrorHolder.ErrorKind error) {
                appLatch.countDown();
            }

        });

        try {
            // The boolean result of await is not checked, so a load that takes longer than 10
            // seconds or fails still lets the sync go ahead.
            appLatch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // no op
        }

        // スキャンしたWi-Fiに対応するページを取得
        List<WifiEntry> entries = new ArrayList<>();
        for (WifiRecord record : scannedBssid) {
            // Each stored record becomes one request entry carrying its app id, SSID and BSSID.
            entries.add(new WifiEntry(record.appId, record.ssid, record.bssid));
        }
        final CountDownLatch fetchLatch = new CountDownLatch(1);
        // The holder stays null unless onComplete runs, so a null value below means the request
        // failed.
        final Holder<List<PageInfo>> nearbyUpdate = new Holder<>();
        new WifiPointRequest.Builder()
                .addWifis(entries)
                .build()
                .execute(new Callback<List<PageInfo>>() {
                    @Override
                    public void onComplete(List<PageInfo> result) {
                        handleResult(result);
                    }

                    public void handleResult(List<PageInfo> result) {
                        nearbyUpdate.set(result);
                        fetchLatch.countDown();
                    }

                    @Override
                    public void onError(RequestError error) {
                        fetchLatch.countDown();
                    }
                });

        try {
            // This wait has no timeout and lasts until one of the callbacks counts down.
            fetchLatch.await();
        } catch (InterruptedException e) {
            // no op
        }

        List<PageInfo> result = nearbyUpdate.get();

        long now = System.currentTimeMillis();

        GeofencingDatabase db = new WifiNearbyFactory().createRepository(context).buildDatabase();

        // 取得に失敗
        if (result == null) {
            // A failed request leaves the database unchanged, but both callers still delete the
            // scan records afterwards.
            return;
        }

        // リクエストが成功しているが、結果が無かった場合
        if (result.isEmpty()) {
            // スキャンしたWi-Fiをブラックリスト化
            List<BlackListWifi> blackList = new ArrayList<>();
            for (WifiRecord scanned : scannedBssid) {
                Wifi wifi = WifiFactory.createWifi(scanned.ssid, scanned.bssid, 0);
                BlackListWifi blackListWifi = new BlackListWifi();
                blackListWifi.appId = scanned.appId;
                blackListWifi.key = wifi.getKey();
                // All entries from one call share the same timestamp, taken once before the
                // database work.
                blackListWifi.date = now;
                blackList.add(blackListWifi);
            }

            db.blackListWifiDao().insertAll(blackList);

            // No filter is passed, so every queued deletion is attempted.
            pruneStaleEntries(context, db, null);

            return;
        }

        List<PageRecord> pages = db.nearbyPageDao().getAll();
        List<PageInfo> previousPages = new ArrayList<>();
        for (PageRecord record : pages) {
            // Stored pages are converted to PageInfo so PageMatcher can compare them with the
            // server result.
            previousPages.add(new PageInfo(record.url, 0, record.checkSum, PointType.WIFI, record.appId));
        }

        List<PageInfo> invalidatedWifi = PageMatcher.findAdded(result, previousPages);
        List<PageInfo> insertWifi = PageMatcher.findRemoved(previousPages, result);
        List<PageInfo> updateWifi = PageMatcher.findUpdated(result, insertWifi);
        // result is rebuilt in place to hold the findAdded and findUpdated lists, and it becomes
        // the work queue for the batch loop below.
        result.clear();
        result.addAll(invalidatedWifi);
        result.addAll(updateWifi);
        // A page found in both lists is fetched but not inserted here. For example, if insertWifi
        // holds P and Q and updateWifi holds Q, only P goes to insertPages.
        insertWifi.removeAll(updateWifi);

        if (!insertWifi.isEmpty()) {
            db.insertPages(insertWifi);
        }

        PageMatcher.sortPages(result);

        final Holder<Map<PageInfo, List<GeoPoint>>> resultHolder = new Holder<>();
        try {
            // nextRequest は取得対象を一括りずつ取り出してリクエストを作る
            while (!result.isEmpty()) {
                // Each batch gets its own latch, because a CountDownLatch cannot be reset.
                final CountDownLatch locationLatch = new CountDownLatch(1);
                // The holder is cleared so a failed batch is not mistaken for the previous batch's
                // map.
                resultHolder.set(null);
                PageMatcher.nextRequest(result).execute(new Callback<Map<PageInfo, List<GeoPoint>>>() {
                    @Override
                    public void onComplete(Map<PageInfo, List<GeoPoint>> result) {
                        handleMap(result);
                    }

                    void handleMap(Map<PageInfo, List<GeoPoint>> result) {
                        resultHolder.set(result);
                        locationLatch.countDown();
                    }

                    @Override
                    public void onError(RequestError error) {
                        locationLatch.countDown();
                    }
                });

                // The loop ends only when nextRequest has drained result, a batch fails, or the
                // thread is interrupted.
                locationLatch.await();
                Map<PageInfo, List<GeoPoint>> nearbyResult = resultHolder.get();

                if (nearbyResult == null) {
                    // One failed batch ends the whole sync, and later batches are not fetched.
                    return;
                }

                final List<DeletePage> deletePages = new ArrayList<>();
                // Each returned page is replaced by a delete and then an insert with its new
                // points. If anything throws before setTransactionSuccessful, the batch is not
                // committed.
                db.beginTransaction();
                try {
                    for (Map.Entry<PageInfo, List<GeoPoint>> entry : nearbyResult.entrySet()) {
                        PageInfo info = entry.getKey();
                        db.deletePage(info);
                        db.insertPage(info, entry.getValue());
                        DeletePage deletePage = new DeletePage(info.getId());
                        deletePages.add(deletePage);
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

                // The filter stops queued deletions from removing pages that were just written,
                // but their queue entries are still dropped, as shown in pruneStaleEntries.
                pruneStaleEntries(context, db, new ResultFilter() {
                    @Override
                    public void filter(List<DeletePage> pages) {
                        pages.removeAll(deletePages);
                    }
                });

                //プッシュ監視生成数をユーザ設定から取得
                PushManagerStatusPrefs prefs = new PushManagerStatusPrefs(context);
                // The limit is read again for each batch, so a settings change during a sync
                // applies to the next batch.
                int maxCount = prefs.getMaxCacheCount();
                if (maxCount != 0) {
                    long currentPageCount = db.countNearbyPages();
                    // 現在のプッシュ範囲が設定したプッシュ範囲より多い際に超過分を削除
                    if (currentPageCount > maxCount) {
                        db.beginTransaction();
                        try {
                            // For example, with 12 stored pages and a limit of 10, this passes 2.
                            db.deletePagesBefore(currentPageCount - maxCount);
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            // no op
        }
    }

    /**
     * Deletes the pages queued for deletion and drops the deleted ones from the queue.
     */
    private static void pruneStaleEntries(Context context, GeofencingDatabase db, ResultFilter filter) {
        // Worked example: with queue {A, B, C}, a filter that removes B, deletePage(A) true and
        // deletePage(C) false, prunes becomes {C}. {A, B} are then removed from the queue and C
        // stays for a later run.
        try {
            db.beginTransaction();

            List<DeletePage> pages = db.deletePageDao().getAll();
            // The copy is taken before filtering, so filtered entries are still removed from the
            // queue.
            List<DeletePage> nonDeleted = new ArrayList<>(pages);
            if (filter != null)
                filter.filter(pages);

            List<DeletePage> prunes = new ArrayList<>();
            for (DeletePage page : pages) {
                if (!db.deletePage(new PageInfo(page.pageId, 1, "a", PointType.WIFI, page.appId))) {
                    prunes.add(page);
                }
            }

            nonDeleted.removeAll(prunes);
            // removeAll matches entries with DeletePage.equals.
            db.deletePageDao().deleteAll(nonDeleted);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            // no op
        } finally {
            // Any exception is swallowed. Because setTransactionSuccessful was not reached,
            // neither the page deletions nor the queue changes are committed.
            db.endTransaction();
        }
    }
}
