package com.ixvano.android.dpointsdk.action;

import android.app.PendingIntent;

import com.ixvano.android.dpointsdk.login.LoginFragment;
import com.ixvano.android.dpointsdk.mode.DialogMode;

/**
 * The step the explain screen takes after a login, by its dialog mode.
 */
public class ActionFragmentFactory {

    /**
     * @return the fragment of the step, or null when the screen only sends the pending intent
     *         ({@link DialogMode#NONE}, the only mode)
     */
    public LoginFragment create(PendingIntent pendingIntent, DialogMode dialogMode) {
        return null;
    }
}
