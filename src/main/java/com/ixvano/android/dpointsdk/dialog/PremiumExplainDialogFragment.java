package com.ixvano.android.dpointsdk.dialog;

import android.content.Context;

import com.ixvano.android.dpointsdk.R;
import com.ixvano.android.dpointsdk.model.LoginType;

/**
 * The ID is a business premium account: explains the login with another ID.
 */
public class PremiumExplainDialogFragment extends ExplainDialogFragment {

    public static PremiumExplainDialogFragment newInstance(Context context) {
        return withArguments(new PremiumExplainDialogFragment(), LoginType.FORCE_OTHER_ID,
                R.string.dpointsdk_message_business_premium);
    }
}
