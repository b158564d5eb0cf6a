package com.ixvano.android.dpointsdk.login;

import com.ixvano.android.dpointsdk.model.LoginMode;

/**
 * The explain screen's login fragment: the login with the ID login this device has.
 */
public class DefaultLoginFragmentFactory extends LoginFragment {

    public static LoginFragment create() {
        return withMode(new DefaultLoginFragmentFactory(), LoginMode.DPOINT_CLUB_LOGIN_MODE_NORMAL);
    }
}
