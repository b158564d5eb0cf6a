/*
 * Activity that drives the login flow. onCreate picks a LoginMode and starts either the
 * identification web-view dialog or the LoginFragment built by LoginFragmentFactory. The
 * LoginListener callbacks then swap in error, no-member, business-premium or identification
 * dialogs, each shown on a transaction from clearFragmentsTransaction so it replaces every
 * attached fragment. On success, one of two caller-supplied PendingIntents is sent, chosen by the
 * AppContext login state, and the activity finishes without animation. The mode and both intents
 * survive recreation through the saved-state bundle.
 */
package com.ixvano.android.dpointsdk.activity;

import android.app.PendingIntent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixvano.android.dpointsdk.activity.callback.LoginListener;
import com.ixvano.android.dpointsdk.analytics.Analytics;
import com.ixvano.android.dpointsdk.core.AppContext;
import com.ixvano.android.dpointsdk.dialog.BusinessPremiumDialogFragment;
import com.ixvano.android.dpointsdk.dialog.ErrorMessageDialogFragment;
import com.ixvano.android.dpointsdk.dialog.NoMemberDialogFragment;
import com.ixvano.android.dpointsdk.dialog.WebViewIdentificationDialogFragment;
import com.ixvano.android.dpointsdk.log.Logger;
import com.ixvano.android.dpointsdk.login.LoginFragment;
import com.ixvano.android.dpointsdk.login.LoginFragmentFactory;
import com.ixvano.android.dpointsdk.message.ConfirmMessage;
import com.ixvano.android.dpointsdk.model.ConfigConstants;
import com.ixvano.android.dpointsdk.model.LoginMode;

/**
 * ログイン機能Activity
 *
 * ユーザのログイン処理に必要な各種フラグメントの生成制御を担当します。
 */
public class LoginActivity extends BaseLoginActivity implements LoginListener {

    private static final String TAG2 = LoginActivity.class.getSimpleName();

    private static final String IDENTIFICATION_DIALOG_TAG = TAG2 + "_F_02";

    /**
     * Shared by the error dialog and by the no-member or premium dialog.
     */
    private static final String LOGIN_DIALOG_TAG = TAG2 + "_F_03";

    public static final String EXTRA_LOGIN_MODE = TAG2 + "_E_01";

    private static final String STATE_LOGIN_MODE = TAG2 + "_B_01";

    /**
     * Sent after login when the user is logged in; the not-logged-in counterpart below is sent
     * otherwise. Either may be absent.
     */
    public static final String EXTRA_LOGGED_IN_INTENT = TAG2 + "_E_03";

    private static final String STATE_LOGGED_IN_INTENT = TAG2 + "_B_02";

    public static final String EXTRA_NOT_LOGGED_IN_INTENT = TAG2 + "_E_04";

    private static final String STATE_NOT_LOGGED_IN_INTENT = TAG2 + "_B_03";

    /**
     * ログインモード
     */
    private LoginMode mLoginMode;

    /**
     * ログイン後のトランジション（ログイン済）
     */
    private PendingIntent mLoggedInIntent;

    /**
     * ログイン後のトランジション（未ログイン）
     */
    private PendingIntent mNotLoggedInIntent;

    /**
     * レスポンスコードによってエラーダイアログを表示させる
     *
     * @param messageId メッセージ文字列のID
     * @param titleId タイトル文字列のID
     */
    private void showErrorDialog(int messageId, int titleId) {
        FragmentTransaction transaction = clearFragmentsTransaction();

        DialogFragment dialog = ErrorMessageDialogFragment.newInstance(this, messageId, titleId);
        dialog.show(transaction, LOGIN_DIALOG_TAG);
    }

    /**
     * Toastを表示（指定のメッセージコードに基づく）
     *
     * @param message 表示メッセージ
     * @param titleId タイトル文字列
     */
    private void showToast(String message,String titleId) {
        // The title text is passed as the analytics label, so the event is tagged by the dialog
        // title rather than by the message.
        Analytics.trackEvent("Notification", "View",titleId);
        Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 本人認証ダイアログ表示
     *
     * @param loginMode ログインモード
     */
    private void showIdentificationDialog(LoginMode loginMode) {
        FragmentTransaction transaction = clearFragmentsTransaction();

        WebViewIdentificationDialogFragment fragment = WebViewIdentificationDialogFragment.newInstance(loginMode);
        fragment.show(transaction, IDENTIFICATION_DIALOG_TAG);
    }

    /**
     * ログイン後トランジションの発行
     */
    private void sendPendingIntent() {
        try {
            // The login state is read at send time; a null intent for the matching branch means
            // nothing is sent.
            if (AppContext.getInstance().getLoginState().isLoggedIn()) {
                if (mLoggedInIntent == null) {
                    return;
                }
                mLoggedInIntent.send();
            } else {
                if (mNotLoggedInIntent == null) {
                    return;
                }
                mNotLoggedInIntent.send();
            }
        } catch (PendingIntent.CanceledException e) {
            // A cancelled intent is only logged; onLoginSucceed still finishes the activity.
            Logger.error(TAG2, "failed to send pending intent", e);
        }
    }

    /**
     * 本人認証をするためにWebViewを表示せよという通知を受け取る
     *
     * @param loginMode 本人認証として呼ばれたmode
     */
    @Override
    public void onRequestWebViewIdentification(LoginMode loginMode) {
        Logger.debug(TAG2, "onRequestWebViewIdentification:" + loginMode);
        hideLoading();
        // Loading is hidden before the dialog replaces the login fragment.
        showIdentificationDialog(loginMode);
    }

    /**{@inheritDoc} */
    @Override
    public void onLoginFailed(ConfirmMessage confirmMessage) {
        hideLoading();
        int titleId = confirmMessage.getDialogId(this, ConfigConstants.CLUB_LOGIN_ERROR_TYPE);
        int messageId = confirmMessage.getMessageId(this, ConfigConstants.CLUB_LOGIN_ERROR_TYPE);
        Logger.debug(TAG2, "onLoginFailed: messageId:" + messageId + " dialogId:" + titleId);
        // A non-null toast id takes priority: the message is shown as a toast and the activity
        // finishes without a dialog. Only a null id falls through to the error dialog.
        Integer resId = confirmMessage.getToastMessageId(this);
        if (resId != null) {
            showToast(getString(resId), getString(titleId));
            finish();
            return;
        }
        showErrorDialog(messageId, titleId);
    }

    /**
     * ログインダイアログ表示
     *
     * @param isPremium プレミアムフラグ
     */
    @Override
    void showLoginDialog(boolean isPremium) {
        FragmentTransaction transaction = clearFragmentsTransaction();

        DialogFragment fragment;
        if (isPremium) {
            fragment = BusinessPremiumDialogFragment.newInstance(this);
        } else {
            fragment = NoMemberDialogFragment.newInstance(this);
        }
        fragment.show(transaction, LOGIN_DIALOG_TAG);
    }

    /**
     * ログイン処理の完了を受け取るコールバック
     */
    @Override
    public void onLoginSucceed() {
        Logger.debug(TAG2, "onLoginSucceed");
        hideLoading();

        // Sending happens before finish, and the zero animation resources suppress the closing
        // transition.
        sendPendingIntent();

        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 本人認証WebView処理完了を受け取るコールバック
     *
     * @param mode ログインモード
     */
    @Override
    public void onWebViewIdentificationSucceed(LoginMode mode) {
        Logger.debug(TAG2, "onWebViewIdentificationSucceed:" + mode);
        // The mode handed in is only logged; the login fragment always proceeds in the
        // other-account mode.
        super.onWebViewIdentificationSucceed(LoginMode.DPOINT_CLUB_LOGIN_MODE_WITH_OTHER_ACCOUNT);
    }

    /**
     * ログイン系メイン処理Fragmentの生成
     *
     * @param loginMode ログインモード
     */
    @Override
    LoginFragment createLoginFragment(LoginMode loginMode) {
        return LoginFragmentFactory.create(loginMode);
    }

    /**
     * onCreate
     *
     * @param savedInstanceState セーブされていたインスタンスの状態
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG2, "onCreate:" + savedInstanceState);
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // On recreation the fields come back from the bundle and onCreate returns early, since
            // restored fragments are already in place. A missing mode key falls back to the normal
            // mode's value.
            int loginModeInt = savedInstanceState.getInt(STATE_LOGIN_MODE, LoginMode.DPOINT_CLUB_LOGIN_MODE_NORMAL.getValue());
            mLoginMode = LoginMode.fromValue(loginModeInt);
            mLoggedInIntent = savedInstanceState.getParcelable(STATE_LOGGED_IN_INTENT);
            mNotLoggedInIntent = savedInstanceState.getParcelable(STATE_NOT_LOGGED_IN_INTENT);
            return;
        }
        // A fresh launch carrying the EXTRA_ACTION key, even an empty one, finishes immediately.
        if (getPayloadFromIntent(getIntent()) != null) {
            finish();
            return;
        }

        mLoginMode = LoginMode.DPOINT_CLUB_LOGIN_MODE_NORMAL;
        if (getIntent() != null) {
            // A missing extra reads as 0 and is resolved by LoginMode.fromValue, replacing the
            // normal-mode default set just above.
            int loginModeInt = getIntent().getIntExtra(EXTRA_LOGIN_MODE, 0);
            mLoginMode = LoginMode.fromValue(loginModeInt);
            mLoggedInIntent = getIntent().getParcelableExtra(EXTRA_LOGGED_IN_INTENT);
            mNotLoggedInIntent = getIntent().getParcelableExtra(EXTRA_NOT_LOGGED_IN_INTENT);
        }

        // Identification modes open the web-view dialog first, and onWebViewIdentificationSucceed
        // later starts the login fragment. Other modes start the login fragment directly.
        if (mLoginMode.isIdentificationMode()) {
            showIdentificationDialog(mLoginMode);
        } else {
            showLoginFragment(mLoginMode);
        }
        overridePendingTransition(0, 0);

        Logger.verbose(TAG2, "onCreate:");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The mode is stored as its int value and the intents only when non-null, matching the
        // restore logic in onCreate.
        outState.putInt(STATE_LOGIN_MODE, mLoginMode.getValue());
        if (mLoggedInIntent != null) {
            outState.putParcelable(STATE_LOGGED_IN_INTENT, mLoggedInIntent);
        }
        if (mNotLoggedInIntent != null) {
            outState.putParcelable(STATE_NOT_LOGGED_IN_INTENT, mNotLoggedInIntent);
        }
        super.onSaveInstanceState(outState);
    }
}
