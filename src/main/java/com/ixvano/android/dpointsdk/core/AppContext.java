/*
 * One process-wide instance is both the SDK the app calls and the shared state the screens read.
 * setUp, reached through the builder, stores the settings, creates a fresh data store, and passes
 * the log level and tracker on. initialize then converts old card data and fetches the store's
 * settings on one background thread, and posts the outcome to the main thread. The public card
 * calls throw unless the data store reports it is initialized. startLogin keeps to one login
 * screen at a time with a flag that onLoginActivityDestroyed clears.
 */
package com.ixvano.android.dpointsdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixvano.android.dpointsdk.AnalyticsTracker;
import com.ixvano.android.dpointsdk.SdkContextInterface;
import com.ixvano.android.dpointsdk.activity.CardActivity;
import com.ixvano.android.dpointsdk.activity.LoginActivity;
import com.ixvano.android.dpointsdk.analytics.Analytics;
import com.ixvano.android.dpointsdk.crypto.CardHashUpdater;
import com.ixvano.android.dpointsdk.log.Logger;
import com.ixvano.android.dpointsdk.model.ApiResultCode;
import com.ixvano.android.dpointsdk.model.LoginMode;
import com.ixvano.android.dpointsdk.net.ApiClient;
import com.ixvano.android.dpointsdk.storage.PointDataStore;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK's single state: the settings the app gave, the data store, and the SDK calls the app makes.
 */
public final class AppContext implements SdkContextInterface {
    private static final String TAG = AppContext.class.getSimpleName();
    /** settings request: the store's settings (terms, FAQ and login pages, options). */
    static final String PATH_STORE_SETTINGS = "/v1/store/settings";
    /**
     * Created when the class loads, so getInstance needs no locking; its fields stay null until
     * setUp runs.
     */
    private static final AppContext INSTANCE = new AppContext();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so overlapping initialize calls run one after another, never in
     * parallel.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    private Context context;
    private PointDataStore pointDataStore;
    private String storeId;
    private String storeToken;
    private int brightnessMaxTime;
    /**
     * Set by startLogin, and cleared by onLoginActivityDestroyed and by setUp.
     */
    private boolean loginActivityRunning;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the builder's settings.
     */
    public void setUp(Context context, String storeId, String storeToken, int logLevel,
                      int brightnessMaxTime, AnalyticsTracker tracker) {
        this.context = context.getApplicationContext();
        this.storeId = storeId;
        this.storeToken = storeToken;
        this.brightnessMaxTime = brightnessMaxTime;
        // Every setUp creates a new store; the screens reach it through getPointDataStore.
        this.pointDataStore = new PointDataStore(this.context);
        this.loginActivityRunning = false;
        Logger.setLogLevel(logLevel);
        Analytics.setTracker(tracker);
    }

    public Context getContext() {
        return context;
    }

    public PointDataStore getPointDataStore() {
        return pointDataStore;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreToken() {
        return storeToken;
    }

    public int getBrightnessMaxTime() {
        return brightnessMaxTime;
    }

    public LoginState getLoginState() {
        // Logged in means the store holds a non-empty club number. Before setUp there is no store,
        // and the answer is not logged in.
        boolean loggedIn = pointDataStore != null && !TextUtils.isEmpty(pointDataStore.getClubNumber(false));
        return loggedIn ? LoginState.LOGGED_IN : LoginState.NOT_LOGGED_IN;
    }

    /**
     * Starts the login screen unless one is running already. After a login the card screen opens.
     */
    public void startLogin(Activity from, LoginMode mode) {
        // A second request while a login screen is up is only logged; no second screen starts.
        if (loginActivityRunning) {
            Logger.warn(TAG, "startLogin: login screen already running");
            return;
        }
        loginActivityRunning = true;
        // The login screen gets the mode's value and a pending intent that opens the card screen,
        // to fire after a login.
        Intent intent = new Intent(from, LoginActivity.class)
                .putExtra(LoginActivity.EXTRA_LOGIN_MODE, mode.getValue())
                .putExtra(LoginActivity.EXTRA_LOGGED_IN_INTENT, CardActivity.createPendingIntent(from));
        from.startActivity(intent);
    }

    public void onLoginActivityDestroyed() {
        loginActivityRunning = false;
    }

    @Override
    public boolean initialize(final InitializeListener listener) {
        // Returns false without calling the listener when there is no listener, setUp has not run,
        // or the id or token is null or empty.
        if (listener == null || context == null || TextUtils.isEmpty(storeId) || TextUtils.isEmpty(storeToken)) {
            Logger.warn(TAG, "initialize: settings incomplete");
            return false;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // card data written with the old key scheme is converted before anything reads it
                new CardHashUpdater(context, pointDataStore).updateCardHash();
                // The card hash update has already finished when this request is made, since both
                // run in order on the worker. Only an OK result saves the body; on any other
                // result nothing is saved.
                final ApiClient.Result result = ApiClient.get(PATH_STORE_SETTINGS, null);
                final boolean ok = result.getCode() == ApiResultCode.API_RESULT_OK;
                if (ok) {
                    pointDataStore.saveSettings(result.getBody());
                }
                Logger.info(TAG, "initialize: " + result.getCode());
                // The listener is called on the main thread whatever the outcome, with the values
                // the worker fixed before posting.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            listener.onSuccess();
                        } else {
                            // A failure is reported as the result code's numeric error code.
                            listener.onFailed(result.getCode().getErrorCode());
                        }
                    }
                });
            }
        });
        return true;
    }

    private void checkInitialized() {
        // Throws when setUp has not run or the store does not report itself initialized.
        if (pointDataStore == null || !pointDataStore.isInitialized()) {
            throw new UnsupportedOperationException("the SDK is not initialized");
        }
    }

    @Override
    public void showDpointCard() {
        checkInitialized();
        Intent intent = new Intent(context, CardActivity.class);
        // NEW_TASK is required because the application context, not an activity, starts the
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public String getDpointClubNumber() {
        checkInitialized();
        return pointDataStore.getClubNumber(false);
    }

    @Override
    public CardStatus getCardStatus() {
        checkInitialized();
        // Registered exactly when a member is logged in, that is, when the store has a non-empty
        // club number.
        return getLoginState().isLoggedIn() ? CardStatus.REGISTERED : CardStatus.NOT_REGISTERED;
    }
}
