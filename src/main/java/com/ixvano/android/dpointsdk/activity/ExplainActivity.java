/*
 * Activity that opens with an explanation dialog and, once login succeeds, either runs a follow-up
 * fragment or fires a caller-supplied PendingIntent and finishes. The PendingIntent and DialogMode
 * come from the launching intent on first creation and from the saved bundle after recreation, and
 * onSaveInstanceState writes them back. Dialogs go through showDialogIfAbsent, keyed by tag, so a
 * dialog already present under the same tag is not shown twice. Another-account results from the
 * base class map to premium or normal explanation dialogs.
 */
package com.ixvano.android.dpointsdk.activity;

import android.app.PendingIntent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixvano.android.dpointsdk.action.ActionFragmentFactory;
import com.ixvano.android.dpointsdk.activity.callback.LoginListener;
import com.ixvano.android.dpointsdk.dialog.ExplainDialogFragment;
import com.ixvano.android.dpointsdk.dialog.LoginErrorDialogFragment;
import com.ixvano.android.dpointsdk.dialog.NormalExplainDialogFragment;
import com.ixvano.android.dpointsdk.dialog.PremiumExplainDialogFragment;
import com.ixvano.android.dpointsdk.log.Logger;
import com.ixvano.android.dpointsdk.login.DefaultLoginFragmentFactory;
import com.ixvano.android.dpointsdk.login.LoginFragment;
import com.ixvano.android.dpointsdk.message.ConfirmMessage;
import com.ixvano.android.dpointsdk.mode.DialogMode;
import com.ixvano.android.dpointsdk.model.ClubRequestParams;
import com.ixvano.android.dpointsdk.model.ConfigConstants;
import com.ixvano.android.dpointsdk.model.LoginMode;
import com.ixvano.android.dpointsdk.model.LoginType;

import java.util.List;

/**
 * 説明ダイアログを表示するActivity
 */
public class ExplainActivity extends BaseLoginActivity implements
		LoginListener {
    private static final String TAG3 = ExplainActivity.class.getSimpleName();

	private static final String EXPLAIN_DIALOG_TAG = TAG3 + "A_01";

	private static final String ERROR_DIALOG_TAG = TAG3 + "A_03";

	/**
	 * Caller-supplied PendingIntent, sent after login when no follow-up fragment applies; it may
	 * be absent.
	 */
	public static final String EXTRA_PENDING_INTENT = TAG3 + "_E_01";

	public static final String EXTRA_DIALOG_MODE = TAG3 + "_E_02";

	public static final String EXTRA_SERVICE_TYPE = TAG3 + "_E_03";

	private static final String STATE_PENDING_INTENT = TAG3 + "_B_01";

	private static final String STATE_DIALOG_MODE = TAG3 + "_B_02";

	private PendingIntent mPendingIntent;

	/**
	 * Stays NONE only when there is no intent; otherwise onCreate overwrites it from the extra or
	 * the saved state.
	 */
	private DialogMode mDialogMode = DialogMode.NONE;

	/**
	 * ログインエラー画面出す
	 *
	 * @param confirmMessage APIパラメータ
	 */
	@Override
	public void onLoginFailed(ConfirmMessage confirmMessage) {
		hideLoading();
		// The error dialog uses ERROR_DIALOG_TAG, so repeated failures while it is shown do not
		// stack a second copy.
		DialogFragment dialogFragment = LoginErrorDialogFragment.newInstance(this, confirmMessage, ConfigConstants.getDefault());
		showDialogIfAbsent(dialogFragment, ERROR_DIALOG_TAG);
	}

    /**
     * dPointクラブログイン説明画面を表示する。
     *
     * @param isBusinessPremium ビジネスプレミアムかどうか
     */
    @Override
	void showLoginDialog(boolean isBusinessPremium) {
		DialogFragment fragment;
		if (isBusinessPremium) {
			fragment = PremiumExplainDialogFragment.newInstance(this.getApplicationContext());
		} else {
			fragment = NormalExplainDialogFragment.newInstance(
					this.getApplicationContext());
		}
		showDialogIfAbsent(fragment, EXPLAIN_DIALOG_TAG);
	}

	/**
	 * ポップアップの説明画面表示
	 *
	 * @param fragment ポップアップ
	 * @param tag フラグメントのタグ
	 */
	private void showDialogIfAbsent(DialogFragment fragment, String tag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment currentFragment = fragmentManager.findFragmentByTag(tag);

		FragmentTransaction transaction = fragmentManager
				.beginTransaction();
		List<Fragment> fragments = getSupportFragmentManager().getFragments();

		for (Fragment removeTarget : fragments) {
			if ((currentFragment != null)
					&& !TextUtils.equals(currentFragment.getTag(), tag)) {
				transaction.remove(removeTarget);
			}
		}

		// When a fragment already holds the tag, the new one is discarded and the transaction is
		// committed without it; otherwise show() adds and commits it.
		if (currentFragment == null) {
			fragment.show(transaction, tag);
		} else {
			Logger.warn(TAG3, tag + " already exits explain dialog fragment");
			transaction.commit();
		}
	}


	/**
	 * ログイン処理の完了を受け取るコールバック
	 */
	@Override
	public void onLoginSucceed() {
		// The factory decides from the pending intent and the dialog mode. A returned fragment
		// replaces all attached ones, while null means there is nothing further to run.
		LoginFragment fragment = new ActionFragmentFactory().create(mPendingIntent, mDialogMode);
		if (fragment != null) {
			clearFragmentsTransaction().add(
					fragment, fragment.getClass().getSimpleName()).commit();
		} else {
			sendPendingIntentAndFinish();
		}
	}


	@Override
	LoginFragment createLoginFragment(LoginMode mode) {
		return DefaultLoginFragmentFactory.create();
	}

	public DialogMode getDialogMode() {
		return mDialogMode;
	}

	/**
	 * onCreate
	 *
	 * @param savedInstanceState セーブされていたインスタンスの状態
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.info(TAG3, "onCreate:" + savedInstanceState + " :");
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// getParcelable yields null when onSaveInstanceState skipped the key because the field
			// was null.
			mPendingIntent = savedInstanceState.getParcelable(STATE_PENDING_INTENT);
		} else {
			if (getIntent() != null) {
				mPendingIntent = getIntent().getParcelableExtra(EXTRA_PENDING_INTENT);
			}
		}

		if (savedInstanceState != null) {
			int dialogMode = savedInstanceState.getInt(STATE_DIALOG_MODE);
			mDialogMode = DialogMode.fromValue(dialogMode);
		} else {
			if (getIntent() != null) {
				// A missing extra reads as 0 and is passed to DialogMode.fromValue.
				mDialogMode = DialogMode.fromValue(getIntent().getIntExtra(EXTRA_DIALOG_MODE, 0));
			}
		}

		// After recreation the fragment manager restores the dialogs itself, so showing a new one
		// here would duplicate them.
		if (savedInstanceState != null) {
			Logger.debug(TAG3, "fragment dialog will resume");
			return;
		}

		// Any EXTRA_ACTION key, even one with an empty value, makes a fresh instance finish at
		// once without showing a dialog.
		if (getPayloadFromIntent(getIntent()) != null) {
			finish();
			return;
		}

		LoginType loginType = LoginType.getDefault();
		if (getIntent() != null) {
			// The default login type's own value is the fallback, so a missing extra resolves
			// through fromValue of that value.
			loginType = LoginType.fromValue(getIntent().getIntExtra(EXTRA_SERVICE_TYPE, loginType.getValue()));
		}
		DialogFragment fragment = ExplainDialogFragment.newInstance(
				loginType, ClubRequestParams.getDefault(), ConfigConstants.getDefault());
		showDialogIfAbsent(fragment, EXPLAIN_DIALOG_TAG);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	if (mPendingIntent != null) {
			outState.putParcelable(STATE_PENDING_INTENT, mPendingIntent);
		}
		outState.putInt(STATE_DIALOG_MODE, mDialogMode.getValue());
        super.onSaveInstanceState(outState);
    }

	/**
	 * ログイン後トランジションの発行
	 */
	private void sendPendingIntentAndFinish() {
		// A cancelled PendingIntent is only logged, and the activity finishes either way.
		if (mPendingIntent != null) {
			try {
				mPendingIntent.send();
			} catch (PendingIntent.CanceledException e) {
				Logger.error(TAG3, "failed to send pending intent", e);
			}
		}
		finish();
	}

}
