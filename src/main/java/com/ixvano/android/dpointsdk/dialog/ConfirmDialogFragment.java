/*
 * Builds the card screen's message dialog from a ConfirmMessage. Both the message id and the
 * dialog id are looked up for the card message type and passed to the parent's withTexts.
 */
package com.ixvano.android.dpointsdk.dialog;

import com.ixvano.android.dpointsdk.activity.CardActivity;
import com.ixvano.android.dpointsdk.message.ConfirmMessage;

/**
 * A message of the card screen; the card screen stays.
 */
public class ConfirmDialogFragment extends ErrorMessageDialogFragment {
    private static final int CARD_MESSAGE_TYPE = 0;

    public static ConfirmDialogFragment newInstance(CardActivity activity, ConfirmMessage message) {
        return withTexts(new ConfirmDialogFragment(), activity, message.getMessageId(activity, CARD_MESSAGE_TYPE),
                message.getDialogId(activity, CARD_MESSAGE_TYPE), false);
    }
}
