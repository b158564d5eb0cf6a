/*
 * Wraps a standard alert dialog whose title, message, buttons and callbacks come from a
 * SystemDialogData passed through the fragment arguments, so they survive the fragment being
 * recreated. Create it with newInstance; onCreateDialog reads the data back and routes button
 * clicks, key presses and dismissal to the data's listener.
 */
package com.melvovio.kaigaidpoint.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class SystemDialog extends DialogFragment {

    private final static String DIALOG_DATA_KEY = "dialogData";
    private SystemDialogData dialogData;

    public static SystemDialog newInstance(SystemDialogData dialogData) {
        Bundle args = new Bundle();
        args.putSerializable(DIALOG_DATA_KEY, dialogData);
        SystemDialog dialog = new SystemDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {

        // Without arguments it falls back to an empty title and OK text with no listener, which
        // also means no message and no cancel button.
        this.dialogData = getArguments() == null ? new SystemDialogData("", "", null) : (SystemDialogData) getArguments().getSerializable(DIALOG_DATA_KEY);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        builder.setTitle(dialogData.title);
        if(dialogData.message != null) builder.setMessage(dialogData.message);

        builder.setPositiveButton(dialogData.okButtonText, (dialog, i) -> {
            dialogData.listener.clickPositiveButton();
        });

        if(dialogData.cancelButtonText != null) {
            builder.setNegativeButton(dialogData.cancelButtonText, (dialog, i) -> {
                dialogData.listener.clickNegativeButton();
            });
        }

        // Non-cancelable, so back and outside touches don't close it; the key listener lets the
        // data's listener consume keys and returns false when there is no listener.
        setCancelable(false);
        builder.setOnKeyListener((dialog, keyCode, event) -> {
            return dialogData.listener != null && dialogData.listener.setOnKeyDown(keyCode, event);
        });

        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        if(dialogData.listener != null) {
            dialogData.listener.onDismiss(dialog);
        }
    }
}
