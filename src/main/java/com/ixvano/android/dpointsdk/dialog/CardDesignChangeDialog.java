package com.ixvano.android.dpointsdk.dialog;

import android.content.Context;
import android.os.Bundle;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.model.ErrorType;

/**
 * ERROR dialog when failed to change card design.
 */

public class CardDesignChangeDialog extends ErrorDialog {

    /**
     * Create this class.
     *
     * @param context Context
     * @param isWithPoinco flag if with poinco
     * @return ErrorDialog
     */
    public static ErrorDialog newInstance(final Context context, final boolean isWithPoinco) {

        ErrorType errorType;
        int messageId;
        // With poinco a not-certified error is reported, otherwise the general change error. In
        // both cases the message and the error id use the same resource.
        if (isWithPoinco) {
            messageId = R.string.error_id_card_design_not_certified;
            errorType = ErrorType.CARD_DESIGN_NOT_CERTIFIED;
        } else {
            messageId = R.string.error_id_card_design_change_error;
            errorType = ErrorType.CARD_DESIGN_CHANGE_ERROR;
        }
        return ErrorDialog.create(
                new ErrorDialogBuilder(context).
                        setMessageId(messageId).
                        setErrorType(errorType, messageId),
                new CardDesignChangeDialog(),
                new Bundle());
    }
}
