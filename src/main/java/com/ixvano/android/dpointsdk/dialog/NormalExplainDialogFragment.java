package com.ixvano.android.dpointsdk.dialog;

import android.content.Context;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.model.LoginType;

/**
 * The ID has no club membership: explains the login with another ID.
 */
public class NormalExplainDialogFragment extends ExplainDialogFragment {

    public static NormalExplainDialogFragment newInstance(Context context) {
        return withArguments(new NormalExplainDialogFragment(), LoginType.FORCE_OTHER_ID,
                R.string.dpointsdk_message_no_member);
    }
}
