/*
 * Shared base for the login-related activities: it reads the action payload extra, routes
 * login-listener callbacks to subclass hooks, and swaps fragments. Subclasses supply the dialog
 * shown for another-account results and the LoginFragment to run. showLoginFragment shows the
 * loading view, then replaces every attached fragment with that LoginFragment in one transaction.
 * onCreate must run first, because it inflates the layout and binds loadingView, which showLoading
 * and hideLoading rely on. A new intent carrying a non-empty payload is forwarded to any attached
 * WebLoginDialog so it reloads.
 */
package com.ixvano.android.dpointsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.activity.callback.LoginListener;
import com.ixvano.android.dpointsdk.core.AppContext;
import com.ixvano.android.dpointsdk.dialog.WebLoginDialog;
import com.ixvano.android.dpointsdk.log.Logger;
import com.ixvano.android.dpointsdk.login.LoginFragment;
import com.ixvano.android.dpointsdk.model.ApiResultCode;
import com.ixvano.android.dpointsdk.model.LoginMode;
import com.ixvano.android.dpointsdk.view.LoadingView;

import java.util.List;

/**
 * ログインActivityなど、共通するロジックが多い場合の基底クラス
 */
abstract class BaseLoginActivity extends LoadingActivity implements LoginListener {
    private static final String TAG = BaseLoginActivity.class.getSimpleName();

    /**
     * Intent extra key whose mere presence makes a freshly created subclass finish; on a running
     * activity, a non-empty value reloads the web login dialog.
     */
    public static final String EXTRA_ACTION = TAG + "_E_01";

    private static final String LOGIN_FRAGMENT_TAG = TAG + "_F_01";

    /**
     * Intentからパラメータ(action)を参照
     *
     * @param intent 遷移元
     * @return パラメータ（指定が無い場合はnull、値が無い場合は空文字）
     */
    String getPayloadFromIntent(Intent intent) {
        // There are three outcomes: null when there is no intent or no such extra, an empty string
        // when the key exists but holds no string, otherwise the value itself; callers rely on the
        // null versus empty distinction.
        if (intent == null) {
            return null;
        }

        boolean hasPayload = intent.hasExtra(EXTRA_ACTION);
        if (!hasPayload) {
            return null;
        }

        String payload = intent.getStringExtra(EXTRA_ACTION);
        if (payload == null) {
            return "";
        }
        return payload;
    }

    /**
     * 異なるデータでログインせよという通知を受け取る
     *
     * @param code レスポンスコード
     */
    @Override
    public void onRequestAnotherLogin(ApiResultCode code) {
        Logger.debug(TAG, ".onRequestAnotherLogin:" + code);
        hideLoading();
        if (code == null) {
            Logger.debug(TAG, "onRequestAnotherLogin resultCode == null");
            return;
        }
        switch (code) {

            // ERR_NO_MEMBER passes false, giving the non-premium dialog, while the two
            // business-premium codes pass true. Any other code only hides the loading view.
            case ERR_NO_MEMBER:
            case ERR_BUSINESS_PREMIUM:
            case API_RESULT_OK_BUSINESS_PREMIUM:
                hideLoading();
                showLoginDialog(code != ApiResultCode.ERR_NO_MEMBER);
                break;
            default:
        }
    }

    @Override
    public void onRequestWebViewIdentification(LoginMode mode) {
    }

    /**
     * ログインダイアログを表示
     *
     * @param isBusinessPremium ビジネスプレミアムかどうか
     */
    abstract void showLoginDialog(boolean isBusinessPremium);

    /**
     * 別ユーザでのログインの可否判定
     *
     * @return 判定結果
     */
    @Override
    public boolean isAnotherLoginAllowed() {
        return anotherLoginAllowed;
    }

    /**
     * 本人認証WebView処理完了を受け取るコールバック
     *
     * @param mode ログインモード
     */
    @Override
    public void onWebViewIdentificationSucceed(LoginMode mode) {
        showLoginFragment(mode);
    }

    abstract LoginFragment createLoginFragment(LoginMode mode);
    /**
     * ログイン系メイン処理Fragmentの生成
     *
     * @param loginMode ログインモード
     */
    void showLoginFragment(LoginMode loginMode) {
        showLoading();
        LoginFragment fragment = createLoginFragment(loginMode);
        // The fragment is added without a container view, and the same transaction removes every
        // attached fragment, so the login fragment replaces whatever dialog was showing.
        clearFragmentsTransaction().add(fragment, LOGIN_FRAGMENT_TAG).commit();
    }

	/**
	 * 現在アタッチ済みのフラグメントを前面(綺麗)にするためのTransaction取得
	 *
	 * @return Transaction
	 */
	FragmentTransaction clearFragmentsTransaction() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		List<Fragment> fragments = fragmentManager.getFragments();
		// Null entries are skipped. The returned transaction is not committed, so callers add or
		// show their own fragment on it and commit once.
		for (Fragment removeTarget : fragments) {
			if (removeTarget != null) {
				transaction.remove(removeTarget);
			}
		}
		return transaction;
	}


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_login);
		loadingView = findViewById(R.id.progressBar);
    }

    @Override
	protected void onDestroy() {
		// Notifies the shared AppContext that a login activity is ending; the zero animation
		// resources suppress the closing transition.
		AppContext.getInstance().onLoginActivityDestroyed();
		overridePendingTransition(0, 0);
		super.onDestroy();
	}

	/**
	 * パラメータ変更時URL再読み込み
	 *
	 * @param intent 遷移元
	 */
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String payload = getPayloadFromIntent(intent);
        // Payloads that are null (no extra) and payloads that are empty are both ignored here.
        if (TextUtils.isEmpty(payload)) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();

		for (Fragment fragment : fragments) {
            if (fragment instanceof WebLoginDialog) {
                Logger.warn(TAG, "re launch LoginDialogFragment with " + payload);
                ((WebLoginDialog) fragment).reloadUrl(payload);
            }
        }
    }

}
