/*
 * Runs the launch sequence. onCreate reads the device language and clears cached content when it
 * differs from the stored one, logs launch events, updates messaging topics and the locale, and
 * starts an asynchronous configuration load. When that load finishes, its callback does one of
 * four things: opens the termination screen, blocks with a forced update dialog, offers an
 * optional update, or loads the splash data. Boolean fields, shared by that callback, onResume and
 * the dialog listeners, decide what later resumes do and keep the data load to a single start.
 * After the load, the splash stays up at least three seconds from when this object was created,
 * then the next screen is chosen and the activity finishes.
 */
package com.melvovio.kaigaidpoint.ui;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melvovio.kaigaidpoint.KaigaiDPointApplication;
import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.aplfence.AplFenceManager;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.model.firestoreapp.ConfigurationApp;
import com.melvovio.kaigaidpoint.extension.SystemDialogListener;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.log.DcmLog;
import com.melvovio.kaigaidpoint.service.OnClearFromRecentService;
import com.melvovio.kaigaidpoint.ui.dialog.SystemDialog;
import com.melvovio.kaigaidpoint.ui.dialog.SystemDialogData;
import com.melvovio.kaigaidpoint.util.AppVersionUtil;
import com.melvovio.kaigaidpoint.util.LoadDataUtil;
import com.melvovio.kaigaidpoint.util.NetworkCheckUtil;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.PushNotificationUtil;
import com.melvovio.kaigaidpoint.util.SpJsonConverterUtil;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;
import com.zalrotix.api.pushlib.PushNotification;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.regex.Pattern;

public class SplashActivity extends BaseAppCompatActivity {

    /**
     * Intent extra key for the launch position. A missing value is logged as "0".
     */
    public static final String LAUNCH_APP = "launchApp";

    /**
     * Minimum time in milliseconds that the splash stays up. onCompleteTasks waits out whatever
     * part of it remains.
     */
    private final static int SPLASH_DELAY_MILLIS = 3000;

    private static final String TAG = SplashActivity.class.getSimpleName();
    private Constants.VIEW_NAME viewName = Constants.VIEW_NAME.SPLASH;

    private Constants.LANGUAGE language;
    /**
     * Set once every configuration task has finished, whether it succeeded or failed. Until then
     * whenLoadConfigurationCompleted returns at once.
     */
    private boolean isLoadConfigurationCompleted = false;
    /**
     * Set when the stored forced version is above the app's version. It stops the data load and
     * makes resumes and the network retry button show the forced dialog again.
     */
    private boolean needsForceUpdate = false;
    /**
     * True while the optional update dialog is pending. startLoadData skips loading while it is
     * set, and the dialog's dismissal clears it.
     */
    private boolean needsArbitraryUpdate = false;
    /**
     * Set only after the forced check passes, so no resume before that point starts the data load.
     */
    private boolean needsLoadData = false;
    /**
     * Guards loadData so the splash data load starts at most once. The first caller wins, whether
     * that is the configuration callback, onResume, the network retry button or the optional
     * dialog's second button.
     */
    private boolean isLoadDataStarted = false;
    /**
     * Set when the activity object is built. onCompleteTasks measures the elapsed splash time from
     * this value.
     */
    private long displayTime = System.currentTimeMillis();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        DcmLog.debug(TAG, "onCreate");

        setContentView(R.layout.activity_splash);

        // Starts a background lookup. Nothing later in this class waits for it.
        getAdId();

        // Must run before setFirebaseData and the locale switch below, because both read the
        // language field.
        setLanguage();

        ImageView splash = findViewById(R.id.app_icon);
        Glide.with(this).load(R.raw.splash).into(splash);

        startService(new Intent(getBaseContext(), OnClearFromRecentService.class));

        String launchPosition = getIntent().getStringExtra(LAUNCH_APP);
        if (launchPosition == null) {
            launchPosition = "0";
        }
        Bundle bundle = new Bundle();
        bundle.putString("launch_application_position", launchPosition);
        FirebaseManager.getInstance().logEvent("launch_application", bundle);

        FirebaseManager.getInstance().logEvent("dapp_splash_start", null);

        boolean isFirstBoot = PreferencesUtil.getIsFirstBoot(this);
        setFirebaseData(language, isFirstBoot);

        // The new language is stored only after checkLanguage and setFirebaseData have read the
        // previous value. The first compares against it to decide whether to clear cached data;
        // the second unsubscribes from its topic.
        PreferencesUtil.setLanguage(getApplication(), Locale.getDefault().toLanguageTag());

        // Only EN and ZHTW force a matching default Locale and resource configuration; any other
        // language keeps the system locale. For example, EN sets Locale.ENGLISH both as the
        // default and in the resources.
        if (language == Constants.LANGUAGE.EN || language == Constants.LANGUAGE.ZHTW) {

            Locale locale = language == Constants.LANGUAGE.EN ? Locale.ENGLISH : Locale.TRADITIONAL_CHINESE;

            Locale.setDefault(locale);
            Configuration config = getResources().getConfiguration();
            config.locale = locale;
            getResources().updateConfiguration(config, null);
        }

        FirebaseManager.getInstance().getDynamicLink(this);

        // Geofencing is prepared only on launches after the first boot.
        if (!isFirstBoot) {
            AplFenceManager.prepareAndStartGeofencing(this);
        }

        sendLocationPushNotificationOpenEventIfNeeded();

        // Last step of onCreate. Everything that depends on the configuration continues in the
        // completion callback set up in loadConfiguration.
        loadConfiguration();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Does nothing until the configuration is loaded. After that, each return to this screen
        // shows the forced update dialog again if needed and starts loading unless it has started
        // or the optional update dialog is open.
        whenLoadConfigurationCompleted();
        FirebaseManager.getInstance().screenView(viewName);
    }

    /**
     * After a forced update is found, the dialog is shown again and startLoadData still runs. No
     * load starts, because needsLoadData is never set in that case, but the no-network dialog can
     * still appear.
     */
    private void whenLoadConfigurationCompleted() {

        if (!isLoadConfigurationCompleted) {
            return;
        }

        if (needsForceUpdate) {
            showForcedUpdateDialog();
        }

        startLoadData();
    }

    private void setLanguage() {

        String languageTag = Locale.getDefault().toLanguageTag();
        language = Constants.LANGUAGE.languageOf(languageTag);

        checkLanguage();
    }

    /**
     * Any difference between the detected language and the stored one clears the cached content
     * and its last-fetch records through removeData.
     */
    private void checkLanguage() {

        Constants.LANGUAGE prefLanguage = PreferencesUtil.getLanguage(this);
        if (language != prefLanguage) {
            removeData();
        }
    }

    /**
     * Removes two sets of entries for the same eight content kinds: first the stored content, then
     * each kind's last-fetch record.
     */
    private void removeData() {

        PreferencesUtil.removeAppInBanner(this);
        // バナー
        PreferencesUtil.removeBanner(this);
        // コンフィグレーション・エリア
        PreferencesUtil.removeConfiguration(this);
        // ゲーム
        PreferencesUtil.removeGame(this);
        // ニュース
        PreferencesUtil.removeNews(this);
        // サービス
        PreferencesUtil.removeService(this);
        // TOPアプリ
        PreferencesUtil.removeTop(this);
        // ビデオ
        PreferencesUtil.removeVideo(this);

        PreferencesUtil.removeLastFetchAppInBanner(this);
        // バナー
        PreferencesUtil.removeLastFetchBanner(this);
        // コンフィグレーション・エリア
        PreferencesUtil.removeLastFetchConfiguration(this);
        // ゲーム
        PreferencesUtil.removeLastFetchGame(this);
        // ニュース
        PreferencesUtil.removeLastFetchNews(this);
        // サービス
        PreferencesUtil.removeLastFetchService(this);
        // TOPアプリ
        PreferencesUtil.removeLastFetchTop(this);
        // ビデオ
        PreferencesUtil.removeLastFetchVideo(this);
    }

    /**
     * With no network, the retry dialog appears on every call, even when no load is due. Otherwise
     * loading starts only when the forced check has passed and no optional update dialog is
     * pending.
     */
    private void startLoadData() {

        if (!NetworkCheckUtil.isConnect(this)) {
            showNonNetworkDialog(TAG, null);
        } else if (needsLoadData && !needsArbitraryUpdate) {
            loadData();
        }
    }

    @Override
    public void showNonNetworkDialog(String tag, Consumer<DialogInterface> onDismissListener) {
        SystemDialogData data = new SystemDialogData(getString(R.string.network_nothing_title),
                getString(R.string.network_nothing_message),
                getString(R.string.error_A_5), new SystemDialogListener() {
            @Override
            public void clickPositiveButton() {
                // Retry shows the forced dialog again if one is pending. Otherwise it calls
                // loadData directly, which skips the needsLoadData and needsArbitraryUpdate checks
                // of startLoadData and relies on its own start-once guard.
                if (needsForceUpdate) {
                    showForcedUpdateDialog();
                    return;
                }
                loadData();
            }

            @Override
            public void clickNegativeButton() {

            }

            @Override
            public boolean setOnKeyDown(int keyCode, KeyEvent event) {
                return false;
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                // A null listener is allowed, as startLoadData passes; dismissal then does nothing
                // more.
                if (onDismissListener == null) {
                    return;
                }
                onDismissListener.accept(dialog);
            }
        });
        SystemDialog dialog = SystemDialog.newInstance(data);
        dialog.show(getSupportFragmentManager(), tag);
    }

    private void loadConfiguration() {

        LoadDataUtil loadDataUtil = new LoadDataUtil(this);
        loadDataUtil.loadConfiguration();

        // whenAllComplete succeeds even when some tasks fail, so this callback runs once every
        // configuration task has finished, whatever the results.
        Tasks.whenAllComplete(loadDataUtil.getTaskList()).addOnCompleteListener(new OnCompleteListener<List<Task<?>>>() {
            @Override
            public void onComplete(Task<List<Task<?>>> task) {
                // Set first, so that the next onResume acts on the outcome decided below.
                isLoadConfigurationCompleted = true;
                // Termination is checked before any version check. When it is set, the termination
                // screen replaces this one and nothing else in the callback runs.
                if (isTerminated()) {
                    Intent intent = new Intent(SplashActivity.this, ServiceTerminationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    return;
                }
                checkForcedVersion();
                if (needsForceUpdate) {
                    return;
                }
                // Set after the forced check passes and before the optional check. If the optional
                // dialog appears, loading can still start once the user chooses "later" or the
                // dialog is dismissed.
                needsLoadData = true;
                checkArbitraryVersion();
                if (needsArbitraryUpdate) {
                    return;
                }
                startLoadData();
            }
        });
    }

    private boolean isTerminated() {
        // Reads the configuration saved in preferences, not the task results.
        ConfigurationApp configurationApp = SpJsonConverterUtil.getConfigurationApp(PreferencesUtil.getConfiguration(this));
        return configurationApp.getTerminated();
    }

    /**
     * Compares dotted versions part by part from the left, and the first differing part decides.
     * Example: current 2.3.1 against forced 2.4 differ at the second part, 4 > 3, so the forced
     * dialog is shown. A forced part that is not a number counts as 0. When offline, the check is
     * skipped and no update is required.
     */
    private void checkForcedVersion() {

        if (!NetworkCheckUtil.isConnect(this)) {
            return;
        }

        ConfigurationApp configurationApp = SpJsonConverterUtil.getConfigurationApp(PreferencesUtil.getConfiguration(this));

        String currentVersion = AppVersionUtil.getVersionName(this);

        String compareVersion = configurationApp.getAndroidForcedVersion();

        String regex = Pattern.quote(".");
        String[] currentVersionArray = currentVersion.split(regex);

        String[] compareVersionArray = compareVersion.split(regex);
        // split drops trailing empty strings, so a value made only of dots gives an empty array
        // and the check ends.
        if (compareVersionArray.length <= 0) {
            return;
        }

        for (int i = 0; i < compareVersionArray.length; i++) {

            // If the current version has fewer parts and every shared part matches, as with 2.3
            // against 2.3.1, no update is required.
            if (currentVersionArray.length <= i) {
                return;
            }
            int currentVersionValue = Integer.parseInt(currentVersionArray[i]);
            int compareVersionValue = 0;
            try {
                compareVersionValue = Integer.parseInt(compareVersionArray[i]);
            } catch (NumberFormatException ex) {
            }

            if (compareVersionValue > currentVersionValue) {
                showForcedUpdateDialog();
                // While this flag is set, whenLoadConfigurationCompleted and the network retry
                // button show the dialog again.
                needsForceUpdate = true;
                return;
            } else if (compareVersionValue < currentVersionValue) {
                return;
            }
        }
    }

    /**
     * Shown only while online. Its single button opens the app's store listing through
     * ACTION_VIEW, the back key only brings up a toast here, and dismissal does nothing. Nothing
     * in this dialog lets loading continue.
     */
    private void showForcedUpdateDialog() {

        if (!NetworkCheckUtil.isConnect(this)) {
            return;
        }

        SystemDialogData data = new SystemDialogData(getString(R.string.force_update_title),
                getString(R.string.force_update_message),
                getString(R.string.update), new SystemDialogListener() {
            @Override
            public void clickPositiveButton() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.melvovio.kaigaidpoint"));
                startActivity(intent);
            }

            @Override
            public boolean setOnKeyDown(int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Toast.makeText(SplashActivity.this, getString(R.string.invalid_back_key), Toast.LENGTH_SHORT).show();
                }

                return false;
            }

            @Override
            public void clickNegativeButton() {

            }

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        SystemDialog dialog = SystemDialog.newInstance(data);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * Uses the same part-by-part comparison as checkForcedVersion, against the optional version. A
     * newer value shows the optional dialog and holds loading until the user chooses "later" or
     * the dialog is dismissed.
     */
    private void checkArbitraryVersion() {

        if (!NetworkCheckUtil.isConnect(this)) {
            return;
        }

        ConfigurationApp configurationApp = SpJsonConverterUtil.getConfigurationApp(PreferencesUtil.getConfiguration(this));

        String currentVersion = AppVersionUtil.getVersionName(this);

        String compareVersion = configurationApp.getAndroidArbitraryVersion();

        String regex = Pattern.quote(".");
        String[] currentVersionArray = currentVersion.split(regex);

        String[] compareVersionArray = compareVersion.split(regex);
        if(compareVersionArray.length <= 0){
            return;
        }

        for (int i = 0; i < compareVersionArray.length; i++) {

            if (currentVersionArray.length <= i) {
                return;
            }
            int currentVersionValue = Integer.parseInt(currentVersionArray[i]);
            int compareVersionValue = 0;
            try {
                compareVersionValue = Integer.parseInt(compareVersionArray[i]);
            } catch (NumberFormatException ex) {
            }

            if (compareVersionValue > currentVersionValue) {
                showArbitraryDialog();
                needsArbitraryUpdate = true;
                return;
            } else if (compareVersionValue < currentVersionValue) {
                return;
            }
        }
    }

    /**
     * "Later" starts the load directly. Dismissal clears needsArbitraryUpdate, so a later onResume
     * can start loading. Choosing to update leaves for the store listing.
     */
    private void showArbitraryDialog() {

        SystemDialogData data = new SystemDialogData(getString(R.string.any_update_title),
                getString(R.string.any_update_message),
                getString(R.string.update), getString(R.string.later), new SystemDialogListener() {
            @Override
            public void clickPositiveButton() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.melvovio.kaigaidpoint"));
                startActivity(intent);
            }

            @Override
            public void clickNegativeButton() {
                loadData();
            }

            @Override
            public boolean setOnKeyDown(int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Toast.makeText(SplashActivity.this, getString(R.string.invalid_back_key), Toast.LENGTH_SHORT).show();
                }

                return false;
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                needsArbitraryUpdate = false;
            }
        });
        SystemDialog dialog = SystemDialog.newInstance(data);
        dialog.show(getSupportFragmentManager(), TAG);
    }

    /**
     * whenAll fails if any task fails, but the listener is an OnCompleteListener, so
     * onCompleteTasks runs on success and failure alike.
     */
    private void loadData() {

        if (isLoadDataStarted) {
            return;
        }
        isLoadDataStarted = true;

        LoadDataUtil loadDataUtil = new LoadDataUtil(this);
        loadDataUtil.loadDataSplash();

        Tasks.whenAll(loadDataUtil.getTaskList()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                onCompleteTasks();
            }
        });
    }

    /**
     * Example: if loading ends 1200 ms after displayTime, the delay is 3000 − 1200 = 1800 ms and
     * the transition is posted for then. If loading took 3500 ms, the delay is −500 and the
     * transition runs at once.
     */
    private void onCompleteTasks() {

        long elapsedTime = System.currentTimeMillis() - displayTime;
        long delay = SPLASH_DELAY_MILLIS - elapsedTime;

        if (delay <= 0) {
            transitionToNextScreen();
        } else {
            new Handler().postDelayed(() -> transitionToNextScreen(), delay);
        }
    }

    /**
     * Only while the app is in the foreground is a next screen opened: the tutorial on first boot,
     * the terms screen while the agreement value is below 2, and otherwise the top screen. In the
     * background nothing opens. In both cases the splash finishes.
     */
    private void transitionToNextScreen() {

        KaigaiDPointApplication application = (KaigaiDPointApplication) getApplicationContext();
        if (application.isAppForeground()) {
            if (PreferencesUtil.getIsFirstBoot(this)) {
                FirebaseManager.getInstance().logEvent(FirebaseManager.getFirstOpenLangEventName(language), null);
                FirebaseManager.getInstance().logEvent(FirebaseManager.getFirstOpenCampaignEventName(PreferencesUtil.getAdjustCampaign(this)), null);
                FirebaseManager.getInstance().logEvent(FirebaseManager.getFirstOpenSidEventName(PreferencesUtil.getAdjustClickLabel(this)), null);

                StartActivityUtil util = new StartActivityUtil(this);
                util.tutorial();

            } else if (2 > PreferencesUtil.getEulaAgreed(this)) {

                Intent intent = new Intent(this, EulaActivity.class);
                intent.putExtra("viewName", Constants.VIEW_NAME.TERMS_OF_USE);
                startActivity(intent);
            } else {
                Bundle bundle = new Bundle();
                // Extras from a service push launch are copied first, so the shouldTransaction and
                // bnvItemId values put afterwards replace any extras of the same name.
                if (hasLaunchedWithServicePushNotification()) {
                    bundle.putAll(getIntent().getExtras());
                }
                bundle.putBoolean("shouldTransaction", true);
                bundle.putInt("bnvItemId", R.id.item_base_navigation_home);

                StartActivityUtil util = new StartActivityUtil(this);
                util.buildTop(Constants.VIEW_NAME.SPLASH)
                        .setData(getIntent().getData())
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtras(bundle).start();
            }
            FirebaseManager.getInstance().logEvent("dapp_next_splash_end", null);
            // Zero means no enter or exit animation for this switch.
            overridePendingTransition(0,0);
        } else {
            DcmLog.debug(TAG, "Activity is background.");
        }

        finish();
    }

    /**
     * Throws IllegalStateException when the Application is not a KaigaiDPointApplication. In
     * getAdId the exception is caught, so the ad id lookup is simply skipped in that case.
     */
    private KaigaiDPointApplication getCurrentApplication() {
        Application application = getApplication();
        if (!(application instanceof KaigaiDPointApplication)) {
            throw new IllegalStateException("Application is not an instance of " + KaigaiDPointApplication.class.getCanonicalName());
        }
        return (KaigaiDPointApplication) application;
    }

    /**
     * Unsubscribes from the stored language's topic, except on first boot, then subscribes to the
     * current language's topic. Both calls are made even when the two languages are the same.
     */
    private void setFirebaseData(Constants.LANGUAGE language, boolean isFirstBoot) {
        FirebaseManager.getInstance().setUserProperty("language", language.getTopicName());

        Constants.LANGUAGE prefLanguage = PreferencesUtil.getLanguage(this);
        if (!isFirstBoot) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(prefLanguage.getTopicName());
        }

        FirebaseMessaging.getInstance().subscribeToTopic(language.getTopicName());
    }

    private void getAdId() {

        // getAdvertisingIdInfo blocks and must not run on the main thread, so the lookup runs on a
        // plain thread.
        new Thread(() -> {

            try {
                getCurrentApplication();
                AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                // The id is handed on only when the user has not limited ad tracking. Any
                // exception during the lookup is swallowed by the empty catch.
                if (!advertisingIdInfo.isLimitAdTrackingEnabled()) {
                    String adId = advertisingIdInfo.getId();
                    AplFenceManager.getInstance().setAdvertisingId(adId);
                }
            } catch (Exception e) {}
        }).start();
    }

    private boolean hasLaunchedWithServicePushNotification() {

        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        // Without extras, the launch cannot have come from a service push.
        if (extras == null) {
            return false;
        }

        return PushNotificationUtil.isServicePushNotification(extras);
    }

    private void sendLocationPushNotificationOpenEventIfNeeded() {

        Intent intent = getIntent();

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        // Only a launch from a location push notification sends the open event, with the
        // notification read from the "location_push_notification" extra.
        if (!PushNotificationUtil.hasLaunchedWithLocationPushNotification(extras)) {
            return;
        }

        PushNotification pushNotification = extras.getParcelable("location_push_notification");
        AplFenceManager.sendOpenPushNotificationEvent(pushNotification);
    }
}
