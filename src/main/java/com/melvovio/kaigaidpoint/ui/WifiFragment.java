/*
 * Shows a map web page of nearby Wi-Fi spots in a WebView and starts profile setup from it, either
 * through a member check screen or through the login web page. The WebView and its chrome client
 * are created once and kept in the application object, so a recreated fragment view reattaches the
 * same loaded page instead of loading it again. A static weak reference lets that long-lived
 * WebView client reach whichever fragment is currently showing it. Page alerts are held back while
 * the fragment is paused and shown again on resume, and each page load recenters the map only when
 * location can be obtained.
 */
package com.melvovio.kaigaidpoint.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.melvovio.kaigaidpoint.KaigaiDPointApplication;
import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.viewmodel.TopMvuViewModel;
import com.melvovio.kaigaidpoint.data.viewmodel.WiFiViewModel;
import com.melvovio.kaigaidpoint.extension.TopEventListener;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.ui.dialog.DWifiProfileCreationConfirmationDialog;
import com.melvovio.kaigaidpoint.ui.dialog.LocationSettingsDialog;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.WebViewUtil;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * 現在地の周辺の、d WiFiプロファイル設定が可能な公衆無線LANサービスを掲載する。
 */

public class WifiFragment extends Fragment implements DWifiProfileCreationConfirmationDialog.DWifiProfileCreationConfirmationDialogListener {

    /**
     * Chrome client that grants geolocation and can suppress page alerts; while disabled it stores
     * the alert text and cancels the dialog, so the fragment can show it later.
     */
    public static class WifiWebChromeClient extends WebChromeClient {
        private boolean enabled = true;
        /**
         * Text of the last alert captured while disabled; each new suppressed alert overwrites it,
         * so only the latest is replayed. null means nothing is pending.
         */
        private String message = null;

        public String getMessage() {
            return message;
        }

        public void resetMessage() {
            this.message = null;
        }

        private void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Grants location to any origin without remembering the grant (retain is false), so
            // each later request is granted here again.
            callback.invoke(origin, true, false);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // When enabled, the default dialog is shown. When disabled, cancelling the result lets
            // the page script continue, and returning true tells the WebView the alert has been
            // handled.
            if (enabled) {
                return super.onJsAlert(view, url, message, result);
            } else {
                this.message = message;
                result.cancel();
                return true;
            }
        }
    }

    private static final String TAG = WifiFragment.class.getSimpleName();
    /**
     * Static because the WebView client is created once and reused across fragment instances, so
     * it must look up the fragment now on screen; weak so a destroyed fragment is not kept alive.
     * setupWebView points it at each new instance.
     */
    private static WeakReference<WifiFragment> currentFragment = new WeakReference<>(null);
    /**
     * Set in onAttach only when the host implements TopEventListener; checkNetwork calls it, so
     * the host activity must implement the interface.
     */
    private TopEventListener topEventListener;
    /**
     * Scoped to the activity, so the offline-load flag survives fragment recreation; it is
     * assigned in onViewCreated before checkNetwork reads it.
     */
    private WiFiViewModel viewModel;
    private View view;
    private WebView webView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TopEventListener) {
            this.topEventListener = (TopEventListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_wifi, container, false);
        this.view = view;
        setupWebView(view);
        // A reused WebView has already finished loading, so onPageFinished will not fire again for
        // it; this call recenters the map in that case.
        seekToCurrentPosition();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModel = new ViewModelProvider(requireActivity()).get(WiFiViewModel.class);
        // checkDeepLink runs its own network check when it handles a deep link, so this plain
        // check runs only when it does not.
        if (!checkDeepLink()) {
            checkNetwork(null, null, null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FirebaseManager.getInstance().screenView(Constants.VIEW_NAME.DWIFI);

        // Redone on every resume so the banner and icon follow the current stored Wi-Fi-settings
        // flag each time the fragment comes back.
        setupUI();
        showLocationSettingsDialogIfNeeded();
        // Turning alerts back on also replays an alert that arrived while paused.
        enableJavascriptAlert();
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here until the next resume, page alerts are stored instead of shown.
        disableJavascriptAlert();
    }

    @Override
    public void onDestroyView() {
        // Detaches the WebView from this view tree before storing it in the application, so the
        // next setupWebView can add it to a new container; the field is then cleared so this
        // fragment stops using it.
        FrameLayout frameLayout = view.findViewById(R.id.webviewContainer);
        frameLayout.removeView(webView);
        saveWebView();
        webView = null;
        super.onDestroyView();
    }

    public void onDWifiProfileCreationConfirmationDialogPositiveClick(DialogFragment dialog) {
        makeProfile();
    }

    /**
     * Declining the dialog does nothing.
     */
    public void onDWifiProfileCreationConfirmationDialogNegativeClick(DialogFragment dialog) {
    }

    /**
     * Reuses the WebView held by the application when one exists; only when there is none does
     * this build one, set its clients and cookies, and start loading. In both cases the view is
     * removed from any old parent and added at full size to this layout's container.
     */
    private void setupWebView(View view){
        WebView webView = getWebView();
        if (webView == null) {
            webView = new WebView(getContext());
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            WebViewUtil.setUserAgent(webView);
            // 位置情報を許可
            settings.setGeolocationEnabled(true);
            WifiWebChromeClient webChromeClient = new WifiWebChromeClient();
            saveWebChromeClient(webChromeClient);
            webView.setWebChromeClient(webChromeClient);

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // The client outlives fragment views, so it looks up the fragment now showing
                    // it; with none, returning false lets the WebView load the URL itself.
                    WifiFragment fragment = currentFragment.get();
                    if (fragment == null) {
                        return false;
                    }
                    //d-WiFi接続のリンクを押下した際に、ブラウザが立ち上がるようにする
                    final Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    if (fragment.requireActivity().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        // packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != nullの場合は、
                        // この実装方式でもstartActivityで適切なブラウザが起動できている
                        fragment.requireActivity().startActivity(intent);
                    } else {
                        //packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) = nullの場合は、
                        // 「Chooser」（アプリチューザーとも呼ばれているもの）で適切なブラウザを表示させる
                        List<ResolveInfo> activities = fragment.requireActivity().getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
                        List<Intent> targetIntents = new ArrayList<>();
                        for (ResolveInfo currentInfo : activities) {
                            Intent targetIntent = new Intent(intent);
                            targetIntent.setPackage(currentInfo.activityInfo.packageName);
                            targetIntents.add(targetIntent);
                        }
                        // The chooser's own target is an empty Intent, so the apps offered come
                        // only from EXTRA_INITIAL_INTENTS, one copy of the link per matched
                        // package.
                        Intent chooserIntent = Intent.createChooser(new Intent(), "Open Browser");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[]{}));
                        fragment.requireActivity().startActivity(chooserIntent);
                    }
                    // Returning true keeps every link tap out of the WebView; the map page never
                    // navigates in place.
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    WifiFragment fragment = currentFragment.get();
                    if (fragment == null) {
                        return;
                    }
                    // After every page load, the page's current-position control is clicked if
                    // location can be obtained.
                    fragment.seekToCurrentPosition();
                }

                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    handler.proceed("YOUR_HTTP_AUTH_USER", "YOUR_HTTP_AUTH_PASSWORD");
                }
            });
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(webView, true);

            // The stored auth cookie string holds several cookies joined by ':'; each piece is set
            // for the map page URL before its first load so that request carries them.
            String cookiesStr = PreferencesUtil.getAuthCookie(requireContext());
            String[] cookies = cookiesStr.split(":");
            for (String cookie : cookies) {
                cookieManager.setCookie("https://dwifi.mapion.co.jp/m/d_wifi_en/35.68945457_139.69172750_8000/?ref=melvovio_kaigaidpoint_app", cookie);
            }
            // Writes the cookies to storage before loadUrl sends the first request.
            cookieManager.flush();

            FirebaseManager.getInstance().logEvent("dwifi_call_google_maps_api", null);
            webView.loadUrl("https://dwifi.mapion.co.jp/m/d_wifi_en/35.68945457_139.69172750_8000/?ref=melvovio_kaigaidpoint_app");
        }
        this.webView = webView;
        // Points the shared weak reference at this instance so callbacks from the reused client
        // reach it.
        currentFragment = new WeakReference<>(this);
        FrameLayout frameLayout = view.findViewById(R.id.webviewContainer);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A reused WebView may still be attached to an old container, and a View can have only one
        // parent, so addView would throw without this removal.
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeView(webView);
        }
        frameLayout.addView(webView, params);
    }

    private void enableJavascriptAlert() {
        // The client is kept in the application; when the fragment is detached or the application
        // is another class, this returns null and nothing happens.
        WifiWebChromeClient webChromeClient = getWebChromeClient();
        if (webChromeClient == null) {
            return;
        }
        webChromeClient.setEnabled(true);
        // The pending message is cleared before it is replayed so it shows only once; because
        // alerts are now enabled, the replayed alert goes through onJsAlert and is displayed
        // normally.
        String message = webChromeClient.getMessage();
        if (message != null) {
            webChromeClient.resetMessage();
            // 保留していたアラート文言を、JSの文字列リテラルとして安全に埋め込んで再表示する
            webView.evaluateJavascript("alert(" + JSONObject.quote(message) + ");", null);
        }
    }

    private void disableJavascriptAlert() {
        WifiWebChromeClient webChromeClient = getWebChromeClient();
        if (webChromeClient == null) {
            return;
        }
        webChromeClient.setEnabled(false);
    }

    private void setupUI() {
        setupAppealAlertView();
        setupAppealIconButton();
    }

    private void setupAppealAlertView() {
        // The banner and its profile button show only while the Wi-Fi-settings flag is unset;
        // setupAppealIconButton handles the opposite case.
        if (PreferencesUtil.getIsWifiSettings(requireContext())) {
            view.findViewById(R.id.appealAlertView).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.appealAlertView).setVisibility(View.VISIBLE);

            view.findViewById(R.id.profileButton).setOnClickListener((View v) -> {
                FirebaseManager.getInstance().logEvent("dwifi_tap_setting", null);
                makeProfile();
            });
        }
    }

    private void setupAppealIconButton() {
        // Below API level 29, the icon button keeps whatever visibility the layout gives it and
        // gets no listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ImageButton button = view.findViewById(R.id.appealIconButton);
            if (PreferencesUtil.getIsWifiSettings(requireContext())) {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(view -> { showConfirmationDialog(); });
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                button.setVisibility(View.INVISIBLE);
            }
            
        }
    }

    /**
     * Returns true only when the shared TopMvuViewModel flags a pending Wi-Fi deep link; it then
     * clears the flag and starts profile setup after the network check.
     */
    private Boolean checkDeepLink() {
        TopMvuViewModel topMvuViewModel = new ViewModelProvider(requireActivity()).get(TopMvuViewModel.class);
        Boolean isDeepLink = topMvuViewModel.getIsDWifiDeepLink().getValue();
        if (isDeepLink != null && isDeepLink == true) {
        } else {
            isDeepLink = false;
            return isDeepLink;
        }
        // Cleared before the check so a recreated view does not handle the same deep link a second
        // time.
        topMvuViewModel.setIsDWifiDeepLink(false);//押下検知をリセット
        WeakReference<WifiFragment> weakSelf = new WeakReference<>(this);
        // The success callback and the no-network dialog listener both call makeProfile, so
        // profile setup goes ahead whether or not the device is connected; onFailure is null.
        checkNetwork(() -> {
            //ネットワーク接続が成功した場合
            WifiFragment fragment = weakSelf.get();
            if (fragment == null) {
                return;
            }
            fragment.makeProfile();
        }, null, (dialog) -> {
            //ネットワーク接続が失敗した場合
            WifiFragment fragment = weakSelf.get();
            if (fragment == null) {
                return;
            }
            fragment.makeProfile();
        });

        return true;
    }

    /**
     * Asks the host whether the device is online, passing dialogListener along. If it is online
     * and the page was marked as loaded offline, the WebView reloads and the mark is cleared; if
     * it is offline, the mark is set. Example: the first check runs offline and sets the mark, and
     * a later check made while online reloads the page once.
     */
    private void checkNetwork(Runnable onSuccess, Runnable onFailure, Consumer<DialogInterface> dialogListener) {
        if (topEventListener.checkNetwork(dialogListener)) {
            if (viewModel.getIsLoadedWithoutNetworkConnection()) {
                webView.reload();
                viewModel.setIsLoadedWithoutNetworkConnection(false);
            }
            if (onSuccess != null) {
                onSuccess.run();
            }
        } else {
            viewModel.setIsLoadedWithoutNetworkConnection(true);
            if (onFailure != null) {
                onFailure.run();
            }
        }
    }

    private void makeProfile() {
        // With no stored auth cookie the user goes to the member check screen; otherwise straight
        // to the login web page with the cookies attached.
        if (TextUtils.isEmpty(PreferencesUtil.getAuthCookie(requireContext()))) {
            transitionToCheckMemberActivity();
        } else {
            transitionToAuthPage();
        }
    }

    private void transitionToCheckMemberActivity() {
        FirebaseManager.getInstance().logEvent("dwifi_setting", null);
        FirebaseManager.getInstance().screenView(Constants.VIEW_NAME.D_WIFI_ASK_AUTH);
        startActivity(new Intent(getActivity(), CheckMemberActivity.class));
    }

    private void transitionToAuthPage() {
        // The extra keys are literal copies of WebViewBaseActivity's REQUEST_AUTH_COOKIE,
        // REQUEST_URL, TITLE and VIEW_NAME_2 and must stay equal to them; the view name is logged
        // by that activity's onResume.
        Constants.LANGUAGE savedLanguage = PreferencesUtil.getLanguage(requireContext());
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("requestAuthCookie", true);
        // The sign-up URL depends on the language saved in preferences.
        intent.putExtra("requestUrl", Constants.getSignUpUrl(savedLanguage));
        intent.putExtra("title", getResources().getString(R.string.web_title_log_in));
        intent.putExtra("viewName", Constants.VIEW_NAME.WEB_LOGIN);
        startActivity(intent);
    }

    private void showConfirmationDialog() {
        DWifiProfileCreationConfirmationDialog dialog = DWifiProfileCreationConfirmationDialog.newInstance();
        // The fragment registers itself so the dialog's positive button leads to makeProfile.
        dialog.setListener(this);
        dialog.show(requireActivity().getSupportFragmentManager(), TAG);
    }

    private void showLocationSettingsDialogIfNeeded() {
        // The settings dialog appears on each resume for as long as location cannot be obtained.
        if (canGetCurrentPosition()) {
            return;
        }
        LocationSettingsDialog dialog = LocationSettingsDialog.newInstance();
        dialog.show(requireActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * The cached WebView lives in the application so it outlives this fragment's views; null when
     * the fragment is detached or the application is another class, in which case setupWebView
     * builds a new one.
     */
    private WebView getWebView() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        Application application = activity.getApplication();
        if (application instanceof KaigaiDPointApplication) {
            return ((KaigaiDPointApplication) application).getWifiWebView();
        }
        return null;
    }

    private KaigaiDPointApplication getApplication() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        Application application = activity.getApplication();
        if (application instanceof KaigaiDPointApplication) {
            return (KaigaiDPointApplication) application;
        }
        return null;
    }

    /**
     * Called from onDestroyView after the view has been detached, so the application keeps a
     * parentless WebView ready for the next view.
     */
    private void saveWebView() {
        KaigaiDPointApplication application = getApplication();
        if (application != null) {
            application.setWifiWebView(webView);
        }
    }

    /**
     * Stored next to the WebView so a recreated fragment toggles the same client that the WebView
     * uses.
     */
    private void saveWebChromeClient(WifiWebChromeClient webChromeClient) {
        KaigaiDPointApplication application = getApplication();
        if (application != null) {
            application.setWifiWebChromeClient(webChromeClient);
        }
    }

    private WifiWebChromeClient getWebChromeClient() {
        KaigaiDPointApplication application = getApplication();
        if (application == null) {
            return null;
        }
        return application.getWifiWebChromeClient();
    }

    private void seekToCurrentPosition() {
        // Needs both a context and an attached WebView, so it does nothing during onDestroyView or
        // before setupWebView.
        if (getContext() == null || webView == null) {
            return;
        }
        // Skipped when location is unavailable, so the page is not asked to locate the user.
        if (!canGetCurrentPosition()) {
            return;
        }
        webView.evaluateJavascript("document.getElementById('init_position').click();", null);
    }

    /**
     * Returns true when no LocationManager exists; otherwise returns true only when both fine and
     * coarse permissions are granted and both the GPS and network providers are enabled.
     */
    private boolean canGetCurrentPosition() {
        // 端末の位置情報が許可されていることを確認するために、現在地が取得できるかを確認する
        LocationManager lm = (LocationManager)requireContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            // そもそもLMのインスタンスが生成できない場合、定位情報の許可を促す意味がないので取得可能とみなす
            return true;
        }

        boolean hasFineLocationAccess = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!hasFineLocationAccess) {
            // アプリに位置情報許可していなければ取得できない
            return false;
        }

        boolean hasCoarseLocationAccess = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!hasCoarseLocationAccess) {
            // アプリに位置情報許可していなければ取得できない
            return false;
        }

        // A provider check that throws leaves its flag at true, so an exception counts as the
        // provider being enabled.
        boolean isGPSEnabled = true;
        try {
            isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {}
        if (!isGPSEnabled) {
            // GPSが利用不可能ならば、位置情報サービスは使えない
            return false;
        }

        boolean isNetworkEnabled = true;
        try {
            isNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {}
        if (!isNetworkEnabled) {
            // ネットワークを経由し取得できない場合は位置情報サービスは使えない
            return false;
        }

        // Example: with both permissions granted, GPS on and the network provider off, this
        // returns false, so onResume shows the settings dialog and the map is not recentered.
        return true;
    }
}
