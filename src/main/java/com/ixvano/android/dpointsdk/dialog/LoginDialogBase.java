package com.ixvano.android.dpointsdk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.ixvano.android.dpointsdk.analytics.Analytics;

/**
 * Base of the dialogs of the login flow: a plain dialog around {@link #createContentView()}; the
 * back key goes to {@link #onBackKeyPressed()}.
 */
public abstract class LoginDialogBase extends DialogFragment {
    /** analytics screen name of the dialog */
    String screenName;

    /**
     * @return the dialog's content
     */
    abstract View createContentView();

    /**
     * The back key: closes the dialog and the screen that shows it.
     */
    void onBackKeyPressed() {
        dismiss();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * @return a new dialog, or null when this fragment has one already
     */
    Dialog createDialog() {
        if (getDialog() != null) {
            return null;
        }
        Dialog dialog = new Dialog(requireActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createContentView());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    onBackKeyPressed();
                }
                return true;
            }
        });
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = createDialog();
        return dialog != null ? dialog : getDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.sendScreen(screenName);
    }
}
