package com.melvovio.kaigaidpoint;

import android.webkit.WebView;

import com.melvovio.kaigaidpoint.aplfence.AplFenceManager;
import com.melvovio.kaigaidpoint.data.repository.AdjustRepository;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.ui.ActivityLifecycleHandler;
import com.melvovio.kaigaidpoint.ui.WifiFragment;
import com.melvovio.kaigaidpoint.util.DPointCardUtil;
import com.melvovio.kaigaidpoint.util.ImageCache;
import com.melvovio.kaigaidpoint.util.UserIdProviderUtil;

import org.obrefen.analytics.sdk.DcmAnalyticsApplication;

/**
 * The app: starts analytics, the image cache, the user id, the foreground tracking and the geofencing
 * SDK, and holds what the screens share (the Adjust and point-card front ends, the Wi-Fi tab's web
 * view).
 */
public class KaigaiDPointApplication extends DcmAnalyticsApplication {

    private final ActivityLifecycleHandler activityLifecycleHandler = new ActivityLifecycleHandler();
    private AdjustRepository adjustRepository;
    private DPointCardUtil dPointCardUtil;
    /**
     * The Wi-Fi tab's map page, kept across the tab's fragments so it does not load again.
     */
    private WebView wifiWebView;
    private WifiFragment.WifiWebChromeClient wifiWebChromeClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Analytics first: everything after it may log.
        FirebaseManager.getInstance().initFirebase(this);
        ImageCache.getInstance().setContext(this);
        UserIdProviderUtil.setup(this);
        registerActivityLifecycleCallbacks(activityLifecycleHandler);
        AplFenceManager.initialize(this);
        adjustRepository = new AdjustRepository(this);
        dPointCardUtil = new DPointCardUtil(this);
    }

    /**
     * An app screen is showing.
     */
    public boolean isAppForeground() {
        return activityLifecycleHandler.isForeground();
    }

    public AdjustRepository getAdjustRepository() {
        return adjustRepository;
    }

    public DPointCardUtil getDPointCardUtil() {
        return dPointCardUtil;
    }

    public WebView getWifiWebView() {
        return wifiWebView;
    }

    public void setWifiWebView(WebView wifiWebView) {
        this.wifiWebView = wifiWebView;
    }

    public WifiFragment.WifiWebChromeClient getWifiWebChromeClient() {
        return wifiWebChromeClient;
    }

    public void setWifiWebChromeClient(WifiFragment.WifiWebChromeClient wifiWebChromeClient) {
        this.wifiWebChromeClient = wifiWebChromeClient;
    }
}
