package com.ixvano.android.dpointsdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.model.ErrorType;

/**
 * Class that display dialog when the temporary card setting is invalid.
 */

public class TempCardErrorDialog extends ErrorDialog {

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
                        setMessageId(R.string.error_id_temp_card_setting_invalid).
                        setErrorType(ErrorType.TEMP_CARD_SETTING_INVALID_ERROR, R.string.error_id_temp_card_setting_invalid),
                new TempCardErrorDialog(),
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
        // super runs first so the base dismiss handling completes. The activity is then finished
        // whichever way the dialog was closed.
        super.onDismiss(dialog);
        if (null != getActivity()) {
            getActivity().finish();
        }
    }
}
