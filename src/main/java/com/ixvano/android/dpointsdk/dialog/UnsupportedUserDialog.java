package com.ixvano.android.dpointsdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.model.ErrorType;

/**
 * Class that display dialog when an unsupported user logs in.
 */

public class UnsupportedUserDialog extends ErrorDialog {

    /**
     * Create this class.
     *
     * @param context Context
     * @return ErrorDialog
     */
    public static ErrorDialog newInstance(final Context context) {
        // The same string resource serves as both the message id and the error id.
        return ErrorDialog.create(
                new ErrorDialogBuilder(context).
                        setMessageId(R.string.error_id_unsupported_user_login).
                        setErrorType(ErrorType.UN_SUPPORTED_USER_ERROR, R.string.error_id_unsupported_user_login),
                new UnsupportedUserDialog(),
                new Bundle());
    }

    /**
     * implementation of onDismiss.
     * close only this activity if possible.
     *
     * @param dialog Instance of corresponding dialog.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        // super runs first, then the activity is finished however the dialog was dismissed.
        super.onDismiss(dialog);
        if (null != getActivity()) {
            getActivity().finish();
        }
    }
}
