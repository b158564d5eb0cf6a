/*
 * Runs the app's WebView navigation rules and the steps taken after sign-up.
 * shouldOverrideUrlLoading sends each link down one path: an external browser, an in-app
 * custom-scheme handler, the dialer, a mail app, the store, or analytics logging before the
 * WebView loads the link itself. onPageStarted starts a load timeout that onPageFinished cancels
 * through a shared flag. When a sign-up completion URL starts loading, onPageStarted stores the
 * auth cookies and then navigates according to transitionTarget or an async contract check. The
 * activity is held weakly, and each handler stops early once it is gone.
 */
package com.melvovio.kaigaidpoint.data.model;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.constant.CustomScheme;
import com.melvovio.kaigaidpoint.data.model.api.UW1017AsyncTask;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.ui.BaseAppCompatActivity;
import com.melvovio.kaigaidpoint.ui.CreateProfileActivity;
import com.melvovio.kaigaidpoint.ui.DWifiContractActivity;
import com.melvovio.kaigaidpoint.ui.WebViewActivity;
import com.melvovio.kaigaidpoint.util.NetworkCheckUtil;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;
import com.melvovio.kaigaidpoint.util.StartActivityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * カスタマイズしたWebViewClient クラス
 * void onPageFinished(WebView view, String url)
 * boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url)
 */
public class CustomWebViewClient extends WebViewClient {
    /**
     * Set after the first contracted result in the default sign-up branch, so later contract
     * callbacks return early; nothing in this class clears it.
     */
    private boolean isRedirect = false;
    /**
     * Set once the GMP202 branch has run with a stored cookie, so later loads of that page do
     * nothing; nothing in this class clears it.
     */
    private boolean isWifiContracted = false;
    /**
     * Cleared when a page starts and set when a page finishes, so a pending timeout check does
     * nothing once the current page has finished.
     */
    private boolean isPageFinished = false;
    /** Runs the load timeout check of the page that started last. */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * Chooses the step after sign-up: 6 opens the home tab, 49 the point tab, 50 notifies the
     * listener, and any other value, including the initial 0, runs the contract check.
     */
    private int transitionTarget = 0;
    /**
     * A weak reference does not keep the activity from being collected, so every handler reads it
     * and stops when it is null.
     */
    protected final WeakReference<BaseAppCompatActivity> weakActivity;
    private final Constants.VIEW_NAME viewName;
    /**
     * May stay null, in which case target 50 does nothing.
     */
    private OnAuthenticatedListener onAuthenticatedListener;

    /**
     * コンストラクタ
     *
     * @param activity   BaseAppCompatActivity
     * @param viewName   画面名
     */
    public CustomWebViewClient(BaseAppCompatActivity activity, @Nonnull Constants.VIEW_NAME viewName) {
        weakActivity = new WeakReference<>(activity);
        this.viewName = viewName;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    /**
     * shouldOverrideUrlLoading(WebView view, String url)の代わりに実装されたメソッド
     *
     * @param view
     * @param request
     * @return
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();

        // Returning true consumes the link and returning false lets the WebView load it.
        return handleOverrideUrlLoading(uri);
    }

    /**
     * shouldOverrideUrlLoading(WebView view, WebResourceRequest request)で呼び出される下位メソッド
     *
     * @param uri
     * @return
     */
    private boolean handleOverrideUrlLoading(Uri uri) {
        // The browser list is checked first, so a listed URL opens externally even if it would
        // match a later prefix.
        if (openBrowseCheck(uri)) {
            openBrowser(uri);
            return true;
        }

        String url = uri.toString();
        // Only the dcm-kaigaidpoint scheme yields true here; other schemes fall through to the
        // prefix checks.
        if (checkCustomScheme(uri)) {
            return true;
        } else if (url.startsWith("tel:")) {
            return handleTelephone(uri);
        } else if (url.startsWith("mailto:")) {
            return handleMailto(uri);
        } else if (url.startsWith("https://dpoint.jp/global/m/faq/index_")) {
            // FAQ detail links are logged and then still loaded in the WebView, because this
            // handler returns false.
            return handleFaqDetail(uri);
        } else if (url.startsWith("market:")) {
            return handleMarket(uri);
        }

        // Every other URL, including ordinary http(s) pages, loads in the WebView.
        return false;
    }

    /**
     * "tel:"スキームの処理メソッド
     *
     * @param uri
     * @return 常にtrue
     */
    private boolean handleTelephone(Uri uri) {
        BaseAppCompatActivity activity = weakActivity.get();
        if (activity == null) {
            return true;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets the dialer start as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);

        return true;
    }

    /**
     * "mailto:"スキームの処理メソッド
     *
     * @param uri
     * @return 常にtrue
     */
    private boolean handleMailto(Uri uri) {
        BaseAppCompatActivity activity = weakActivity.get();
        if (activity == null) {
            return true;
        }

        try {
            activity.startActivity(new Intent(Intent.ACTION_SENDTO, uri));
        } catch (ActivityNotFoundException activityNotFoundException) {
            // No app that sends mail is installed.
        }

        // The link is consumed even when no mail app handled it, so the WebView never tries to
        // load a mailto URL.
        return true;
    }


    /**
     * ページがロードされる前に呼び出されるメソッド
     *
     * @param view
     * @param url
     * @param favicon
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        isPageFinished = false;
        // Clearing the flag and dropping any pending timeout means a timer left by the previous
        // page cannot judge this one.
        timeoutHandler.removeCallbacksAndMessages(null);
        BaseAppCompatActivity activity = weakActivity.get();
        if (activity == null) {
            // With no activity, neither the timeout nor the sign-up handling runs.
            return;
        }

        // ネットワーク接続がなければ処理を終了する
        if (!NetworkCheckUtil.isConnect(activity)) {
            return;
        }

        /**
         * WebViewのロード中にタイムアウトが発生したらエラーダイアログを表示
         */
        // It fires 15000 ms (15 s) after the page start unless another page has begun since.
        timeoutHandler.postDelayed(() -> {
            // The timer captures this call's view, so it stops the load that was current when it
            // was posted.
            BaseAppCompatActivity activity1 = weakActivity.get();

            if (!isPageFinished) {
                if (activity1 != null) {
                    activity1.showNonNetworkDialog(WebViewActivity.class.getSimpleName(), null);
                }
                view.stopLoading();
            }
        }, Constants.WEB_VIEW_TIMEOUT);

        // The page URL must equal one of the four language variants exactly; an added query string
        // would not match.
        if (url.equals(Constants.SIGN_UP_URL.getEn())
                || url.equals(Constants.SIGN_UP_URL.getZhCN())
                || url.equals(Constants.SIGN_UP_URL.getZhTW())
                || url.equals(Constants.SIGN_UP_URL.getKo())) {

            // 会員登録完了フラグ
            CreateProfileActivity.endFlag = true;

            // Cookieを取得・保存する
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String value = cookieManager.getCookie(url);
            // A null cookie string leaves both values empty, and the stored value becomes ":".
            String[] cookies = value == null ? new String[0] : value.split(";");
            String spspCookie = "";
            String spsp2Cookie = "";

            for (String cookie : cookies) {
                // For example, " spsp=abc" trims to "spsp=abc", token[0] is "spsp", and the whole
                // pair "spsp=abc" is kept.
                String[] token = cookie.trim().split("=");
                if (token[0].equals("spsp")) {
                    spspCookie = cookie.trim();
                } else if (token[0].equals("g_smt_spsp2")) {
                    spsp2Cookie = cookie.trim();
                }
            }

            // For example, "spsp=a:g_smt_spsp2=b"; a missing cookie leaves its side empty, as in
            // "spsp=a:".
            String authCookies = spspCookie + ":" + spsp2Cookie;

            // This is saved before any navigation, so the GMP202 branch can read it on a later
            // page.
            PreferencesUtil.setAuthCookie(activity, authCookies);

            switch (transitionTarget) {

                // トップ画面遷移
                case 6:
                    new StartActivityUtil(activity)
                            .topFragment(R.id.item_base_navigation_home, viewName);
                    break;

                // ポイント画面遷移
                case 49:
                    new StartActivityUtil(activity)
                            .topFragment(R.id.item_base_navigation_point, viewName);
                    break;

                // 認証完了を通知
                case 50:
                    if (onAuthenticatedListener != null) {
                        onAuthenticatedListener.onAuthenticated();
                    }
                    break;

                default:
                    // DポイントWi-Fi本接続か否かを確認
                    UW1017AsyncTask task = new UW1017AsyncTask(activity);
                    task.setCallBackTask(new UW1017AsyncTask.CallBackTask() {
                        @Override
                        public void checkContract(boolean isContract, String userName) {
                            // 本接続している場合
                            if (isContract) {
                                // 2回目以降のリダイレクトは無視する
                                if (isRedirect) {
                                    return;
                                }
                                // Starts the contract screen for result with request code 100 and
                                // finishes this activity, then loads the contract URL in the
                                // still-held view.
                                Intent intent = new Intent(activity, DWifiContractActivity.class);
                                intent.putExtra(DWifiContractActivity.REQUEST_LOGIN_FLOW, true);
                                activity.startActivityForResult(intent, 100);
                                activity.finish();
                                Constants.LANGUAGE language = PreferencesUtil.getLanguage(activity);
                                view.loadUrl(Constants.getDWifiContractUrl(language));
                                isRedirect = true;
                            } else {
                                // When there is no contract, the profile screen receives the user
                                // name and this activity finishes.
                                Intent intent = new Intent(activity, CreateProfileActivity.class);
                                intent.putExtra(CreateProfileActivity.REQUEST_USER_NAME, userName);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }
                    });
                    task.execute(authCookies);
            }

        } else if (url.startsWith("https://global.id.smt.docomo.ne.jp/cgi7/id/tpl/GMP202&sid=app")) {

            if (!isWifiContracted) {

                String authCookies = PreferencesUtil.getAuthCookie(activity);
                // An empty or missing cookie leaves isWifiContracted false, so a later visit to
                // this page tries again.
                if (TextUtils.isEmpty(authCookies)) {
                    return;
                }

                // Loads the contract page and runs the contract check at the same time; its
                // callback ignores isContract and always opens the profile screen without
                // finishing this activity.
                view.loadUrl(Constants.getDWifiContractUrl(PreferencesUtil.getLanguage(activity)));

                UW1017AsyncTask task = new UW1017AsyncTask(activity);
                task.setCallBackTask(new UW1017AsyncTask.CallBackTask() {
                    @Override
                    public void checkContract(boolean isContract, String userName) {
                        Intent intent = new Intent(activity, CreateProfileActivity.class);
                        intent.putExtra(CreateProfileActivity.REQUEST_USER_NAME, userName);
                        activity.startActivity(intent);
                    }
                });
                task.execute(authCookies);
                // Set as soon as the task is started, before its callback runs, so a quick reload
                // cannot start a second task.
                isWifiContracted = true;
            }
        }
    }

    /**
     * ページのロードが完了したときに呼び出されるメソッド
     *
     * @param view
     * @param url
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // This disarms the pending timeout of the current page.
        isPageFinished = true;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    /**
     * ネイティブ画面遷移先の設定メソッド
     *
     * @param target 遷移先
     */
    public void setTransitionTarget(int target) {
        transitionTarget = target;
    }

    /**
     * WebView上で認証処理が成功したときに呼び出されるメソッドを設定します。
     *
     * @param onAuthenticatedListener OnAuthenticatedListener
     */
    public void setOnAuthenticatedListener(OnAuthenticatedListener onAuthenticatedListener) {
        this.onAuthenticatedListener = onAuthenticatedListener;
    }

    /**
     * Uriの先頭部，ドメイン名，パスがブラウザで開くべきUrlリスト(Constants内)と一致するか判定するメソッド
     *
     * @param uri
     * @return
     */
    private boolean openBrowseCheck(Uri uri) {
        String[] urls = Constants.TARGET_BROWSER_URL;
        for (String texturi : urls) {
            Uri browser_uri = Uri.parse(texturi);
            // Only scheme, host and path are compared, so query and fragment are ignored: a link
            // whose scheme, host and path match a list entry opens externally whatever its query
            // string. Objects.equals makes two null parts count as equal.
            if (Objects.equals(uri.getScheme(), browser_uri.getScheme())
                    && Objects.equals(uri.getHost(), browser_uri.getHost())
                    && Objects.equals(uri.getPath(), browser_uri.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * ブラウザで開くメソッド
     *
     * @param uri
     */
    private void openBrowser(Uri uri) {
        BaseAppCompatActivity activity = weakActivity.get();
        if (activity == null) {
            return;
        }

        Intent BrowserIntent = new Intent(Intent.ACTION_VIEW, uri);
        // If an app resolves as the default handler, it is launched directly.
        if (activity.getPackageManager().resolveActivity(BrowserIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            activity.startActivity(BrowserIntent);
        } else {
            // Otherwise each matching app gets an explicit copy of the intent, and these are
            // offered as the chooser's initial entries.
            List<ResolveInfo> apps = activity.getPackageManager().queryIntentActivities(BrowserIntent, PackageManager.MATCH_DEFAULT_ONLY);
            ArrayList<Intent> uriIntentList = new ArrayList<>();
            for (ResolveInfo r : apps) {
                Intent intent = new Intent(BrowserIntent);
                intent.setPackage(r.activityInfo.packageName);
                uriIntentList.add(intent);
            }

            Intent chooser = Intent.createChooser(new Intent(), "Open Browser");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, uriIntentList.toArray(new Parcelable[0]));
            activity.startActivity(chooser);
        }
    }

    /**
     * カスタムスキームかどうかを判定し、カスタムスキームであった場合にはカスタムスキームの処理をおこなう
     *
     * @param uri
     * @return
     */
    private boolean checkCustomScheme(Uri uri) {
        boolean result = false;
        // The branches are tried in order: the login path, then the FAQ path, then any other URI
        // with this scheme.
        if (Objects.requireNonNull(uri.getScheme()).equals("dcm-kaigaidpoint")
                && Objects.requireNonNull(uri.getHost()).equals(CustomScheme.HOST.OPEN.getHost())
                && Objects.equals(uri.getPath(), CustomScheme.Path.LOGIN.getPath())) {
            result = handleLogin();
        } else if (Objects.requireNonNull(uri.getScheme()).equals("dcm-kaigaidpoint")
                && Objects.requireNonNull(uri.getHost()).equals(CustomScheme.HOST.OPEN.getHost())
                && Objects.equals(uri.getPath(), CustomScheme.Path.FAQ.getPath())) {
            result = handleFaqNo(uri);
        } else if (Objects.requireNonNull(uri.getScheme()).equals("dcm-kaigaidpoint")) {
            result = handleScheme(uri);
        }

        return result;
    }

    /**
     * カスタムスキームの処理メソッド
     *
     * @param uri
     * @return 常にtrue
     */
    protected boolean handleScheme(Uri uri) {
        BaseAppCompatActivity activity = weakActivity.get();
        if (activity == null) {
            return true;
        }

        // The whole URI goes to the top screen as intent data for it to interpret.
        new StartActivityUtil(activity).buildTop(viewName).setData(uri).start();

        return true;
    }

    /**
     * FAQ詳細へ遷移するリンクの処理メソッド
     *
     * @param uri
     * @return
     */
    protected boolean handleFaqDetail(@Nonnull Uri uri) {
        BaseAppCompatActivity activity = weakActivity.get();
        if (activity == null) {
            return false;
        }

        Bundle params = new Bundle();
        // getQueryParameter yields null when the URI has no "url" parameter.
        params.putString("faq_before_page_url", uri.getQueryParameter("url"));
        FirebaseManager.getInstance().logEvent("faq_see_more", params);
        FirebaseManager.getInstance().screenView(Constants.VIEW_NAME.WEB_FAQ_DETAIL);

        return false;
    }

    /**
     * FAQ項目を開くリンクの処理メソッド
     *
     * @param uri
     * @return 常にtrue;
     */
    protected boolean handleFaqNo(@Nonnull Uri uri) {
        BaseAppCompatActivity activity = weakActivity.get();
        if (activity == null) {
            return true;
        }

        // For example, index=3 logs the event "faq_no3_open".
        FirebaseManager.getInstance().logEvent("faq_no" + uri.getQueryParameter("index") + "_open", null);

        return true;
    }

    /**
     * Google PlayストアリンクをGoogle Play ストアアプリ経由で開くメソッド
     *
     * @param uri
     * @return 常にtrue
     */
    protected boolean handleMarket(Uri uri) {
        BaseAppCompatActivity activity = weakActivity.get();
        if (activity == null) {
            return true;
        }

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException activityNotFoundException) {
            String[] uris = uri.toString().split("[?]");

            if (uris.length == 2) {
                String params = uris[1];
                activity.startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?" + params)
                        )
                );
            }
        }

        return true;
    }

    /**
     * ログイン画面を開くメソッド
     *
     * @return 常にtrue
     */
    protected boolean handleLogin() {
        BaseAppCompatActivity activity = weakActivity.get();
        if (activity == null) {
            return true;
        }

        // Replaces the current screen with a WebViewActivity showing the sign-up URL for the saved
        // language.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(
                "requestUrl",
                Constants.getSignUpUrl(PreferencesUtil.getLanguage(activity)));
        activity.startActivity(intent);
        activity.finish();

        return true;
    }

    /**
     * WebView上で認証処理が成功したときに呼び出されます。
     */
    public interface OnAuthenticatedListener {

        /**
         * WebView上で認証処理が成功したときに呼び出されます。
         */
        void onAuthenticated();

    }
}
