package com.ixvano.android.dpointsdk.dialog;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.activity.CardActivity;
import com.ixvano.android.dpointsdk.model.ApiResultCode;

/**
 * A failed request of the card screen; the card screen stays.
 */
public class ErrorDialogFragment extends ErrorMessageDialogFragment {

    public static ErrorDialogFragment newInstance(CardActivity activity, ApiResultCode code) {
        return withTexts(new ErrorDialogFragment(), activity, code.getMessageId(), R.string.dpointsdk_title_error, false);
    }
}
