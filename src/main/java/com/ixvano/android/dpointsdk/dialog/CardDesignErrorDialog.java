package com.ixvano.android.dpointsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.model.ErrorType;
import com.ixvano.android.dpointsdk.task.CardDesignTask;

/**
 * Card design error dialog display class.
 */

public class CardDesignErrorDialog extends ErrorDialog {
    /** tag for log. */
    private static final String TAG = CardDesignErrorDialog.class.getSimpleName();

    /** tag for arguments. */
    private static final String ARG_DESIGN_ID = TAG + "_001";

    /** design ID. */
    private String designId;

    /**
     * Create this class.
     *
     * @param context Context
     * @param designId design id
     * @return ErrorDialog
     */
    public static ErrorDialog newInstance(final Context context, final String designId) {
        Bundle args = new Bundle();
        // The design id travels in the arguments so it survives recreation. A null id is stored as
        // null.
        args.putString(ARG_DESIGN_ID, designId);

        return ErrorDialog.create(new ErrorDialogBuilder(context)
                .setMessageId(R.string.error_id_card_design_not_contracted)
                .setErrorType(ErrorType.CARD_DESIGN_NOT_CONTRACTED, R.string.error_id_card_design_not_contracted),
                new CardDesignErrorDialog(), args);
    }

    /**
     * starts {@link CardDesignTask} for the design id.
     *
     * @return true
     */
    @Override
    boolean onConfirmRequested() {

        // designId stays null if the dialog had no arguments. Returning true closes the dialog
        // while the task runs.
        new CardDesignTask(designId, this).execute();

        return true;
    }

    /**
     * Reads the design id from the arguments.
     *
     * @param savedInstanceState the last saved instance state of the Fragment,
     *                           or null if this is a freshly created Fragment.
     * @return Dialog
     */
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // designId is read after the base dialog is built; it is only needed later, when confirm
        // is pressed.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (null != getArguments()) {
            designId = getArguments().getString(ARG_DESIGN_ID);
        }
        return dialog;
    }
}
