package com.ixvano.android.dpointsdk.message;

import android.content.Context;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.model.ApiResultCode;
import com.ixvano.android.dpointsdk.model.ConfigConstants;

/**
 * A message for the user about a request's result: a dialog title and text, or a toast.
 */
public class ConfirmMessage {
    private final ApiResultCode code;

    public ConfirmMessage(ApiResultCode code) {
        this.code = code;
    }

    /** @return the title's string resource for the message type */
    public int getDialogId(Context context, int type) {
        return type == ConfigConstants.CLUB_LOGIN_ERROR_TYPE
                ? R.string.dpointsdk_title_login_error : R.string.dpointsdk_title_error;
    }

    /** @return the text's string resource */
    public int getMessageId(Context context, int type) {
        return code.getMessageId();
    }

    /** @return the string resource of a toast that replaces the dialog, or null */
    public Integer getToastMessageId(Context context) {
        return code == ApiResultCode.ERR_MAINTENANCE ? code.getMessageId() : null;
    }
}
