/*
 * Static entry points for the push library: registering the device token and a LINE user, pushing
 * settings, fetching article content and message history, and recording open events. Each
 * asynchronous method creates a TaskCompletionSource, runs its request on a new thread and returns
 * the task at once. The request callback later completes the task with a result or a specific
 * exception. Methods that read ContextHolder dereference the stored context directly, so
 * PushLibraryInitializer.attach has to run before them.
 */
package com.zalrotix.api.pushlib;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zalrotix.api.internal.http.ApiErrorHolder;
import com.zalrotix.api.internal.http.ResponseCallback;
import com.zalrotix.api.internal.core.LibraryContext;
import com.zalrotix.api.net.request.RawFetcher;
import com.zalrotix.api.internal.task.TaskCompletionSource;
import com.zalrotix.api.internal.util.SharedPreferencesHelper;
import com.zalrotix.api.pushlib.core.TokenStore;
import com.zalrotix.api.pushlib.core.geofencing.openlog.OpenLogSender;
import com.zalrotix.api.pushlib.core.geofencing.settings.SettingsBroadcaster;
import com.zalrotix.api.pushlib.core.request.DeviceTokenRequest;
import com.zalrotix.api.pushlib.core.request.LineUserRequest;
import com.zalrotix.api.pushlib.core.request.MessageListRequest;
import com.zalrotix.api.pushlib.core.request2.CdnRequest;
import com.zalrotix.api.request.Callback;
import com.zalrotix.api.request.RequestError;
import com.zalrotix.api.task.Task;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * プッシュライブラリを操作するメインクラスです。
 */
public class PushManager {

    /**
     * プッシュのデバイスとユーザのトークンを登録します。
     * @param deviceToken プッシュのデバイストークン
     * @return トークン登録に関する{@link Task}
     */
    public static Task<Void> registerDeviceToken(final String deviceToken)
    {
        final TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();
        final LibraryContext context = ContextHolder.getContext();
        final TokenStore tokenStore = new TokenStore(context.getContext());
        String saved = tokenStore.getToken();

        // Skips the request only when the same token is stored and already marked registered; the
        // task then completes before it is returned. A different token, or the same token still
        // unregistered, is sent again.
        if (saved != null && saved.equals(deviceToken) && tokenStore.isRegistered()) {
            tcs.setResult((Void) null);
        } else {
            // The token is saved before the request, so after a failure it stays stored but
            // unregistered. This lets this method and the version-change check in
            // PushLibraryInitializer send it again.
            tokenStore.setToken(deviceToken);

            final DeviceTokenRequest request = new DeviceTokenRequest.Builder()
                .setDeviceToken(deviceToken)
                .build();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // When no user id is known yet, the thread waits one second once and then
                    // sends the request whatever the id is by then; there is no loop.
                    if (context.getUserId() == null) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                    request.execute(new Callback<Void>() {
                        @Override
                        public void onComplete(Void result) {
                            // The registered flag is set before the task completes, so a
                            // continuation that calls this method again with the same token takes
                            // the early return.
                            tokenStore.setRegistered();
                            tcs.setResult((Void) null);
                        }

                        @Override
                        public void onError(RequestError error) {
                            tcs.setException(new RegisterDeviceTokenException(
                                "registerDeviceTokenError:" + error));
                        }
                    });
                }
            }).start();
        }
        return tcs.getTask();
    }

    /**
     * LINEのユーザIDを登録するタスクを作成します。
     *
     * @param intent LINE_IDをクエリパラメータに持つIntent
     * @return LINEのユーザID登録に関する{@link Task}
     */
    public static Task<Void> registerLINEUser(final Intent intent) {
        final TaskCompletionSource<Void> tcs = new TaskCompletionSource<>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The LINE id comes from the LINE_ID query parameter of the intent's data URI; a
                // null intent, missing data or a missing parameter leaves it null.
                String lineId = null;
                if (intent != null) {
                    Uri data = intent.getData();
                    if (data != null) {
                        lineId = data.getQueryParameter("LINE_ID");
                    }
                }
                if (lineId != null) {
                    LineUserRequest request = new LineUserRequest.Builder()
                            .setLineUserId(lineId)
                            .build();
                    request.execute(new Callback<Void>() {
                        @Override
                        public void onComplete(Void result) {
                            tcs.setResult((Void) null);
                        }

                        @Override
                        public void onError(RequestError error) {
                            tcs.setException(new LINEUserRegisterTaskRegisterErrorException(
                                    "LineIDの登録に失敗しました。" + error));
                        }
                    });
                } else {
                    // A missing id fails the task with IllegalArgumentException posted to the main
                    // looper, while request outcomes are set directly from the callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            tcs.setException(new IllegalArgumentException("LineIDの取得に失敗しました。"));
                        }
                    });
                }
            }
        }).start();

        return tcs.getTask();
    }

    /**
     * 通知ライブラリの動作に関する設定を変更します。
     * @param settings 通知ライブラリの各種設定
     */
    public static void setSettings(PushLibrarySettings settings) {
        // Sends both values to SettingsBroadcaster and also stores them as strings under
        // availableTime and maxCache in a separate preferences file; settings must be non-null.
        // Values already clamped by the Builder (at least 600,000 ms and at least 0) pass through
        // unchanged.
        LibraryContext context = ContextHolder.getContext();
        new SettingsBroadcaster(context.getContext())
            .sendSettings(settings.availableTime, settings.maxCacheCount);

        new SharedPreferencesHelper(context.getContext(), "com.zalrotix.push.settings.preferences").edit()
            .putString("availableTime",
                String.valueOf(settings.getAvailableTime()))
            .putString("maxCache",
                String.valueOf(settings.getMaxCacheCount()))
            .apply();
    }

    /**
     * サーバー上にあるジオプッシュの各種情報を取得する為のAPIです。
     * @param notification 各種情報を取得する通知
     * @return コンテンツ取得に関する{@link Task}
     */
    public static Task<Article> fetchArticle(final PushNotification notification) {
        final TaskCompletionSource<Article> tcs = new TaskCompletionSource<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The Article is built from the notification first, so when getFetchUrl returns
                // null (content present, or no content_url) the task completes with the
                // notification's own fields.
                final Article article = new Article(notification);
                String url = notification.getFetchUrl();

                if (url == null) {
                    tcs.setResult(article);
                } else {
                    CdnRequest.Builder builder = new CdnRequest.Builder();
                    builder.setUrl(url);
                    CdnRequest request = builder.build();

                    request.execute(new ResponseCallback<RawFetcher.RawBody>() {
                        @Override
                        public void onResponse(RawFetcher.RawBody value) {
                            try {
                                // The body is decoded as UTF-8, kept as content and then parsed as
                                // JSON. On success, populateFromJson replaces content with the
                                // JSON content value; on a parse error the task fails rather than
                                // returning the raw text.
                                String message = new String(value.body, "UTF-8");
                                article.setContent(message);
                                JSONObject jsonObject = new JSONObject(message);
                                article.populateFromJson(jsonObject);
                                tcs.setResult(article);
                            } catch (UnsupportedEncodingException |
                                JSONException e) {
                                tcs.setException(new FetchArticleException
                                    ("通知内容の取得に失敗しました。" + e));
                            }
                        }

                        @Override
                        public void onError(ApiErrorHolder.ErrorKind error) {
                            tcs.setException(new FetchArticleException
                                ("通知内容の取得に失敗しました。" + error));
                        }
                    });

                }
            }
        }).start();

        return tcs.getTask();
    }

    /**
     * サーバーから通知履歴を取得します。
     *
     * @param offset 通知履歴を取得する開始位置
     * @param limit 取得する履歴のサイズ
     *
     * @return 通知履歴を格納した{@link FetchMessageListResult}を保持する{@link Task}
     */
    public static Task<FetchMessageListResult> fetchMessageList(int offset, int limit) {
        final TaskCompletionSource<FetchMessageListResult> tcs = new TaskCompletionSource<>();

        // The request is built on the caller's thread with the given offset and limit, and only
        // execute runs on the new thread. The callback's result object goes to the task unchanged.
        final MessageListRequest request = new MessageListRequest.Builder()
                .setLimit(limit)
                .setOffset(offset)
                .build();

        new Thread(new Runnable(){
            @Override
            public void run() {
                request.execute(new Callback<FetchMessageListResult>() {
                    @Override
                    public void onError(RequestError error) {
                        tcs.setException(new FetchMessageListException(
                                "通知履歴の取得に失敗しました。:" + error));
                    }

                    @Override
                    public void onComplete(FetchMessageListResult result) {
                        tcs.setResult(result);
                    }
                });
            }
        }).start();

        return tcs.getTask();
    }

    /**
     * コンテンツを開くイベントを記録します。
     * @param notification 記録する通知
     */
    public static void openArticleEvent(PushNotification notification)
    {
        // Each open-event method passes the notification with a fixed code to
        // OpenLogSender.recordOpen: 2 here, 1 for notifications and 3 for URLs. These run on the
        // caller's thread.
        LibraryContext context = ContextHolder.getContext();
        OpenLogSender sender = new OpenLogSender();
        sender.recordOpen(context.getContext(), notification, 2);
    }

    /**
     * 通知を開くイベントを記録します。
     * @param notification 記録する通知
     */
    public static void openNotificationEvent(PushNotification notification) {
        LibraryContext context = ContextHolder.getContext();
        OpenLogSender sender = new OpenLogSender();
        sender.recordOpen(context.getContext(), notification, 1);
    }

    /**
     * URLを開くイベントを記録します。
     * @param notification 記録する通知
     */
    public static void openURLEvent(PushNotification notification) {
        LibraryContext context = ContextHolder.getContext();
        OpenLogSender sender = new OpenLogSender();
        sender.recordOpen(context.getContext(), notification, 3);
    }

}
