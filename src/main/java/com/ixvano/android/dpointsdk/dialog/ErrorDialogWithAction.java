package com.ixvano.android.dpointsdk.dialog;

import android.content.Context;
import android.os.Bundle;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.model.ErrorType;

/**
 * An error dialog about a step of the card's flow (e.g. opening a page); its title names the
 * partner card when the store's card comes with it.
 */
public class ErrorDialogWithAction extends ErrorDialog {

    static ErrorDialog create(Context context, ErrorType errorType, int errorIdRes, boolean isWithPoinco,
                              ErrorDialogWithAction instance) {
        return ErrorDialog.create(new ErrorDialogBuilder(context)
                        .setTitleId(isWithPoinco ? R.string.dpointsdk_title_error_with_poinco : R.string.dpointsdk_title_error)
                        .setMessageId(errorIdRes)
                        .setErrorType(errorType, errorIdRes),
                instance, new Bundle());
    }
}
