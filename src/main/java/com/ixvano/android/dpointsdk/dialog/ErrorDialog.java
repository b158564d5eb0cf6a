/*
 * Shows an error as an AlertDialog whose title, message and retry flag come from the arguments the
 * builder wrote through create. The button clicks are wired after the dialog shows, so each click
 * first asks an overridable hook. The base hooks all return true, so by default any button closes
 * the dialog; a subclass returns false to keep it open.
 */
package com.ixvano.android.dpointsdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.ixvano.android.dpointsdk.R;

/**
 * An error dialog. A retryable error has "Retry" and "Close", any other "OK"; each button asks its
 * hook, and the dialog closes when the hook answers true.
 */
public class ErrorDialog extends DialogFragment {

    /**
     * @return the instance, with the builder's texts added to the arguments
     */
    static ErrorDialog create(ErrorDialogBuilder builder, ErrorDialog instance, Bundle args) {
        // The texts go into the caller's bundle before it is attached, so a subclass's own
        // arguments can share the same bundle.
        builder.writeTo(args);
        instance.setArguments(args);
        return instance;
    }

    /** "Close" */
    boolean onCloseRequested() {
        return true;
    }

    /** "Retry" */
    boolean onRetryRequested() {
        return true;
    }

    /** "OK" */
    boolean onConfirmRequested() {
        return true;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final boolean retryable = args.getBoolean(ErrorDialogBuilder.ARG_RETRYABLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(ErrorDialogBuilder.ARG_TITLE))
                .setMessage(args.getString(ErrorDialogBuilder.ARG_MESSAGE));
        // The listeners are null here because AlertDialog's built-in click handling dismisses on
        // any press; the real listeners are set in onShow.
        if (retryable) {
            builder.setPositiveButton(R.string.dpointsdk_button_retry, null)
                    .setNegativeButton(R.string.dpointsdk_button_close, null);
        } else {
            builder.setPositiveButton(R.string.dpointsdk_button_ok, null);
        }
        final AlertDialog dialog = builder.create();
        // Not cancellable, so back presses and outside taps don't close it; only the hooks decide.
        setCancelable(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The buttons can be fetched only once the dialog is shown, which is why the
                // listeners are replaced here.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (retryable ? onRetryRequested() : onConfirmRequested()) {
                            dismiss();
                        }
                    }
                });
                // Only the retryable layout has a negative button; otherwise getButton returns
                // null.
                Button close = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (close != null) {
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onCloseRequested()) {
                                dismiss();
                            }
                        }
                    });
                }
            }
        });
        return dialog;
    }
}
