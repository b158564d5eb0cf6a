/*
 * Keeps the application id list in preferences and fetches it again when its stored expiry time
 * has passed. loadApplicationIds waits for DeviceInfo to load and answers at once if the cache is
 * still valid. Otherwise it runs the request-package AppListRequest, makes sure the device's own
 * application id is in the result, and stores the JSON text with a new expiry before reporting the
 * session. The two getters parse the stored text and return empty results on any failure.
 */
package com.zalrotix.api.pushlib.core.request2;

import android.content.Context;

import com.zalrotix.api.internal.client.DeviceInfo;
import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.util.SharedPreferencesHelper;
import com.zalrotix.api.pushlib.core.request.AppListRequest;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.RequestError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * アプリケーションID一覧を取得、キャッシュするクラス.
 */
public class ApplicationIdCache {

    public interface LoadCallback {

        void onSuccess(final String session);

        void onFailure(final ApiErrorHolder.ErrorKind errorKind);

    }

    /**
     * Only isCacheExpired synchronizes on this; the write in handleResult does not take it.
     */
    private final Object lock = new Object();

    private final DeviceInfo deviceInfo = new DeviceInfo();

    /**
     * Read from SdkContext when this object is created; if no context is registered yet, this
     * initializer throws.
     */
    protected final SharedPreferencesHelper preferences = SdkContext.getInstance().getPreferences();


    /**
     * キャッシュされたアプリケーションID一覧の有効期限が切れているかどうかを確認します。
     * @return 有効期限が切れている場合true、有効期限内の場合false
     */
    private boolean isCacheExpired() {
        synchronized (lock) {
            // A stored value that Long.parseLong rejects, including null, leaves ttl at 0, so the
            // cache counts as expired and a fetch follows.
            long ttl = 0;
            try {
                ttl = Long.parseLong(preferences.getString("applistttl"));
            } catch (NumberFormatException e) {
            }
            // The stored value is an absolute time in epoch milliseconds; the cache expires only
            // once the current time is strictly past it.
            return (System.currentTimeMillis() > ttl);
        }
    }

    /**
     * アプリケーションID一覧を取得します。
     * @return アプリケーションID一覧
     */
    public JSONArray getApplicationIds() {
        final String json = preferences.getString("applicationIds");
        try {
            // Text that is missing or is not a JSON array gives an empty array instead of an
            // error.
            return new JSONArray(json);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /**
     * アプリケーションID一覧を読み込みます。
     *
     * キャッシュの有効期限が切れている場合
     * サーバーへアプリケーションID一覧を要求し保持します。
     * @param callback 実行結果を受け取るコールバック
     */
    public void loadApplicationIds(final LoadCallback callback) {

        deviceInfo.load(new DeviceInfo.Listener() {

            @Override
            public void onError(final ApiErrorHolder.ErrorKind errorKind) {
                callback.onFailure(errorKind);
            }

            @Override
            public void onLoaded(final String session) {
                if (!isCacheExpired()) {
                    // A valid cache reports success with no network call and leaves the stored ids
                    // unchanged.
                    callback.onSuccess(session);
                    return;
                }

                final AppListRequest request = new AppListRequest();
                request.execute(new Callback<JSONArray>() {
                    @Override
                    public void onComplete(final JSONArray result) {
                        handleResult(result);
                    }

                    public void handleResult(final JSONArray result) {
                        final int applicationId = deviceInfo.getApplicationId();
                        boolean contains = false;
                        // Linear search; an element that is not an integer is skipped, not treated
                        // as a failure.
                        for (int i = 0; i < result.length(); i++) {
                            try {
                                if (result.getInt(i) == applicationId) {
                                    contains = true;
                                    break;
                                }
                            } catch (JSONException e) {
                            }
                        }
                        if (!contains) {
                            // Example: the server returns [3,5] and the device id is 7, so [3,5,7]
                            // is stored; if the server returns [3,7], it is stored as is.
                            result.put(applicationId);
                        }

                        // Stored as a decimal string, the form isCacheExpired parses back.
                        final long createdAt = deviceInfo.getAppListExpireTime();
                        preferences.edit()
                                .putString("applicationIds", result.toString())
                                .putString("applistttl", Long.toString(createdAt))
                                .apply();
                        callback.onSuccess(session);
                    }

                    @Override
                    public void onError(final RequestError error) {
                        // Every RequestError becomes REQUEST_FAILED, and the cache is left
                        // untouched, so the next call tries again.
                        callback.onFailure(ApiErrorHolder.ErrorKind.REQUEST_FAILED);
                    }
                });
            }
        });
    }

    public List<Integer> getApplicationIdList() {
        final String json = preferences.getString("applicationIds");
        try {
            final JSONArray array = new JSONArray(json);
            final List<Integer> res = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // Unlike handleResult, a single non-integer element here throws and the whole
                // result becomes an empty list.
                res.add(array.getInt(i));
            }
            return res;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    public Context getContext() {
        return deviceInfo.getContext();
    }
}
