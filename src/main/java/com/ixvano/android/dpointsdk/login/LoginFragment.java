/*
 * Runs the club login without a view as soon as the fragment is first created, and reports the
 * outcome to the host activity through LoginListener. login reads the WebView cookie for the
 * store's login URL. Without a cookie, and outside identification mode, it asks the activity for
 * the ID login page instead. Otherwise it sends the request on a background thread and hands the
 * result back to the main thread. onLoginAnswer maps the result code to a listener call or saves
 * the session. On a network error it shows a retry dialog, whose answer comes back through
 * onLoginResult and runs login again.
 */
package com.ixvano.android.dpointsdk.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;

import androidx.fragment.app.Fragment;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.activity.callback.LoginListener;
import com.ixvano.android.dpointsdk.analytics.Analytics;
import com.ixvano.android.dpointsdk.core.AppContext;
import com.ixvano.android.dpointsdk.dialog.ApiErrorDialog;
import com.ixvano.android.dpointsdk.message.ConfirmMessage;
import com.ixvano.android.dpointsdk.model.ApiResultCode;
import com.ixvano.android.dpointsdk.model.LoginMode;
import com.ixvano.android.dpointsdk.net.ApiClient;
import com.ixvano.android.dpointsdk.storage.PointDataStore;

import org.json.JSONObject;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The club login, without a view: sends the ID login the WebView's cookies hold (for the store's
 * login page) to the SDK server, keeps the SDK session and the member's club number it answers,
 * and reports to the screen ({@link LoginListener}). Without an ID login the ID login page comes
 * first; network errors offer a retry.
 */
public class LoginFragment extends Fragment implements LoginResultListener {
    private static final String TAG = LoginFragment.class.getSimpleName();
    private static final String ARG_LOGIN_MODE = TAG + "_A_01";
    private static final String ERROR_DIALOG_TAG = TAG + "_F_01";
    /** login request: the ID login (cookie) in, the SDK session and club number out */
    static final String PATH_LOGIN = "/v1/member/login";
    /**
     * One static executor serves every instance, so login requests run one after another on a
     * single background thread.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Results are posted to the main thread, where the fragment and the listener may be touched.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    static <T extends LoginFragment> T withMode(T fragment, LoginMode mode) {
        Bundle args = new Bundle();
        args.putInt(ARG_LOGIN_MODE, mode.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation; a fragment recreated with saved state does not send a
        // second request.
        if (savedInstanceState == null) {
            login();
        }
    }

    private LoginMode getLoginMode() {
        Bundle args = getArguments();
        // Without arguments, the mode falls back to whatever fromValue gives for 0.
        return LoginMode.fromValue(args != null ? args.getInt(ARG_LOGIN_MODE) : 0);
    }

    private LoginListener getListener() {
        // This is null when the host activity does not implement LoginListener or the fragment is
        // detached.
        return getActivity() instanceof LoginListener ? (LoginListener) getActivity() : null;
    }

    private void login() {
        final LoginMode mode = getLoginMode();
        String loginUrl = AppContext.getInstance().getPointDataStore().getLoginUrl();
        // CookieManager.getCookie returns null when the URL has no cookie, and the cookie also
        // stays null when no login URL is stored.
        final String cookie = loginUrl != null ? CookieManager.getInstance().getCookie(loginUrl) : null;
        // In identification mode the request is sent even without a cookie, and the server's
        // answer decides the outcome.
        if (cookie == null && !mode.isIdentificationMode()) {
            LoginListener listener = getListener();
            if (listener != null) {
                listener.onRequestWebViewIdentification(mode);
            }
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The cookie can be null here only in identification mode.
                final ApiClient.Result result = ApiClient.post(PATH_LOGIN, null, cookie);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoginAnswer(result, mode);
                    }
                });
            }
        });
    }

    private void onLoginAnswer(ApiClient.Result result, LoginMode mode) {
        LoginListener listener = getListener();
        // An answer that arrives after the activity went away or the fragment was removed is
        // dropped.
        if (listener == null || !isAdded()) {
            return;
        }
        ApiResultCode code = result.getCode();
        switch (code) {
            case API_RESULT_OK:
                JSONObject body = result.getBody();
                PointDataStore store = AppContext.getInstance().getPointDataStore();
                // optString with a null fallback stores null for a key that is missing from the
                // answer.
                store.saveLogin(body.optString("sessionId", null), body.optString("clubNumber", null));
                Analytics.trackEvent("SDK_APIResult", "LoginDone", "PointCard");
                listener.onLoginSucceed();
                break;
            case ERR_NOT_LOGGED_IN:
                // In identification mode a rejected login is reported as a failure instead of
                // opening the ID login page again.
                if (mode.isIdentificationMode()) {
                    listener.onLoginFailed(new ConfirmMessage(code));
                } else {
                    listener.onRequestWebViewIdentification(mode);
                }
                break;
            case ERR_NO_MEMBER:
            case ERR_BUSINESS_PREMIUM:
            case API_RESULT_OK_BUSINESS_PREMIUM:
                // For no membership and business premium results, the activity decides whether to
                // offer a login with another ID or to report a failure.
                if (listener.isAnotherLoginAllowed()) {
                    listener.onRequestAnotherLogin(code);
                } else {
                    listener.onLoginFailed(new ConfirmMessage(code));
                }
                break;
            case ERR_NETWORK:
            case ERR_TIMEOUT:
                // For example, ERR_TIMEOUT passes the timeout string together with the code's own
                // message resource.
                int typeId = code == ApiResultCode.ERR_NETWORK
                        ? R.string.error_message_network_connect : R.string.dpointsdk_error_message_timeout;
                ApiErrorDialog dialog = (ApiErrorDialog) ApiErrorDialog.newInstance(requireContext(), typeId,
                        code.getMessageId());
                // This fragment becomes the dialog's target, as the LoginResultListener for the
                // retry answer.
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), ERROR_DIALOG_TAG);
                break;
            default:
                // This covers the remaining codes: ERR_INVALID_STORE, ERR_MAINTENANCE, ERR_SERVER
                // and API_RESULT_OK_CARD_DESIGN_NOT_CONTRACTED.
                listener.onLoginFailed(new ConfirmMessage(code));
        }
    }

    /** Retry after a network error. */
    @Override
    public void onLoginResult(String tag) {
        // The retry repeats the whole login and reads the cookie again, so a cookie that is now
        // missing leads to the identification request.
        login();
    }
}
