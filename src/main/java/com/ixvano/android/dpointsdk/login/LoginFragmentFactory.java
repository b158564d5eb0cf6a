package com.ixvano.android.dpointsdk.login;

import com.ixvano.android.dpointsdk.model.LoginMode;

/**
 * Creates the login fragment of the login screen.
 */
public final class LoginFragmentFactory {
    private LoginFragmentFactory() {
    }

    public static LoginFragment create(LoginMode mode) {
        return LoginFragment.withMode(new LoginFragment(), mode);
    }
}
