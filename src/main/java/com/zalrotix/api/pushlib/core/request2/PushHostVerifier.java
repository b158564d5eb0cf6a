/*
 * Singleton host verifier for the push host. A non-null host is trusted only on an exact
 * String.equals match with an ApiConstants.trustedHosts entry.
 */
package com.zalrotix.api.pushlib.core.request2;

import com.zalrotix.api.internal.http.HostVerifier;

final class PushHostVerifier extends HostVerifier {

    private static final PushHostVerifier instance = new PushHostVerifier();

    private PushHostVerifier() {
        super("push.sampleservice.example");
    }

    public static PushHostVerifier getInstance() {
        return instance;
    }

    @Override
    protected boolean isTrustedHost(final String host) {
        if (host != null) {
            for (String trustedHost : ApiConstants.trustedHosts) {
                if (host.equals(trustedHost)) {
                    return true;
                }
            }
        }
        return false;
    }
}
