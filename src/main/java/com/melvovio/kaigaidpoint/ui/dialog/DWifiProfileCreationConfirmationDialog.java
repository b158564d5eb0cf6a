/*
 * Two-button confirmation built through AlertDialog.createDialog from string resources, with both
 * clicks forwarded to the listener given to setListener. The listener is not kept in arguments, so
 * after the system rebuilds the fragment, clicks reach no one until it is set again. The platform
 * AlertDialog closes itself on a button click. The negative path also calls dismiss.
 */
package com.melvovio.kaigaidpoint.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.melvovio.kaigaidpoint.R;

import javax.annotation.Nonnull;

/**
 * D-WiFi接続設定 画面のダイアログ
 */
public class DWifiProfileCreationConfirmationDialog extends AlertDialog {

    /**
     * コールバックメソッドを設定
     */
    public interface DWifiProfileCreationConfirmationDialogListener {
        // D-WiFi接続設定の有効化処理
        public void onDWifiProfileCreationConfirmationDialogPositiveClick(DialogFragment dialog);

        // D-WiFi接続設定のキャンセル処理
        public void onDWifiProfileCreationConfirmationDialogNegativeClick(DialogFragment dialog);

    }

    /**
     * Read at click time, so a listener set after the dialog is shown is still used.
     */
    private DWifiProfileCreationConfirmationDialogListener listener;

    /**
     * ファクトリーメソッド(config-compliant)
     * MEMO:
     * コールバック受け取りのため、呼び出し元ではセッターを呼び出すこと
     */
    public static DWifiProfileCreationConfirmationDialog newInstance() {
        // Takes no arguments, so the system can rebuild it through the default constructor.
        DWifiProfileCreationConfirmationDialog fragment = new DWifiProfileCreationConfirmationDialog();
        return fragment;
    }

    //----------------------------------------------------------------------------------------------
    // region [[ Lifecycle ]]
    //----------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Adds nothing beyond the base lifecycle.
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are, in order, title, message, positive label and negative label. The lambdas
        // call instance methods, so the current listener is used at click time.
        return createDialog(getString(R.string.KDP_019_A_3),
                getString(R.string.KDP_019_A_4),
                getString(R.string.KDP_019_A_6),
                getString(R.string.KDP_019_A_5),
                (dialog, which) -> onClickPositive(dialog, which),
                (dialog, which) -> onClickNegative(dialog, which)
        );

    }
    //----------------------------------------------------------------------------------------------
    // endregion
    //----------------------------------------------------------------------------------------------


    public void setListener(DWifiProfileCreationConfirmationDialogListener listener) {
        this.listener = listener;
    }
    //----------------------------------------------------------------------------------------------
    // region [[ Callback ]]
    // create Dialog の形式で指定しているのでリスナーの指定方法はそれのまま
    // XMLからのリスナーの指定方法と異なるので注意
    //----------------------------------------------------------------------------------------------
    /**
     * 「プロファイル作成」操作 DialogInterface.OnClickListener のコールバック
     */
    private void onClickPositive(@Nonnull DialogInterface dialog, int which) {
        if (listener != null) {
            // Passes the fragment itself so the host can tell which dialog answered.
            this.listener.onDWifiProfileCreationConfirmationDialogPositiveClick(DWifiProfileCreationConfirmationDialog.this);
        }
    }

    /**
     * 「キャンセル」操作 DialogInterface.OnClickListener コールバック
     */
    private void onClickNegative(@Nonnull DialogInterface dialog, int which) {
        if (listener != null) {
            this.listener.onDWifiProfileCreationConfirmationDialogNegativeClick(this);
        }
        // Dismisses after the callback, so the listener still sees an attached fragment.
        dismiss();
    }
    //----------------------------------------------------------------------------------------------
    // endregion
    //----------------------------------------------------------------------------------------------
}
