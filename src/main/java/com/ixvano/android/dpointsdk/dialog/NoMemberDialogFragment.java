/*
 * Shows an alert that cannot be cancelled, with a message from its arguments and two buttons. The
 * positive button asks the host activity, cast to LoginListener, to start the ID identification in
 * the other-account mode. The negative button finishes the host activity. withMessage resolves the
 * message once and stores it as text, so a subclass can reuse the dialog with another message.
 */
package com.ixvano.android.dpointsdk.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.activity.callback.LoginListener;
import com.ixvano.android.dpointsdk.model.LoginMode;

/**
 * The ID that logged in has no club membership: log in with another ID, or close the login screen.
 */
public class NoMemberDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE = NoMemberDialogFragment.class.getSimpleName() + "_A_01";

    public static NoMemberDialogFragment newInstance(Context context) {
        return withMessage(new NoMemberDialogFragment(), context, R.string.dpointsdk_message_no_member);
    }

    /**
     * The string is resolved with the given context when the fragment is created, and a bad
     * resource id throws here.
     */
    static <T extends NoMemberDialogFragment> T withMessage(T fragment, Context context, int messageId) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, context.getString(messageId));
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured as final for the button listeners, which run later on the same activity.
        final FragmentActivity activity = requireActivity();
        // The back key and taps outside do not close it, so the user has to choose one of the two
        // buttons.
        setCancelable(false);
        return new AlertDialog.Builder(activity)
                .setMessage(requireArguments().getString(ARG_MESSAGE))
                .setPositiveButton(R.string.text_login_other_id, new DialogInterface.OnClickListener() {
                    // The cast throws ClassCastException when the host activity does not implement
                    // LoginListener.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((LoginListener) activity).onRequestWebViewIdentification(
                                LoginMode.DPOINT_CLUB_LOGIN_MODE_WITH_OTHER_ACCOUNT);
                    }
                })
                .setNegativeButton(R.string.dpointsdk_button_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing finishes the host activity, which takes this alert with it.
                        activity.finish();
                    }
                })
                .create();
    }
}
