/*
 * Two-button dialog that, on the positive button, notifies its listener and then opens the system
 * app-details settings for this package. On the negative button it notifies and dismisses. Both
 * listeners are plain fields and are lost if the system rebuilds the fragment.
 */
package com.melvovio.kaigaidpoint.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.melvovio.kaigaidpoint.R;

import javax.annotation.Nonnull;

public class LocationSettingsDialog extends AlertDialog {

    @Nonnull
    public static LocationSettingsDialog newInstance() {
        // Takes no arguments, so the system can rebuild it through the default constructor.
        return new LocationSettingsDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are, in order, title, message, positive label and negative label.
        return createDialog(
                getString(R.string.KDP_019_A_7),
                getString(R.string.KDP_019_A_8),
                getString(R.string.KDP_019_A_10),
                getString(R.string.KDP_019_A_9),
                (dialog, which) -> onClickPositive(dialog, which),
                (dialog, which) -> onClickNegative(dialog, which)
        );
    }

    /**
     * Optional; a null listener is skipped and the button's own action still runs.
     */
    private OnClickPositiveListener onClickPositiveListener;
    private OnClickNegativeListener onClickNegativeListener;

    public void setOnClickPositiveListener(OnClickPositiveListener listener) {
        this.onClickPositiveListener = listener;
    }

    public void setOnClickNegativeListener(OnClickNegativeListener listener) {
        this.onClickNegativeListener = listener;
    }

    /**
     * The listener runs before the settings screen starts, while the host is still in front.
     */
    private void onClickPositive(@Nonnull DialogInterface dialog, int which) {
        if (onClickPositiveListener != null) {
            onClickPositiveListener.onClickPositive();
        }

        // アプリの設定画面へ遷移させる
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Names the package as a fixed string rather than reading it from the context.
        intent.setData(Uri.parse("package:com.melvovio.kaigaidpoint"));
        // Fragment.startActivity needs the fragment to be attached, which holds during a button
        // click.
        startActivity(intent);
    }

    private void onClickNegative(@Nonnull DialogInterface dialog, int which) {
        if (onClickNegativeListener != null) {
            onClickNegativeListener.onClickNegative();
        }
        // Dismisses after notifying, so the listener sees the dialog still attached.
        dismiss();
    }

    // ---------------------------------------------------------------------------------------------
    // region [[ Public interfaces ]]
    // ---------------------------------------------------------------------------------------------
    public interface OnClickPositiveListener {
        void onClickPositive();
    }
    public interface OnClickNegativeListener {
        void onClickNegative();
    }
    // ---------------------------------------------------------------------------------------------
    // endregion
    // ---------------------------------------------------------------------------------------------

}
