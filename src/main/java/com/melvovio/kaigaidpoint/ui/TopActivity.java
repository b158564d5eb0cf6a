/*
 * Hosts the app's main screen: a bottom navigation bar whose tabs swap fragments into one
 * container, plus a chain of prompts that run one at a time. Launch intents and new intents bring
 * in deep links, push-notification payloads and tab commands. Steps that show dialogs are wrapped
 * as Runnables in a queue and run only between onResume and onPause; each step advances the queue
 * when it finishes or when its dialog closes. A blurred snapshot of the screen sits behind those
 * dialogs. The activity also starts the point-card SDK when no earlier attempt is recorded, stores
 * the outcome in preferences, and refreshes point data in whichever tab fragment is showing.
 */
package com.melvovio.kaigaidpoint.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melvovio.kaigaidpoint.KaigaiDPointApplication;
import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.aplfence.AplFenceManager;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.constant.DeepLink;
import com.melvovio.kaigaidpoint.data.model.wowcontentsapp.Item;
import com.melvovio.kaigaidpoint.data.repository.AdjustRepository;
import com.melvovio.kaigaidpoint.data.viewmodel.TopMvuViewModel;
import com.melvovio.kaigaidpoint.data.viewmodel.TopViewModel;
import com.melvovio.kaigaidpoint.extension.DialogListener;
import com.melvovio.kaigaidpoint.extension.TopEventListener;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.location.LocationManager;
import com.melvovio.kaigaidpoint.ui.dialog.BackgroundLocationPermissionDialog;
import com.melvovio.kaigaidpoint.ui.dialog.MemberRegisterFacilitationDialog;
import com.melvovio.kaigaidpoint.ui.dialog.PermissionGuideDialog;
import com.melvovio.kaigaidpoint.ui.top.ServicePushNotification;
import com.melvovio.kaigaidpoint.util.DPointCardUtil;
import com.melvovio.kaigaidpoint.util.LoadDataUtil;
import com.melvovio.kaigaidpoint.util.NetworkCheckUtil;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.PushNotificationUtil;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixvano.android.dpointsdk.SdkContextInterface;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.function.Consumer;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Implements TopEventListener, whose methods drive the bottom bar, the point refresh and the
 * network check. It also receives the outcome of the SDK initialization begun in initDPointCard.
 */
public class TopActivity extends BaseAppCompatActivity implements TopEventListener, SdkContextInterface.InitializeListener {

    /**
     * Intent extra key for the Constants.VIEW_NAME of the screen that opened this activity;
     * sendEvent reads it for analytics.
     */
    public static final String BEFORE_PAGE_URL = "beforePageUrl";
    /**
     * Intent extra key; when it is true on a new intent, handleTransactionCommand selects the tab
     * given under BNV_ITEM_ID.
     */
    public static final String SHOULD_TRANSACTION = "shouldTransaction";
    /**
     * Extra key holding a bottom-navigation menu item id; the home item is used when the key is
     * absent.
     */
    public static final String BNV_ITEM_ID = "bnvItemId";

    private final String TAG = TopActivity.class.getSimpleName();
    /**
     * Also used as the request code of the login screen in refreshDPoint. onActivityResult reloads
     * point data when the returned result code equals this value (1).
     */
    public static final int REQUEST_CODE_AUTHENTICATION = 1;
    private TopViewModel model;
    private TopMvuViewModel viewModel;
    private BottomNavigationView bottomNavigationView;
    private ImageView blurBackground;
    /**
     * Payload parsed from a push-notification intent. It is kept until handlePushNotification
     * handles it and resets it to null, so each payload is acted on once.
     */
    private ServicePushNotification servicePushNotification;
    /**
     * The queued step now in progress. Null means no step is running, so showDialog may start the
     * next one. Each step sets it back to null before advancing the queue.
     */
    private Runnable task = null;
    /**
     * Request code given to BackgroundLocationPermissionDialog and matched in
     * onRequestPermissionsResult, which then dismisses that dialog.
     */
    public static final int REQUEST_CODE_BACKGROUND_LOCATION_PERMISSION = 2;
    /**
     * Both prompt dialogs are held in fields so onRequestPermissionsResult can dismiss the open
     * one once the system permission answer arrives.
     */
    private BackgroundLocationPermissionDialog backgroundLocationPermissionDialog;
    private PermissionGuideDialog permissionGuideDialog;
    /**
     * FIFO of deferred dialog steps. onCreate enqueues, where they apply, the permission guide,
     * the background-location prompt, the deep-link action and push handling, so they run in that
     * order after the first onResume.
     */
    private final Queue<Runnable> pendingTasks = new LinkedList<>();
    /**
     * True only between onResume and onPause. A queued step that runs while this is false puts
     * itself back at the tail of the queue instead of showing anything.
     */
    private boolean dialogShowingEnabled = false;
    /**
     * Stops createBlurBitmap from starting a second snapshot while one is still being blurred.
     */
    private boolean isCreateBlur = false;

    /**
     * Order matters here. The view models must exist before setContent reads the theme, and the
     * theme must be applied before setContentView inflates the layout. dialogShowingEnabled is
     * still false, so every dialog step below is only queued, and onResume starts the queue.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startToInitDPointCard();
        sendEvent();
        setViewModel();
        setContent();
        setBottomNavigationView();
        // After recreation the fragment manager restores the earlier fragments itself, so the base
        // fragment is added only on a fresh start.
        if (savedInstanceState == null) {
            setFirstFragment();
        }
        setDialog();
        showBackgroundLocationPermissionDialog();
        checkDeepLink(this.getIntent());
        makePushNotificationServiceFromIntent(this.getIntent());
        handlePushNotification();

    }

    /**
     * Android pauses the activity before delivering a new intent and calls onResume afterwards.
     * Dialog steps triggered here are therefore queued and later started by onResume's showDialog.
     * Tab commands and the point reload take effect right away.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkDeepLink(intent);
        makePushNotificationServiceFromIntent(intent);
        handlePushNotification();
        handleTransactionCommand(intent);
        loadDPoint();
    }

    /**
     * The Wi-Fi status is written to preferences before setBottomNavigationItemWifi reads it, so
     * the Wi-Fi icon reflects the check just made. Dialogs are enabled before showDialog runs, so
     * the next queued step can run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setWifiStatus();
        setBottomNavigationContentList();
        setBottomNavigationItemWifi();
        dialogShowingEnabled = true;
        showDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dialogShowingEnabled = false;
    }

    /**
     * With exactly one back-stack entry, Back pops to the base TopFragment, which was added
     * without a back-stack entry. The menu item at index 0 is checked to match. Example: going
     * from home to the points tab gives one entry, and Back returns to home with item 0 checked.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean shouldSelectTopTab = keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 1;
        if (shouldSelectTopTab) {
            bottomNavigationView.getMenu().getItem(0).setChecked(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code equal to REQUEST_CODE_AUTHENTICATION (1) triggers a reload; any other
        // code is ignored.
        switch (resultCode) {
            case REQUEST_CODE_AUTHENTICATION:
                loadDPoint();
                break;
        }
    }

    /**
     * Logs a "top" analytics event with the previous screen's name, but only when the launching
     * intent has BEFORE_PAGE_URL. The extra must be a Constants.VIEW_NAME, or the cast throws.
     */
    private void sendEvent() {
        Constants.VIEW_NAME beforePageUrl = (Constants.VIEW_NAME) getIntent().getSerializableExtra(BEFORE_PAGE_URL);
        if (beforePageUrl == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("top_before_page_url", beforePageUrl.getName());
        FirebaseManager.getInstance().logEvent("top", params);
    }

    /**
     * Both view models are scoped to this activity, so they survive configuration changes.
     */
    private void setViewModel() {
        viewModel = new ViewModelProvider(this).get(TopMvuViewModel.class);
        model = new ViewModelProvider(this).get(TopViewModel.class);
    }

    /**
     * Falls back to the winter theme when the model has no theme value. setTheme must come before
     * setContentView to affect the inflated views.
     */
    private void setContent() {
        Integer theme = model.getTheme().getValue();
        if (theme != null) {
            setTheme(theme);
        } else {
            setTheme(R.style.KaigaiDappTheme_Winter);
        }
        setContentView(R.layout.activity_main);
    }

    /**
     * The home fragment goes in without a back-stack entry or animation. It forms the base that
     * Back returns to.
     */
    private void setFirstFragment() {
        replaceTabFragment(TopFragment.class, false, false);
    }

    /**
     * Each tab logs its own analytics event, then replaces the container with its fragment and
     * adds it to the back stack. The index passed along is the item's position, used later to
     * re-check that item after Back. A weak reference keeps the listener from holding the
     * activity. Returning false for an unknown id leaves the selection unchanged.
     */
    private void setBottomNavigationView() {
        WeakReference<TopActivity> weakSelf = new WeakReference<>(this);
        bottomNavigationView = findViewById(R.id.bottomnavigationview_main);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                TopActivity strongSelf = weakSelf.get();
                if (strongSelf == null) {
                    return false;
                }
                switch (item.getItemId()) {
                    case R.id.item_base_navigation_home:
                        FirebaseManager.getInstance().logEvent("footer_tap_home", null);
                        strongSelf.replaceTabFragmentAndListen(0, TopFragment.class);
                        return true;
                    case R.id.item_base_navigation_point:
                        FirebaseManager.getInstance().logEvent("footer_tap_points", null);
                        strongSelf.replaceTabFragmentAndListen(1, PointInfoFragment.class);
                        return true;
                    case R.id.item_base_navigation_contents:
                        FirebaseManager.getInstance().logEvent("footer_tap_japan_info", null);
                        strongSelf.replaceTabFragmentAndListen(2, ContentListFragment.class);
                        return true;
                    case R.id.item_base_navigation_game:
                        FirebaseManager.getInstance().logEvent("footer_tap_games", null);
                        strongSelf.replaceTabFragmentAndListen(3, GameDetailFragment.class);
                        return true;
                    case R.id.item_base_navigation_wifi:
                        FirebaseManager.getInstance().logEvent("footer_tap_dwifi", null);
                        strongSelf.replaceTabFragmentAndListen(4, WifiFragment.class);
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * The contents tab is shown only when the model's list is non-null and non-empty. A null value
     * is treated like an empty list and hides the tab.
     */
    private void setBottomNavigationContentList() {
        List<Item> wowContentsList = model.getWowContents().getValue();
        Menu menu = bottomNavigationView.getMenu();
        if (wowContentsList != null) {
            int userWowContentsListSize = wowContentsList.size();
            if (userWowContentsListSize > 0) {
                menu.findItem(R.id.item_base_navigation_contents).setVisible(true);
            } else {
                menu.findItem(R.id.item_base_navigation_contents).setVisible(false);
            }
        } else {
            menu.findItem(R.id.item_base_navigation_contents).setVisible(false);
        }
    }

    /**
     * Clearing the tint list lets the drawable's own colours show. The icon comes from a theme
     * attribute: gnavi05 when preferences say the Wi-Fi profile exists, gnavi05Warning otherwise.
     * The same preference can therefore resolve to different drawables under different themes.
     */
    private void setBottomNavigationItemWifi() {
        bottomNavigationView.setItemIconTintList(null);
        TypedValue typedValue = new TypedValue();
        boolean isWifiSettings = PreferencesUtil.getIsWifiSettings(this);
        int colorAttr = isWifiSettings ? R.attr.gnavi05 : R.attr.gnavi05Warning;
        getTheme().resolveAttribute(colorAttr, typedValue, true);
        Drawable drawable = getResources().getDrawable(typedValue.resourceId);
        bottomNavigationView.getMenu().findItem(R.id.item_base_navigation_wifi).setIcon(drawable);
    }

    /**
     * Queues the one-time permission guide unless preferences say it was already shown. While
     * visible, the blur view consumes every touch, so taps do not reach the screen behind an open
     * dialog.
     */
    private void setDialog() {
        dialogShowingEnabled = false;
        if (!PreferencesUtil.getIsAlreadyPermissionDialogShown(this)) {
            pendingTasks.add(this::showPermissionDialog);
        }
        blurBackground = findViewById(R.id.blur_background);
        blurBackground.setOnTouchListener((v, event) -> true);
    }

    /**
     * Selecting an item by id runs the navigation listener. This method and the three below
     * therefore log and swap fragments just as a tap would.
     */
    @Override
    public void clickNavigationPoint() {
        bottomNavigationView.setSelectedItemId(R.id.item_base_navigation_point);
    }

    @Override
    public void clickNavigationContents() {
        bottomNavigationView.setSelectedItemId(R.id.item_base_navigation_contents);
    }

    @Override
    public void clickNavigationGame() {
        bottomNavigationView.setSelectedItemId(R.id.item_base_navigation_game);
    }

    @Override
    public void clickNavigationWifi() {
        bottomNavigationView.setSelectedItemId(R.id.item_base_navigation_wifi);
    }

    /**
     * When the preference flag is set, point data reloads in place. Otherwise the login web screen
     * opens for a result, carrying the caller's screen type, and onActivityResult reloads the data
     * afterwards.
     */
    @Override
    public void refreshDPoint(Constants.VIEW_NAME screenType) {
        if (PreferencesUtil.getUw1004IsSuccessful(this)) {
            loadDPoint();
        } else {
            Constants.LANGUAGE language = PreferencesUtil.getLanguage(this);
            int requestCode = REQUEST_CODE_AUTHENTICATION;
            int transitionTarget = 50;
            String requestUrl = Constants.getSignUpUrl(language);
            String title = getString(R.string.login);
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("transitionTarget", transitionTarget);
            intent.putExtra("requestUrl", requestUrl);
            intent.putExtra("title", title);
            intent.putExtra("viewName", screenType);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * When dialogs are disabled, this step re-queues itself. Otherwise the registration prompt
     * appears only when preferences ask for it and no cookie exists for the sign-up URL. Its
     * buttons open registration or continue to the card, and closing it hides the blur. The
     * current step is cleared and the queue advanced as soon as the prompt or card has been
     * requested.
     */
    @Override
    public void showDPointCard() {
        if (!dialogShowingEnabled) {
            // Clearing the current step lets the next showDialog start whatever is at the head of
            // the queue; this step now waits at the tail.
            task = null;
            pendingTasks.add(this::showDPointCard);
            return;
        }
        FirebaseManager.getInstance().logEvent("top_tap_dpointcard", null);
        if (PreferencesUtil.getIsDisplayAppealRegister(this) && isEmptySignUpUrlCookie()) {
            showBlur();
            WeakReference<TopActivity> weakSelf = new WeakReference<>(this);
            MemberRegisterFacilitationDialog dialog = new MemberRegisterFacilitationDialog();
            DialogListener dialogListener = new DialogListener() {
                @Override
                public void clickPositiveButton() {
                    TopActivity strongSelf = weakSelf.get();
                    if (strongSelf == null) {
                        return;
                    }
                    strongSelf.showMemberRegisterScreen();
                }

                @Override
                public void clickNegativeButton() {
                    TopActivity strongSelf = weakSelf.get();
                    if (strongSelf == null) {
                        return;
                    }
                    strongSelf.showDPointCardAndInitializeIfNeeded();
                }

                @Override
                public void closeCallBack() {
                    TopActivity strongSelf = weakSelf.get();
                    if (strongSelf == null) {
                        return;
                    }
                    strongSelf.hideBlur();
                }
            };
            dialog.setActivity(this);
            dialog.setDialogListener(dialogListener);
            dialog.show(getSupportFragmentManager(), TAG);
        } else {
            showDPointCardAndInitializeIfNeeded();
        }
        task = null;
        showDialog();
    }

    /**
     * Starts the loads inside LoadDataUtil. Once every task in its list has completed,
     * successfully or not, it tells the fragment in the main container to update. Fragments other
     * than the points and home tabs are left alone.
     */
    public void loadDPoint() {
        LoadDataUtil loadDataUtil = new LoadDataUtil(this);
        loadDataUtil.loadDPoint();

        Tasks.whenAll(loadDataUtil.getTaskList())
                .addOnCompleteListener(task -> {
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.constraintlayout_main);
                    if (fragment instanceof PointInfoFragment) {
                        ((PointInfoFragment) fragment).updateDPoint();
                    } else if (fragment instanceof TopFragment) {
                        ((TopFragment) fragment).updateDPoint();
                    }
                });
    }

    /**
     * Opens the registration web page. The URL first passes through the repository's addUtmValues.
     */
    private void showMemberRegisterScreen() {
        AdjustRepository adjustRepository = ((KaigaiDPointApplication) getApplication()).getAdjustRepository();
        Constants.LANGUAGE language = PreferencesUtil.getLanguage(this);
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("requestUrl", adjustRepository.addUtmValues(Constants.getMemberRegisterUrl(language)));
        intent.putExtra("title", getResources().getString(R.string.web_title_sign_up_027));
        intent.putExtra("viewName", Constants.VIEW_NAME.WEB_REGISTER);
        startActivity(intent);
    }

    /**
     * Shows the card directly when preferences record a successful SDK initialization. Otherwise
     * it initializes first and, on success, records the flag so later taps skip initialization. A
     * failure, whether reported by callback or thrown, shows the no-network dialog. Callbacks hold
     * the activity weakly and do nothing once it is gone.
     */
    private void showDPointCardAndInitializeIfNeeded() {
        Application application = getApplication();
        if (application instanceof KaigaiDPointApplication) {
            DPointCardUtil docomoPointSdk = ((KaigaiDPointApplication) application).getDPointCardUtil();
            if (PreferencesUtil.getIsDPointSDKInitialize(this)) {
                docomoPointSdk.showDPointCard();
                FirebaseManager.getInstance().screenView(Constants.VIEW_NAME.D_POINT_SDK);
            } else {
                try {
                    WeakReference<TopActivity> weakSelf = new WeakReference<>(this);
                    Log.d("Dcm", "initializing dPoint SDK");
                    docomoPointSdk.initialize(new SdkContextInterface.InitializeListener() {
                        @Override
                        public void onSuccess() {
                            TopActivity strongSelf = weakSelf.get();
                            if (strongSelf == null) {
                                return;
                            }
                            PreferencesUtil.setIsDPointSDKInitialize(strongSelf, true);
                            docomoPointSdk.showDPointCard();
                            FirebaseManager.getInstance().screenView(Constants.VIEW_NAME.D_POINT_SDK);
                        }

                        @Override
                        public void onFailed(int errorCode) {
                            Log.d("Dcm", "Cannot initialize dPoint SDK - error code: " + errorCode);
                            TopActivity strongSelf = weakSelf.get();
                            if (strongSelf == null) {
                                return;
                            }
                            strongSelf.showNonNetworkDialog(TAG, null);
                        }
                    });
                } catch (Exception e) {
                    Log.d("Dcm", "Cannot initialize dPoint SDK");
                    showNonNetworkDialog(TAG, null);
                }
            }
        } else {
            throw new IllegalStateException("Application is not an instance of " + KaigaiDPointApplication.class.getCanonicalName());
        }
    }

    /**
     * CookieManager returns null when no cookie is stored for the URL. TextUtils.isEmpty treats
     * both null and "" as empty, so either case returns true.
     */
    private boolean isEmptySignUpUrlCookie() {
        Constants.LANGUAGE language = PreferencesUtil.getLanguage(this);
        String url = Constants.getSignUpUrl(language);
        String cookie = CookieManager.getInstance().getCookie(url);
        return TextUtils.isEmpty(cookie);
    }

    /**
     * Rebuilds only when home is the selected tab. TopFragment is replaced with a fade and no
     * back-stack entry, so Back behaviour is unchanged.
     */
    @Override
    public void updateTheme() {
        int id = bottomNavigationView.getSelectedItemId();
        if (id != R.id.item_base_navigation_home) return;
        replaceTabFragment(TopFragment.class, false, true);
    }

    /**
     * Returns true when connected. Otherwise it shows the no-network dialog with the caller's
     * action and returns false, so the caller can stop.
     */
    @Override
    public Boolean checkNetwork(Consumer<DialogInterface> action) {
        if (NetworkCheckUtil.isConnect(this)) {
            return true;
        }
        showNonNetworkDialog(TAG, action);
        return false;
    }

    /**
     * Prompts on API 30 and later, and only when foreground location is approved in preferences
     * and granted (fine or coarse), background access is missing, and the prompt was never
     * requested. It also needs the last known location to geocode into Japan. Every branch that
     * shows no dialog advances the queue itself, since no dialog dismissal will do it.
     */
    private void showBackgroundLocationPermissionDialog() {
        if (!dialogShowingEnabled) {
            task = null;
            pendingTasks.add(this::showBackgroundLocationPermissionDialog);
            return;
        }
        boolean isGranted = PreferencesUtil.getLocationApproval(this) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && isGranted && !LocationManager.checkBackgroundPermission(this) && !PreferencesUtil.getHasBackgroundLocationPermissionBeenRequested(this)) {
            WeakReference<TopActivity> weakSelf = new WeakReference<>(this);
            FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this);
            // Bound to this activity, so Play services drops the listener when the activity stops.
            client.getLastLocation().addOnSuccessListener(this, location -> {
                TopActivity strongSelf = weakSelf.get();
                if (strongSelf == null) {
                    return;
                }
                // No cached location yet: skip the prompt and start the next queued step.
                if (location == null) {
                    task = null;
                    if (!pendingTasks.isEmpty()) {
                        task = pendingTasks.poll();
                        blurBackground.post(task);
                    }
                    return;
                }
                Geocoder gcd = new Geocoder(strongSelf, Locale.getDefault());
                List<Address> addresses;
                try {
                    addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    // At most one address is asked for. The prompt is shown only when its country
                    // code is "JP"; otherwise (or with no address) the queue moves on.
                    for (Address address : addresses) {
                        if (!"JP".equals(address.getCountryCode())) {
                            continue;
                        }
                        showBlur();
                        // Allowing or cancelling records that the request was made, so later
                        // checks skip the prompt. The dismiss callback hides the blur and starts
                        // the next step.
                        backgroundLocationPermissionDialog = new BackgroundLocationPermissionDialog(REQUEST_CODE_BACKGROUND_LOCATION_PERMISSION);
                        backgroundLocationPermissionDialog.setOnAllowListener(() -> PreferencesUtil.setHasBackgroundLocationPermissionBeenRequested(strongSelf, true));
                        backgroundLocationPermissionDialog.setOnCancelListener(() -> PreferencesUtil.setHasBackgroundLocationPermissionBeenRequested(strongSelf, true));
                        backgroundLocationPermissionDialog.setOnDismissListener(() -> {
                            strongSelf.hideBlur();
                            task = null;
                            if (!strongSelf.pendingTasks.isEmpty()) {
                                task = strongSelf.pendingTasks.poll();
                                blurBackground.post(task);
                            }
                        });
                        backgroundLocationPermissionDialog.show(strongSelf.getSupportFragmentManager(), TAG);
                        return;
                    }
                } catch (IOException e) {
                }
                // Reached when no address was in Japan or when geocoding threw: advance the queue.
                task = null;
                if (!strongSelf.pendingTasks.isEmpty()) {
                    task = strongSelf.pendingTasks.poll();
                    blurBackground.post(task);
                }
            }).addOnFailureListener(e -> {
                task = null;
                if (!pendingTasks.isEmpty()) {
                    task = pendingTasks.poll();
                    blurBackground.post(task);
                }
            });
        } else {
            task = null;
            if (!pendingTasks.isEmpty()) {
                task = pendingTasks.poll();
                blurBackground.post(task);
            }
        }
    }

    /**
     * Handles the payload parsed by makePushNotificationServiceFromIntent. A missing or invalid
     * payload just advances the queue. The listeners open either a web view with the given URL or
     * the service-detail screen.
     */
    private void handlePushNotification() {
        if (!dialogShowingEnabled) {
            task = null;
            pendingTasks.add(this::handlePushNotification);
            return;
        }
        if (servicePushNotification == null || !servicePushNotification.validate()) {
            task = null;
            showDialog();
            return;
        }
        servicePushNotification.setOnTransitionToWebViewListener(url -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("requestUrl", url);
            intent.putExtra("title", "");
            intent.putExtra("viewName", Constants.VIEW_NAME.EMPTY);
            startActivity(intent);
        });
        servicePushNotification.setOnTransitionToServiceDetailListener((transition, id) -> new StartActivityUtil(this).serviceIntroduction(transition, id));
        servicePushNotification.handle(this);
        // Clearing the payload after handling keeps a later call, such as one from another new
        // intent, from repeating it.
        task = null;
        servicePushNotification = null;
        showDialog();
    }

    /**
     * Builds a payload only when the extras' key set marks a service push. Any of the four string
     * extras may be null; validate() decides later whether the payload is used.
     */
    private void makePushNotificationServiceFromIntent(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        if (!PushNotificationUtil.isServicePushNotification(bundle.keySet())) {
            return;
        }
        String transition = intent.getStringExtra("transition");
        String classification = intent.getStringExtra("classification");
        String url = intent.getStringExtra("url");
        String id = intent.getStringExtra("id");
        servicePushNotification = new ServicePushNotification(transition, classification, url, id);
    }

    /**
     * Clearing the data first means a later pass over the same Intent returns at the null check,
     * so a link acts only once. Unparsed links and unlisted screens are ignored.
     */
    private void checkDeepLink(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        intent.setData(null);
        DeepLink.Screen screen = DeepLink.parseDeepLink(uri);
        if (screen == null) {
            return;
        }
        switch (screen) {
            case D_POINT_CARD:
                showDPointCard();
                break;
            case D_WIFI_CONTRACT:
                showMemberCheckDialog();
                break;
        }

    }

    /**
     * When no WifiManager is available the flag is set to false; otherwise the API-level check
     * decides.
     */
    private void setWifiStatus() {
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            PreferencesUtil.setIsWifiSettings(this, false);
        } else {
            setWifiStatusCheckApiLevel(manager);
        }
    }

    /**
     * On Android 10 (API 29) and later, the stored flag is left as it was; only older versions
     * scan the saved networks.
     */
    private void setWifiStatusCheckApiLevel(WifiManager manager) {
        if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) return;
        setWifiStatusType(manager);
    }

    @SuppressWarnings("deprecation")
    private void setWifiStatusType(WifiManager manager) {
        PreferencesUtil.setIsWifiSettings(this, isWifiProfileExist(manager));
    }

    /**
     * Returns true only when ACCESS_WIFI_STATE is granted and a saved network has the fixed SSID.
     * The comparison includes the double quotes because WifiConfiguration stores UTF-8 SSIDs
     * quoted. A null list or any exception in the loop leaves the result false.
     */
    @SuppressLint("MissingPermission")
    private boolean isWifiProfileExist(WifiManager manager) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        boolean isWifiProfileExist = false;
        List<WifiConfiguration> wifiList = manager.getConfiguredNetworks();
        try {
            for (WifiConfiguration wifi : wifiList) {
                if (wifi.SSID.equals("\"0001docomo\"")) {
                    isWifiProfileExist = true;
                    break;
                }
            }
        } catch (Exception ex) {
            // do nothing
        }

        return isWifiProfileExist;
    }

    /**
     * When SHOULD_TRANSACTION is true, selects the given item, or home when BNV_ITEM_ID is
     * missing. The selection runs the navigation listener.
     */
    private void handleTransactionCommand(Intent intent) {
        boolean shouldTransaction = intent.getBooleanExtra(SHOULD_TRANSACTION, false);
        if (shouldTransaction) {
            int bnvItemId = intent.getIntExtra(BNV_ITEM_ID, R.id.item_base_navigation_home);
            bottomNavigationView.setSelectedItemId(bnvItemId);
        }
    }

    /**
     * Starts the head of the queue only when no step is running. Posting through the blur view
     * runs the step on a later UI-thread turn, after the current callback returns.
     */
    private void showDialog() {
        if (!pendingTasks.isEmpty() && task == null) {
            task = pendingTasks.poll();
            blurBackground.post(task);
        }
    }

    /**
     * Sets the Wi-Fi deep-link flag in the shared view model, then selects the Wi-Fi tab. The step
     * ends at once and the queue moves on.
     */
    private void showMemberCheckDialog() {
        if (!dialogShowingEnabled) {
            task = null;
            pendingTasks.add(this::showMemberCheckDialog);
            return;
        }
        viewModel.setIsDWifiDeepLink(true);
        bottomNavigationView.setSelectedItemId(R.id.item_base_navigation_wifi);
        task = null;
        showDialog();
    }

    /**
     * Runs only from the queue. Its close callback is the only place that advances the queue after
     * it. That callback hides the blur right away and writes the "already shown" preference 500 ms
     * later through the blur view.
     */
    private void showPermissionDialog() {
        showBlur();
        Bundle params = new Bundle();
        params.putString("permisson_push_before_page_url", Constants.VIEW_NAME.TOP.getName());
        FirebaseManager.getInstance().logEvent("permission_push", params);
        FirebaseManager.getInstance().screenView(Constants.VIEW_NAME.PERMISSION_GUIDE);
        permissionGuideDialog = new PermissionGuideDialog();
        permissionGuideDialog.setActivity(this);
        WeakReference<TopActivity> weakActivity = new WeakReference<>(this);
        permissionGuideDialog.setDialogListener(new DialogListener() {
            @Override
            public void clickPositiveButton() {
            }

            @Override
            public void clickNegativeButton() {
            }

            @Override
            public void closeCallBack() {
                FirebaseManager.getInstance().logEvent("dapp_setup", null);
                TopActivity activity = weakActivity.get();
                if (activity != null) {
                    activity.blurBackground.postDelayed(() -> PreferencesUtil.setIsAlreadyPermissionDialogShown(activity, true), 500);
                }
                hideBlur();
                if (activity != null) {
                    activity.task = null;
                    if (!activity.pendingTasks.isEmpty()) {
                        activity.task = activity.pendingTasks.poll();
                        activity.blurBackground.post(activity.task);
                    }
                }
            }
        });
        permissionGuideDialog.show(getSupportFragmentManager(), TAG);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1000:
                FirebaseManager.getInstance().logOsLocationSettingEvent(this);
                // The result arrays are empty when the request is interrupted, so the length is
                // checked before reading the first slot.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PreferencesUtil.setIsOsLocationPermissionGranted(this, true);
                    AplFenceManager.prepareAndStartGeofencing(this);
                }
                // The guide dialog is dismissed whether or not the permission was granted.
                if (permissionGuideDialog != null) {
                    permissionGuideDialog.dismiss();
                }
                break;
            case REQUEST_CODE_BACKGROUND_LOCATION_PERMISSION:
                if (backgroundLocationPermissionDialog != null) {
                    backgroundLocationPermissionDialog.dismiss();
                }
                break;
        }
    }

    /**
     * The snapshot is taken first, while the view is still hidden, because createBlurBitmap
     * returns early once the blur view is visible.
     */
    private void showBlur() {
        createBlurBitmap();
        blurBackground.setVisibility(View.VISIBLE);
    }

    private void hideBlur() {
        blurBackground.setVisibility(View.GONE);
    }

    /**
     * Draws the body layout into an ARGB_8888 bitmap at its current size, which takes 4 bytes per
     * pixel (1080 × 1920 is 8,294,400 bytes). Glide then blurs it into the blur view. Every
     * outcome clears isCreateBlur: load success, load failure, running out of memory, or the
     * IllegalArgumentException that createBitmap throws for a zero width or height, as before
     * layout.
     */
    private void createBlurBitmap() {
        if (blurBackground.getVisibility() == View.VISIBLE || isCreateBlur)
            return;

        isCreateBlur = true;
        try {
            ConstraintLayout targetView = getWindow().findViewById(R.id.body);
            try {
                Bitmap bitmap = Bitmap.createBitmap(targetView.getWidth(), targetView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                targetView.draw(canvas);
                Glide.with(this)
                        .load(bitmap)
                        .listener(new RequestListener<Drawable>() {
                            // Returning false lets Glide continue with its default handling, so
                            // the target view is still updated.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                isCreateBlur = false;
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                isCreateBlur = false;
                                return false;
                            }
                        })
                        .transform(new BlurTransformation())
                        .into(blurBackground);

            } catch (OutOfMemoryError e) {
                isCreateBlur = false;
            }
        } catch (IllegalArgumentException e) {
            isCreateBlur = false;
            Log.e(TAG, "exception", e);
        }
    }

    /**
     * The fragment manager creates the class with no arguments. With animation on, the fade pair
     * also runs when the entry is popped. commit() runs asynchronously, so the back-stack count
     * does not change until later.
     */
    private void replaceTabFragment(Class<? extends Fragment> fragment, boolean isAllowedToAddStack, boolean enableToAnimating) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (enableToAnimating) {
            transaction.setCustomAnimations(
                    R.anim.fade_in,    // enter
                    R.anim.fade_out,   // exit
                    R.anim.fade_in,    // popEnter
                    R.anim.fade_out     // popExit
            );
        }
        transaction
                .replace(R.id.constraintlayout_main, fragment, null)
                .setReorderingAllowed(true);
        if (isAllowedToAddStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private void replaceTabFragmentAndListen(int id, Class<? extends Fragment> fragment) {
        replaceTabFragment(fragment, true, true);
        FragmentManager manager = getSupportFragmentManager();
        WeakReference<TopActivity> weakSelf = new WeakReference<>(this);
        // The commit above has not yet run, so one is added to get the count while this tab is on
        // top. Example: from home (0 entries) the snapshot is 1. Tapping another tab makes the
        // count 2 and marks this tab covered. Back to 1 then re-checks item id. Popping this tab's
        // own entry to 0 removes the listener.
        final int backStackSizeSnapshot = manager.getBackStackEntryCount() + 1;
        // Each call registers one more listener. A listener removes itself only when its own entry
        // is popped.
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            private boolean hasBeenCovered = false;

            @Override
            public void onBackStackChanged() {
                TopActivity strongSelf = weakSelf.get();
                if (strongSelf == null) return;
                FragmentManager manager = strongSelf.getSupportFragmentManager();
                if (backStackSizeSnapshot + 1 == manager.getBackStackEntryCount()) { // Make sure that a new fragment has been covered on the current fragment
                    hasBeenCovered = true;
                } else if (backStackSizeSnapshot - 1 == manager.getBackStackEntryCount()) { // Don't execute this block when exiting this fragment caused by popping
                    manager.removeOnBackStackChangedListener(this);
                } else if (hasBeenCovered && backStackSizeSnapshot == manager.getBackStackEntryCount()) {
                    strongSelf.bottomNavigationView.getMenu().getItem(id).setChecked(true);
                }
            }
        });
    }


    /**
     * Runs only when neither an earlier attempt nor a success is recorded. Once the SDK callbacks
     * have reported back, later launches skip it.
     */
    private void startToInitDPointCard() {
        if (!PreferencesUtil.isExecutedDPointSDKInitialize(this) && !PreferencesUtil.getIsDPointSDKInitialize(this)) {
            initDPointCard();
        }
    }

    /**
     * The activity is its own listener. A thrown exception records failure but not the attempt
     * flag, so the next launch tries again.
     */
    private void initDPointCard() {
        try {
            DPointCardUtil docomoPointSdk = getCurrentApplication().getDPointCardUtil();
            docomoPointSdk.initialize(this);
        } catch (Exception e) {
            Log.d("Dcm", "Cannot initialize dPoint SDK");
            PreferencesUtil.setIsDPointSDKInitialize(this, false);
        }
    }

    /**
     * Records both the attempt and the success, then passes the member id to geofencing.
     */
    @Override
    public void onSuccess() {
        Log.d("Dcm", "Initialization of dPoint SDK is successful.");
        PreferencesUtil.setExecutedDPointSDKInitialize(this, true);
        PreferencesUtil.setIsDPointSDKInitialize(this, true);
        setDPointClubMemberId();
    }

    /**
     * Records the attempt with a failed result. startToInitDPointCard will not try again, while
     * showDPointCardAndInitializeIfNeeded initializes again when the card is requested.
     */
    @Override
    public void onFailed(int errorCode) {
        Log.d("Dcm", "Cannot initialize dPoint SDK - error code: " + errorCode);
        PreferencesUtil.setExecutedDPointSDKInitialize(this, true);
        PreferencesUtil.setIsDPointSDKInitialize(this, false);
    }

    /**
     * Any failure while reading the id or passing it on is only logged.
     */
    private void setDPointClubMemberId() {
        try {
            DPointCardUtil docomoPointSdk = getCurrentApplication().getDPointCardUtil();
            AplFenceManager.getInstance().setDpcMemberId(docomoPointSdk.getDPointClubId());
        } catch (Exception e) {
            Log.d("Dcm", "Cannot set d Point Club ID");
        }
    }

    /**
     * Throws IllegalStateException when the app's Application is of another type.
     */
    private KaigaiDPointApplication getCurrentApplication() {
        Application application = getApplication();
        if (application instanceof KaigaiDPointApplication) {
            return (KaigaiDPointApplication) application;
        } else {
            throw new IllegalStateException("Application is not an instance of " + KaigaiDPointApplication.class.getCanonicalName());
        }
    }
}
