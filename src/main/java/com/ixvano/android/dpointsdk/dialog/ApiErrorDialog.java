package com.ixvano.android.dpointsdk.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.login.DefaultLoginFragmentFactory;
import com.ixvano.android.dpointsdk.login.LoginResultListener;
import com.ixvano.android.dpointsdk.model.ErrorType;

/**
 * API Error dialog display class.
 */

public class ApiErrorDialog extends ErrorDialog {

    /**
     * Create this class.
     *
     * @param context Context
     * @param errorMessageId ERROR message ID
     * @param errorId ERROR ID
     * @return ErrorDialog
     */
    public static ErrorDialog newInstance(Context context, int errorMessageId, int errorId) {
        // Only the network-connect message maps to WEB_API_NETWORK_ERROR; every other message id
        // is treated as a timeout. errorMessageId only selects the type, and errorId supplies the
        // message.
        final ErrorType errorType = errorMessageId == R.string.error_message_network_connect ?
                ErrorType.WEB_API_NETWORK_ERROR : ErrorType.DPOINT_WEB_API_TIMEOUT_ERROR;
        return ErrorDialog.create(
                new ErrorDialogBuilder(context).setMessageId(errorId).setErrorType(errorType,errorId),
                new ApiErrorDialog(),
                new Bundle());
    }

    /**
     * implementation of {@link ErrorDialog#onCloseRequested()}.
     * close only this activity if possible.
     *
     * @return true to close dialog, false not to close.
     */
    @Override
    boolean onCloseRequested() {
        // Finishing the activity takes the dialog with it, so false stops the dialog from closing
        // itself as well. Without an activity the dialog closes normally.
        if (null != getActivity()) {
            getActivity().finish();
            return false;
        }
        return true;
    }

    /**
     * Passes the retry to the target fragment if it handles login results.
     */
    @Override
    boolean onRetryRequested() {
        Fragment targetFragment = getTargetFragment();
        // The dialog's tag is passed back as the result. A target that is neither type falls back
        // to the base behaviour.
        if(targetFragment instanceof LoginResultListener) {
            ((LoginResultListener)targetFragment).onLoginResult(getTag());
            return true;
        } else if(targetFragment instanceof DefaultLoginFragmentFactory) {
            ((DefaultLoginFragmentFactory)targetFragment).onLoginResult(getTag());
            return true;
        } else {
            return super.onRetryRequested();
        }
    }

    /**
     * implementation of {@link ErrorDialog#onConfirmRequested()}.
     * close only this activity if possible.
     *
     * @return true to close dialog, false not to close.
     */
    @Override
    boolean onConfirmRequested() {
        // Unlike onCloseRequested, this returns true even after finishing the activity.
        if (null != getActivity()) {
            getActivity().finish();
            return true;
        }
        return super.onConfirmRequested();
    }
}
