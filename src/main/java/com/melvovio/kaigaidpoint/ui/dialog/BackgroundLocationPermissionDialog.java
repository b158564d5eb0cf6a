/*
 * Custom-view dialog that asks for background location access. The request code is kept in the
 * fragment arguments so it survives the system rebuilding the dialog through the no-argument
 * constructor. The close and cancel buttons run cancel(), which dismisses the dialog and reports a
 * cancel. The allow button, on Android 11 and later, requests ACCESS_BACKGROUND_LOCATION alone
 * with that code and then reports allow. The listeners are plain fields, so after a rebuild they
 * are null until set again.
 */
package com.melvovio.kaigaidpoint.ui.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.melvovio.kaigaidpoint.R;

import java.lang.ref.WeakReference;

public class BackgroundLocationPermissionDialog extends AlertDialog {

    /**
     * Argument key under which the permission request code is stored.
     */
    private static final String REQUEST_CODE = "requestCode";

    private OnAllowListener onAllowListener;
    private OnCancelListener onCancelListener;
    private OnDismissListener onDismissListener;

    /**
     * The system rebuilds the dialog through this constructor, with the arguments it had.
     */
    public BackgroundLocationPermissionDialog() {
    }

    /**
     * The Integer is unboxed by putInt, so passing null throws a NullPointerException.
     */
    public BackgroundLocationPermissionDialog(Integer requestCode) {
        Bundle arguments = new Bundle();
        arguments.putInt(REQUEST_CODE, requestCode);
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // One weak reference is shared by all three button listeners.
        WeakReference<BackgroundLocationPermissionDialog> reference = new WeakReference<>(this);

        // Inflated without a parent; the AlertDialog built by createDialog hosts the view.
        View dialogView = requireActivity().getLayoutInflater().inflate(R.layout.dialog_background_location_permission, null);

        ConstraintLayout closeButton = dialogView.findViewById(R.id.closeButton);
        // MEMO:thisのリークを防ぐためWeakReferenceを使う
        closeButton.setOnClickListener(v -> {
            BackgroundLocationPermissionDialog dialog = reference.get();
            if (dialog == null) {
                return;
            }
            dialog.cancel();
        });

        ConstraintLayout allowButton = dialogView.findViewById(R.id.allowButton);
        allowButton.setOnClickListener(v -> {
            BackgroundLocationPermissionDialog dialog = reference.get();
            if (dialog == null) {
                return;
            }

            // Below Android 11 the allow button does nothing: it makes no request, calls no
            // listener and leaves the dialog open.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return;
            }

            // MEMO: ACCESS_BACKGROUND_LOCATION のみの許可ダイアログを表示
            ActivityCompat.requestPermissions(requireActivity(), new String[] { Manifest.permission.ACCESS_BACKGROUND_LOCATION }, requireArguments().getInt(REQUEST_CODE));

            // Runs as soon as the request is issued, not after the user answers. The answer
            // arrives in the activity's permission result callback under the same request code.
            // The dialog is not dismissed here.
            if (dialog.onAllowListener != null) {
                dialog.onAllowListener.onAllow();
            }
        });

        ConstraintLayout cancelButton = dialogView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(v -> {
            BackgroundLocationPermissionDialog dialog = reference.get();
            if (dialog == null) {
                return;
            }
            dialog.cancel();
        });

        TextView textView = dialogView.findViewById(R.id.cancelText);
        // アンダーバーの設定
        SpannableString textCancel = new SpannableString(textView.getText());
        // Underlines the whole label; flags 0 apply the span with default behaviour.
        textCancel.setSpan(new UnderlineSpan(), 0, textView.getText().length(), 0);
        textView.setText(textCancel);

        Dialog dialog = createDialog(dialogView);
        // A value of 0 under the FLAG_DIM_BEHIND mask clears that flag, so the screen behind is
        // not darkened.
        dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs on every dismissal, including the one started by cancel().
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Called for system cancels such as back or an outside touch. cancel() goes through
        // dismiss, not cancel, so it reports the cancel itself.
        super.onCancel(dialog);
        if (onCancelListener != null) {
            onCancelListener.onCancel();
        }
    }

    public void setOnAllowListener(OnAllowListener delegate) {
        onAllowListener = delegate;
    }

    public void setOnCancelListener(OnCancelListener delegate) {
        onCancelListener = delegate;
    }

    public void setOnDismissListener(OnDismissListener delegate) {
        onDismissListener = delegate;
    }

    /**
     * Dismisses and then notifies the cancel listener; the dismiss listener is also reached
     * through onDismiss.
     */
    private void cancel() {
        dismiss();
        if (onCancelListener != null) {
            onCancelListener.onCancel();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // region [[ Public interfaces ]]
    // ---------------------------------------------------------------------------------------------
    public interface OnAllowListener {
        void onAllow();
    }
    public interface OnCancelListener {
        void onCancel();
    }
    public interface OnDismissListener {
        void onDismiss();
    }
    // ---------------------------------------------------------------------------------------------
    // endregion
    // ---------------------------------------------------------------------------------------------

}
