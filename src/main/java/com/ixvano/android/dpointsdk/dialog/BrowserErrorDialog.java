package com.ixvano.android.dpointsdk.dialog;

import android.content.Context;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.model.ErrorType;

/**
 * Class that display dialog if failed to start browser.
 */

public class BrowserErrorDialog extends ErrorDialogWithAction {
    /**
     * Create this class.
     *
     * @param context Context
     * @param isWithPoinco flag if with poinco
     * @return ErrorDialog
     */
    public static ErrorDialog newInstance(final Context context, final boolean isWithPoinco) {
        // The error type and id are fixed; only isWithPoinco varies. It is handed to
        // ErrorDialogWithAction.create along with a new instance of this class.
        return ErrorDialogWithAction.create(context,
                ErrorType.BROWSER_LAUNCH_ERROR,
                R.string.error_id_can_not_start_browser,
                isWithPoinco,
                new BrowserErrorDialog());
    }
}
