package com.ixvano.android.dpointsdk.dialog;

import android.content.Context;

import com.ixvano.android.dpointsdk.R;

/**
 * The ID that logged in is a business premium account, which has no card: log in with another ID,
 * or close the login screen.
 */
public class BusinessPremiumDialogFragment extends NoMemberDialogFragment {

    public static BusinessPremiumDialogFragment newInstance(Context context) {
        return withMessage(new BusinessPremiumDialogFragment(), context, R.string.dpointsdk_message_business_premium);
    }
}
