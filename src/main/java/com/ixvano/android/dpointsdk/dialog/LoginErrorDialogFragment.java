/*
 * Builds a message alert for a failed club login from a ConfirmMessage; it has the finish flag
 * set, so dismissing it ends the screen.
 */
package com.ixvano.android.dpointsdk.dialog;

import android.content.Context;

import com.ixvano.android.dpointsdk.message.ConfirmMessage;
import com.ixvano.android.dpointsdk.model.ConfigConstants;

/**
 * A failed login of the explain screen; closing it ends the screen.
 */
public class LoginErrorDialogFragment extends ErrorMessageDialogFragment {

    public static LoginErrorDialogFragment newInstance(Context context, ConfirmMessage message, ConfigConstants config) {
        // With this type, ConfirmMessage.getDialogId chooses the login-error title instead of the
        // generic error title.
        int type = ConfigConstants.CLUB_LOGIN_ERROR_TYPE;
        return withTexts(new LoginErrorDialogFragment(), context,
                message.getMessageId(context, type), message.getDialogId(context, type), true);
    }
}
