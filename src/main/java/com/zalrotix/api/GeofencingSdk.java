/*
 * Entry point to the geofencing SDK, kept as a process-wide singleton. initialize creates the
 * single instance from the application context, attaches a callback to each GeofenceService it
 * discovers, stores the settings, and returns a task that completes once the common ID has been
 * handled for the current process. The constructor makes sure a client ID exists, moves older
 * values into their own preference files, and runs a one-time clear marked by the "clean" key.
 * getInstance throws until initialize has run. Most getters read SharedPreferences again on each
 * call, and the setters check lengths before they write.
 */
package com.zalrotix.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;

import com.zalrotix.api.net.request.SdkAccessor;
import com.zalrotix.api.internal.config.ConfigStore;
import com.zalrotix.api.internal.log.EventLogger;
import com.zalrotix.api.internal.lifecycle.LifecycleProvider;
import com.zalrotix.api.internal.log.LogEntry;
import com.zalrotix.api.internal.provider.ConfigStoreFactory;
import com.zalrotix.api.internal.registration.CommonIdRegistrar;
import com.zalrotix.api.internal.service.BleGeofenceListener;
import com.zalrotix.api.internal.service.GeofenceListener;
import com.zalrotix.api.internal.service.GeofenceService;
import com.zalrotix.api.internal.service.GpsGeofenceListener;
import com.zalrotix.api.internal.log.EventStoreProvider;
import com.zalrotix.api.internal.task.TaskCompletionSource;
import com.zalrotix.api.internal.util.ProcessHelper;
import com.zalrotix.api.internal.util.SharedPreferencesHelper;
import com.zalrotix.api.task.OnSuccessListener;
import com.zalrotix.api.task.Task;
import com.zalrotix.core.sharedata.PushTokenFetcher;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.ServiceLoader;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ジオフェンス SDKへのエントリポイント。
 */
public final class GeofencingSdk {

    static {
        // SdkAccessor のインスタンスを生成してインジェクト
        SdkAccessor.setInstance(new SdkSetup());
    }

    /**
     * The constructor migrates values from com.zalrotix.preferences into these dedicated files.
     * Renaming any of them leaves already stored values unread.
     */
    private static final String preferencesName = "com.zalrotix.preferences";
    private static final String logValuePreferencesName = "com.zalrotix.log.value.preferences";
    private static final String exIdPreferencesName = "com.zalrotix.ex.id.preferences";
    private static final String adIdPreferencesName = "com.zalrotix.ad.id.preferences";
    /**
     * Backing files for authPreferences and cachePreferences. Both are opened once at the end of
     * the constructor and handed out through the package-private getters.
     */
    private static final String appNamePreferencesName = "com.appfence.auth.preferences";
    private static final String glPreferencesName = "com.appfence.cache.preferences";

    /**
     * Each key has the same name in the old shared file and in the file it is moved to, so the
     * migration copies under an unchanged key.
     */
    private static final String keyClientId = "client_id";
    private static final String keyEXValue1 = "ex_value1";
    private static final String keyEXValue2 = "ex_value2";
    private static final String keyDPCID = "key_dpc_id";
    private static final String keyAdID = "key_advertising_id";
    /**
     * Holds the SDK version string written after the one-time clear. Its presence is what stops
     * that clear from running again.
     */
    private static final String clean = "clean";

    /**
     * Assigned only inside initialize while the class lock is held.
     */
    private static GeofencingSdk instance;

    /**
     * Replaced on every initialize call; getSettingsKey reads the latest value.
     */
    private GeofencingSdkSettings settings;

    private final SharedPreferencesHelper authPreferences;
    private final SharedPreferencesHelper cachePreferences;
    /**
     * Single-thread executor created in the constructor. sendLog tasks run on it one at a time, in
     * the order they were submitted.
     */
    private ExecutorService executor = null;

    private Context context;

    /**
     * アプリの一意識別IDを保持します。
     * 即ちインストールIDです。
     */
    private String clientId;

    private GeofencingSdk(Context context) {
        this.context = context;

        // クライアントIDの初期化を実施します
        SharedPreferencesHelper preferences = new SharedPreferencesHelper(this.context, preferencesName);
        // A missing ID becomes a new upper-case random UUID and is saved at once, so later reads
        // in this file find it.
        clientId = preferences.getString(keyClientId);
        if(clientId == null) {
            clientId = UUID.randomUUID().toString().toUpperCase(Locale.ENGLISH);
            preferences.edit().putString(keyClientId, clientId).commit();
        }


        // ************************************************************************
        // com.zalrotix.preferences に保存されている
        // setExternalLogData/setDpcMemberId/setAdvertisingId の値を
        // それぞれ専用のプリファレンスへ移行します
        // ************************************************************************
        SharedPreferencesHelper.Editor editor = preferences.edit();
        // Removals from the old file are batched into one commit, made only if at least one value
        // moved.
        boolean shouldCommit = false;

        // 具体的には ex_value1/ex_value2
        String value1 = preferences.getString(keyEXValue1);
        String value2 = preferences.getString(keyEXValue2);
        // Both external values move together when either one exists; the other one is written as
        // null.
        if (value1 != null || value2 != null) {
            // 移行用に値をコピーします
            new SharedPreferencesHelper(this.context, logValuePreferencesName)
                    .edit()
                    .putString(keyEXValue1, value1)
                    .putString(keyEXValue2, value2)
                    .commit();
            // The old keys are cleared only after the copy has been committed, and the clearing
            // commit runs later, after all the copies.
            editor.putString(keyEXValue1, null).putString(keyEXValue2, null);
            shouldCommit = true;
        }

        value1 = preferences.getString(keyDPCID);
        if (value1 != null) {
            // 移行用に値をコピーします
            new SharedPreferencesHelper(this.context, exIdPreferencesName)
                    .edit()
                    .putString(keyDPCID, value1)
                    .commit();
            editor.putString(keyDPCID, null);
            shouldCommit = true;
        }

        value1 = preferences.getString(keyAdID);
        if (value1 != null) {
            // 移行用に値をコピーします
            new SharedPreferencesHelper(this.context, adIdPreferencesName)
                    .edit()
                    .putString(keyAdID, value1)
                    .commit();
            editor.putString(keyAdID, null);
            shouldCommit = true;
        }

        if (shouldCommit) {
            editor.commit();
        }

        // ************************************************************************
        // continuousdetection.preferences に保存されている `ex_user_ids` を
        // continuousdetection.uid.preferences へ移します
        // ************************************************************************
        SharedPreferencesHelper continuousdetectionPreferences = new SharedPreferencesHelper(context, "com.zalrotix.continuousdetection.preferences");
        // The same copy-then-clear pattern, applied to a different pair of preference files.
        value1 = continuousdetectionPreferences.getString("ex_user_ids");
        if (value1 != null) {
            // 移行用に値をコピーします
            new SharedPreferencesHelper(context, "com.zalrotix.continuousdetection.uid.preferences")
                    .edit()
                    .putString("ex_user_ids", value1)
                    .commit();
            continuousdetectionPreferences.edit().putString("ex_user_ids", null).commit();
        }

        // 初回のみ以前の設定値をクリアする
        if (preferences.getString(clean) == null) {
            EventStoreProvider.getInstance(this.context).clear();
            deletePreferences(preferencesName);
            deletePreferences("com.zalrotix.api.personal.config");
            preferences.edit().putString(clean, getVersion()).commit();
        }

        executor = Executors.newSingleThreadExecutor();
        this.authPreferences = new SharedPreferencesHelper(context, appNamePreferencesName);
        this.cachePreferences = new SharedPreferencesHelper(context, glPreferencesName);
    }

    private void deletePreferences(String prefName) {
        // API 24以上ではdeleteSharedPreferencesを使い、それ未満ではファイルを直接削除します
        if (Build.VERSION.SDK_INT >= 24) {
            context.deleteSharedPreferences(prefName);
        } else {
            File file = new File("data/data/" + context.getPackageName() + "/shared_prefs", prefName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Treats null and "" as equal, so isSameValue(null, "") is true and isSameValue("a", null) is
     * false.
     */
    private boolean isSameValue(String a, String b) {
        if (TextUtils.isEmpty(a)) a = "";
        if (TextUtils.isEmpty(b)) b = "";
        return a.equals(b);
    }

    /**
     * The limit is inclusive: 50 characters is allowed and 51 is too long. Null and empty strings
     * are never too long.
     */
    private boolean isValueTooLong(String v) {
        if (TextUtils.isEmpty(v)) {
            return false;
        } else {
            return v.length() > 50;
        }
    }

    /**
     * The null check is made under the class lock, so a caller racing with initialize either gets
     * the finished instance or the exception.
     */
    public static GeofencingSdk getInstance() {
        synchronized (GeofencingSdk.class) {
            if (instance == null) {
                throw new IllegalStateException("SDK has not been initialized yet. Call GeofencingSdk#initialize(Context, GeofencingSdkSettings) method to initialize SDK.");
            }
        }
        return instance;
    }

    /**
     * Creates the instance only on the first call. Later calls still apply the event-store config
     * and replace the settings. Throws on a null context or null settings. The returned task
     * completes by one of three routes, depending on the process and on whether a common ID is
     * already stored.
     */
    public static Task<Void> initialize(final Context context, GeofencingSdkSettings settings) {

        synchronized (GeofencingSdk.class) {
            final TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource();
            if (context == null) {
                throw new IllegalArgumentException("context must not be null.");
            }

            if (settings == null) {
                throw new IllegalArgumentException("settings must not be null.");
            }

            // Applied on every call, before the instance check, so repeated initialize calls can
            // change the event-store config.
            EventStoreProvider.getInstance(context.getApplicationContext()).setConfig(settings.getEventStoreConfig());

            if (instance == null) {
                instance = new GeofencingSdk(context.getApplicationContext());

                // サービスを立ち上げます
                LogEntry entry = new LogEntry();
                entry.setTitle("SDK初期化");
                entry.setTag("init");
                entry.setLevel(-1);
                // ServiceLoader finds the implementations declared on the classpath. Each one is
                // attached to a callback that refers to the new instance, and the number found is
                // logged.
                ServiceLoader<GeofenceService> service = ServiceLoader.load(GeofenceService.class);
                ServiceCallback cb = new ServiceCallback(instance);

                int count = 0;
                for (GeofenceService geofenceService : service) {
                    geofenceService.attach(cb);
                    count++;
                }

                entry.setMessage(count + "個のサービスを読み込みました");
                EventLogger.log(context, entry);

                // BLEサービスの数を取得
                ServiceLoader<BleGeofenceListener> listenerServiceLoader = ServiceLoader.load(BleGeofenceListener.class);
                count = 0;
                for (BleGeofenceListener bleGeofenceListener : listenerServiceLoader) {
                    count++;
                }
                entry.setMessage("ble"+ "サービスを" + count + "個読み込みました");
                EventLogger.log(context, entry);

                // GPSサービスの数を取得
                ServiceLoader<GpsGeofenceListener> gpsListenerServiceLoader = ServiceLoader.load(GpsGeofenceListener.class);
                count = 0;
                for (GpsGeofenceListener gpsGeofenceListener: gpsListenerServiceLoader) {
                    count++;
                }
                entry.setMessage("gps"+ "サービスを" + count + "個読み込みました");
                EventLogger.log(context, entry);

                // Wi-Fiサービスの数を取得
                ServiceLoader<GeofenceListener> GeofenceListenerServiceLoader = ServiceLoader.load(GeofenceListener.class);
                count = 0;
                for (GeofenceListener cmpProvider : GeofenceListenerServiceLoader) {
                    count++;
                }
                entry.setMessage("wifi"+ "サービスを" + count + "個読み込みました");
                EventLogger.log(context, entry);



            }

            // update settings
            instance.settings = settings;

            final SharedPreferencesHelper prefs = new SharedPreferencesHelper(context, preferencesName);

            // check common id exists
            String storedCommonId = prefs.getString("common_id");
            // In the SDK's own process, the common ID is registered here, and the task waits for
            // it only if none was stored when this method started.
            if (ProcessHelper.getCurrentProcessName(context).equals(ProcessHelper.getSdkProcessName(context))) {
                CommonIdRegistrar.register(context);
                if(storedCommonId == null) {
                    // wait for common id registered
                    new Thread() {
                        public void run () {
                            // Polls up to three times with a one-second sleep before each check,
                            // so the wait is about three seconds at most. The task completes
                            // whether or not the ID appeared, and an interrupt is ignored and the
                            // loop goes on.
                            for (int i = 0; i < 3; i++) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {

                                }

                                String commonId = new SharedPreferencesHelper(context, preferencesName).getString("common_id");
                                if (commonId != null) {
                                    break;
                                }
                            }
                            taskCompletionSource.setResult((Void) null);
                        }
                    }.start();
                } else {
                    taskCompletionSource.setResult((Void) null);
                }
            } else if (storedCommonId == null) {
                // In any other process without a stored common ID, the push token fetched here is
                // saved as common_id. The task is completed from the success listener.
                new PushTokenFetcher(context).fetch().addOnSuccessListener(new OnSuccessListener<String>(){
                    @Override
                    public void onSuccess(String commonId) {
                        prefs.edit().putString("common_id", commonId).commit();
                        prefs.getString("push_token");
                        taskCompletionSource.setResult((Void) null);
                    }
                });
            } else {
                taskCompletionSource.setResult((Void) null);
            }

            return taskCompletionSource.getTask();
        }
    }

    /**
     * Feeds every signing certificate, in array order, into one SHA-1 digest and formats it as
     * colon-separated upper-case hex. For example, bytes 0x0A 0xFF give "0a:ff:", the trailing
     * colon is removed, and the result is "0A:FF". Returns null if SHA-1 is unavailable or the
     * package is not found.
     */
    String getSignatureSha1() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            for (Signature signature : info.signatures) {
                md.update(signature.toByteArray());
            }
            byte[] mdbytes = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte mdbyte : mdbytes) {
                sb.append(Character.forDigit((mdbyte >> 4) & 0xf, 16));
                sb.append(Character.forDigit(mdbyte & 0xf, 16));
                sb.append(":");
            }
            sb.delete(sb.length()-1, sb.length());
            return sb.toString().toUpperCase(Locale.ENGLISH);
        } catch (NoSuchAlgorithmException | PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Needs initialize to have set the settings first.
     */
    String getSettingsKey() {
        return settings.getKey();
    }

    Context getContext() {
        return context;
    }

    SharedPreferencesHelper getAuthPreferences() {
        return authPreferences;
    }

    /**
     * Asks the factory for the store on every call and does not cache it here.
     */
    ConfigStore getConfigStore() {
        return ConfigStoreFactory.getStore(context);
    }

    SharedPreferencesHelper getCachePreferences() {
        return cachePreferences;
    }

    public ApplicationLifecycle getApplicationLifecycle() {
        return LifecycleProvider.getLifecycle();
    }


    /**
     * {@link #initialize(Context, GeofencingSdkSettings)} で初期化時に取得したクライアントIDを取得します
     *
     * @return クライアントID
     */
    public String getClientId() {
        // Prefers the client_id stored in the preferences file and refreshes the field from it.
        // When the key is absent, it returns the ID held since construction.
        SharedPreferencesHelper prefs = new SharedPreferencesHelper(context, preferencesName);
        String cid = prefs.getString("client_id");
        if (cid != null) {
            clientId = cid;
        }
        return clientId;
    }

    /**
     * Geofencing SDK によって管理される一意識別IDを取得します。
     *
     * @return 共通ID
     */
    public String getCommonId() {
        // Returns null until registration or the push token fetch has stored a common ID.
        final SharedPreferencesHelper prefs = new SharedPreferencesHelper(context, preferencesName);
        return prefs.getString("common_id");
    }

    /**
     * SDK のバージョンを取得します
     *
     * @return バージョンを表す文字列
     */
    public String getVersion() {
        return "1.1.0";
    }

    /**
     * サーバにログを送信します。
     *
     * @param callback 実行結果通知用コールバック
     * @see SendLogCallback
     */
    public void sendLog(final SendLogCallback callback) {

        // A null callback is rejected before anything is queued. The Boolean result goes to the
        // callback from onPostExecute.
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null.");
        }

        new SendLogTask() {

            @Override
            protected void onPostExecute(final Boolean result) {
                callback.onComplete(result);
            }

        }.executeOnExecutor(executor, context);
    }

    /**
     * 属性項目設定。
     *
     * @param id 広告IDを設定します。最大36文字以内。
     */
    public void setAdvertisingId(String id) {
        // Up to 36 characters are allowed and 37 throws. A null id skips the check and is passed
        // on to putString.
        if(id != null && id.length() > 36) {
            throw new IllegalArgumentException("The number of characters must be fewer 36 characters.");
        }
        new SharedPreferencesHelper(context, adIdPreferencesName).edit().putString(keyAdID, id).commit();
    }

    /**
     * DPC会員番号 を設定します
     * <pre>{@code
     *   GeofencingSdk sdk = GeofencingSdk.getInstance();
     *   sdk.setDpcMemberId("1231234512341234");
     * }</pre>
     *
     * @param dpcId 12文字以上16文字以内
     */
    public void setDpcMemberId(String dpcId) {
        if (dpcId != null) {
            int length = dpcId.length();
            // Inclusive range: 12 and 16 characters are accepted, while 11 or 17 throw. A null ID
            // skips the check.
            if (12 > length || length > 16) {
                throw new IllegalArgumentException("The number of characters must be between 12 and 16 characters.");
            }
        }
        new SharedPreferencesHelper(context, exIdPreferencesName).edit().putString(keyDPCID, dpcId).commit();
    }

    /**
     * 外部IDを設定する。50文字以内で付与する。
     *
     * @param value1 外部ID1
     * @param value2 外部ID2
     */
    public void setExternalLogData(String value1, String value2) {

        // 引数チェックを行います。
        if (isValueTooLong(value1)) {
            throw new IllegalArgumentException("value1 must not be more than 50 characters.");
        }
        if (isValueTooLong(value2)) {
            throw new IllegalArgumentException("value2 must not be more than 50 characters.");
        }

        SharedPreferencesHelper prefs = new SharedPreferencesHelper(context, logValuePreferencesName);
        String prefValue1 = prefs.getString(keyEXValue1);
        String prefValue2 = prefs.getString(keyEXValue2);

        // Writes only when at least one value differs from what is stored, with null and ""
        // counted as equal. Both values are always written together.
        if (!isSameValue(value1, prefValue1) ||
                !isSameValue(value2, prefValue2)) {
            prefs.edit()
                    .putString(keyEXValue1, value1)
                    .putString(keyEXValue2, value2)
                    .commit();
        }
    }
}
