/*
 * Builds a non-cancelable alert with one button from the MESSAGE and OK_BUTTON_TEXT arguments,
 * which default to "Error" and "OK". The listener it creates does nothing, so the button only
 * closes the dialog and no key is consumed. setActivity must be called before showing; without it
 * the default dialog is created and onResume dismisses it.
 */
package com.melvovio.kaigaidpoint.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.melvovio.kaigaidpoint.extension.SystemDialogListener;

public class SystemDialogAdv extends DialogFragment {

    /**
     * Not saved in the arguments, so it is null after the framework recreates the fragment.
     */
    private Activity activity;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {

        if(activity == null) return super.onCreateDialog(savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        Bundle arguments = getArguments();

        // The three-argument constructor puts the MESSAGE value into title, so it appears as the
        // title, while message and cancelButtonText stay null and the two if-blocks below are
        // skipped.
        SystemDialogData data = new SystemDialogData(
                arguments.getString("MESSAGE", "Error"),
                arguments.getString("OK_BUTTON_TEXT", "OK"),
                new SystemDialogListener() {
                    @Override
                    public void clickPositiveButton() {

                    }

                    @Override
                    public void clickNegativeButton() {

                    }

                    @Override
                    public boolean setOnKeyDown(int keyCode, KeyEvent event) {
                        return false;
                    }

                    @Override
                    public void onDismiss(@NonNull DialogInterface dialog) {

                    }
                }
        );

        builder.setTitle(data.title);
        if(data.message != null) builder.setMessage(data.message);

        builder.setPositiveButton(data.okButtonText, (dialog, i) -> {
            data.listener.clickPositiveButton();
        });

        if(data.cancelButtonText != null) {
            builder.setNegativeButton(data.cancelButtonText, (dialog, i) -> {
                data.listener.clickNegativeButton();
            });
        }

        setCancelable(false);
        builder.setOnKeyListener((dialog, keyCode, event) -> {
            // The no-op listener returns false, so every key, back included, goes on to default
            // handling, and setCancelable(false) keeps that from closing the dialog.
            return data.listener.setOnKeyDown(keyCode, event);
        });

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(activity == null) dismiss();
    }

    /**
     * 元になっているActivityのセッター
     * @param activity
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

}
