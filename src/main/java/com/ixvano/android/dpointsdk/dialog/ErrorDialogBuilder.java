/*
 * Holds the ids for an error dialog's title and message and its error type. writeTo resolves them
 * into strings in the store's language and fills the dialog's arguments. The defaults are the
 * generic error title and the web-view error type.
 */
package com.ixvano.android.dpointsdk.dialog;

import android.content.Context;
import android.os.Bundle;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.core.AppContext;
import com.ixvano.android.dpointsdk.data.ResourceHelper;
import com.ixvano.android.dpointsdk.model.ErrorType;

/**
 * What an {@link ErrorDialog} shows: title, message with the error's code, and its buttons.
 */
public class ErrorDialogBuilder {
    /**
     * Keys shared with ErrorDialog, which reads them back in onCreateDialog.
     */
    static final String ARG_TITLE = ErrorDialog.class.getSimpleName() + "_A_01";
    static final String ARG_MESSAGE = ErrorDialog.class.getSimpleName() + "_A_02";
    static final String ARG_RETRYABLE = ErrorDialog.class.getSimpleName() + "_A_03";
    private final Context context;
    private int titleId = R.string.dpointsdk_title_error;
    private int messageId;
    private ErrorType errorType = ErrorType.WEB_VIEW_ERROR;
    private int errorIdRes;

    public ErrorDialogBuilder(Context context) {
        this.context = context;
    }

    public ErrorDialogBuilder setTitleId(int titleId) {
        this.titleId = titleId;
        return this;
    }

    public ErrorDialogBuilder setMessageId(int messageId) {
        this.messageId = messageId;
        return this;
    }

    public ErrorDialogBuilder setErrorType(ErrorType errorType, int errorIdRes) {
        this.errorType = errorType;
        this.errorIdRes = errorIdRes;
        return this;
    }

    /** Puts the dialog's texts into its arguments. */
    void writeTo(Bundle args) {
        ResourceHelper helper = new ResourceHelper(AppContext.getInstance().getPointDataStore(), context);
        args.putString(ARG_TITLE, helper.getString(titleId));
        // The message id wins over the error's id. When both are 0, getErrorMessage falls back to
        // the type's own message, then appends the code line.
        args.putString(ARG_MESSAGE, helper.getErrorMessage(errorType, messageId != 0 ? messageId : errorIdRes).getText());
        // The retry flag comes from the type, so Retry and Close appear only for retryable types.
        args.putBoolean(ARG_RETRYABLE, errorType.isRetryable());
    }
}
