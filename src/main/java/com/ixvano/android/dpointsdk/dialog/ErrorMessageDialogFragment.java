/*
 * Builds an alert with a title, a message and an OK button from texts kept in the fragment's
 * arguments, and can finish the host screen when the alert closes. withTexts resolves both string
 * resources once, with the caller's context, and stores them with a finish flag. onCreateDialog
 * reads the texts back, and onDismiss reads the flag. Because the resolved text lives in the
 * arguments, a fragment that the framework recreates shows the same words without needing the
 * original context.
 */
package com.ixvano.android.dpointsdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.ixvano.android.dpointsdk.R;

/**
 * A message dialog with "OK". On the login screens it ends the screen when it closes.
 */
public class ErrorMessageDialogFragment extends DialogFragment {
    private static final String TAG = ErrorMessageDialogFragment.class.getSimpleName();
    /**
     * All three keys share the class-name prefix and differ only in their suffix.
     */
    private static final String ARG_TITLE = TAG + "_A_01";
    private static final String ARG_MESSAGE = TAG + "_A_02";
    private static final String ARG_FINISH = TAG + "_A_03";

    /** A login error: closing it ends the login screen. */
    public static ErrorMessageDialogFragment newInstance(Context context, int messageId, int titleId) {
        // The finish flag is true here, so dismissing this alert also ends the screen that shows
        // it.
        return withTexts(new ErrorMessageDialogFragment(), context, messageId, titleId, true);
    }

    /**
     * Strings are looked up right away and a bad resource id throws at this point; the generic
     * type returns the caller's subclass, so ErrorDialogFragment and LoginErrorDialogFragment get
     * their own type back.
     */
    static <T extends ErrorMessageDialogFragment> T withTexts(T fragment, Context context, int messageId, int titleId,
                                                              boolean finishActivity) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, context.getString(titleId));
        args.putString(ARG_MESSAGE, context.getString(messageId));
        args.putBoolean(ARG_FINISH, finishActivity);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This throws IllegalStateException for an instance built by its constructor alone,
        // without withTexts.
        Bundle args = requireArguments();
        // The OK button has no listener: tapping it only dismisses the alert, which still runs
        // onDismiss below.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(R.string.dpointsdk_button_ok, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // getBoolean gives false for a missing key, and the null checks cover a fragment without
        // arguments or one already detached; in each of these cases the screen stays open.
        if (getArguments() != null && getArguments().getBoolean(ARG_FINISH) && getActivity() != null) {
            getActivity().finish();
        }
    }
}
