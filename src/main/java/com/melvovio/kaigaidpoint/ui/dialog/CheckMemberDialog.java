/*
 * Dialog offering login or member registration, each opening WebViewActivity with a URL chosen by
 * the saved language. setActivity must be called before showing. The activity is a plain field
 * that is not saved, so after the system rebuilds the fragment it is null: onCreateDialog returns
 * the default Dialog and onResume dismisses it. Every dismissal is reported through
 * DialogListener.closeCallBack.
 */
package com.melvovio.kaigaidpoint.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.melvovio.kaigaidpoint.KaigaiDPointApplication;
import com.melvovio.kaigaidpoint.R;
import com.melvovio.kaigaidpoint.data.constant.Constants;
import com.melvovio.kaigaidpoint.data.repository.AdjustRepository;
import com.melvovio.kaigaidpoint.extension.DialogListener;
import com.melvovio.kaigaidpoint.firebase.FirebaseManager;
import com.melvovio.kaigaidpoint.ui.WebViewActivity;
import com.melvovio.kaigaidpoint.util.PreferencesUtil;

import java.util.Objects;

/**
 * D会員判定ダイアログクラス
 */
public class CheckMemberDialog extends DialogFragment {

    /**
     * ダイアログが呼び出されたアクティビティ
     */
    private Activity activity;

    /**
     * ダイアログを閉じるイベント
     */
    private DialogListener dialogListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an activity the layout and buttons are never set up, and onResume closes the
        // empty dialog.
        if (activity == null) {
            // アクティビティがnullの場合は異常なので何もしない。
            return super.onCreateDialog(savedInstanceState);
        }
        final Dialog dialog = new Dialog(activity);
        // ダイアログタイトル非表示
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        // 独自のレイアウトを設定
        dialog.setContentView(R.layout.dialog_check_member);
        // ダークな背景を無効
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // With dimAmount 0.0, the FLAG_DIM_BEHIND added below dims nothing, so the background
        // stays fully visible.
        layoutParams.dimAmount = 0.0f;
        dialog.getWindow().setAttributes(layoutParams);
        // 背景の暗転フラグを設定(暗さはdimAmountで0にしている)
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // 背景を透明にする
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Read once at creation; both buttons use this value even if the language changes while
        // the dialog is open.
        Constants.LANGUAGE language = PreferencesUtil.getLanguage(activity);

        // 「ログイン」押下
        dialog.findViewById(R.id.login_btn).setOnClickListener(v -> {
            // Neither button dismisses the dialog, so it is still shown when the user comes back
            // from the web screen.
            FirebaseManager.getInstance().logEvent("dwifi_setting_tap_login", null);
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("requestUrl", Constants.getSignUpUrl(language));
            intent.putExtra("title", getResources().getString(R.string.web_title_log_in));
            intent.putExtra("viewName", Constants.VIEW_NAME.WEB_LOGIN);
            activity.startActivity(intent);
        });

        // 「新規登録」押下
        dialog.findViewById(R.id.register_btn).setOnClickListener(v -> {
            FirebaseManager.getInstance().logEvent("dwifi_setting_tap_regist", null);

            // アプリケーションからRepositoryを取得
            AdjustRepository adjustRepository = ((KaigaiDPointApplication) getContext().getApplicationContext()).getAdjustRepository();

            Intent intent = new Intent(activity, WebViewActivity.class);
            // Only the registration URL goes through addUtmValues. The repository comes from
            // casting the application context to KaigaiDPointApplication, which throws if the app
            // class differs.
            intent.putExtra("requestUrl", adjustRepository.addUtmValues(Constants.getMemberRegisterUrl(language)));
            intent.putExtra("title", getResources().getString(R.string.web_title_sign_up_028));
            intent.putExtra("viewName", Constants.VIEW_NAME.WEB_REGISTER_AND_D_WIFI);
            activity.startActivity(intent);
        });

        // 「×」押下
        dialog.findViewById(R.id.close_btn).setOnClickListener(v -> dismiss());

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null activity at resume means the fragment was restored without setActivity, so it
        // closes itself.
        if (activity == null) {
            dismiss();
        }
    }

    /**
     * ダイアログを閉じる
     *
     * @param dialog The dialog
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dialogListener != null) {
            // Called for the close button, back and the self-dismiss in onResume alike.
            dialogListener.closeCallBack();
        }
    }

    /**
     * ダイアログを閉じるイベントを登録する
     *
     * @param dialogListener 引数
     */
    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * アクティビティを受け取る
     *
     * @param activity 引数
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

}
